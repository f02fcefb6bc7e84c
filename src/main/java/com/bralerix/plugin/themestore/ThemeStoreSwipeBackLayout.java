package com.bralerix.plugin.themestore;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Closes its screen when the content is dragged away from the drag edge (down from TOP, up from
 * BOTTOM) by more than a quarter of its height; a shorter drag springs back.
 */
public class ThemeStoreSwipeBackLayout extends FrameLayout {

    public enum DragEdge {
        TOP, BOTTOM
    }

    private DragEdge mDragEdge = DragEdge.TOP;
    private final int mTouchSlop;
    private float mDownY;

    public ThemeStoreSwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Drags shorter than the system touch slop stay with the children as taps or scrolls.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDragEdge(DragEdge dragEdge) {
        mDragEdge = dragEdge;
    }

    /** How far the finger moved away from the drag edge. */
    private float dragDistance(MotionEvent ev) {
        // Raw Y is measured on the screen, so moving the content under the finger does not change
        // the distance.
        float dy = ev.getRawY() - mDownY;
        return mDragEdge == DragEdge.TOP ? dy : -dy;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Recorded here too, because a child may take the down event, and then onTouchEvent
            // never sees it.
            mDownY = ev.getRawY();
        }
        // Only a move past the slop away from the edge takes the gesture; moves toward the edge
        // stay with the children.
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && dragDistance(ev) > mTouchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = getChildAt(0);
        // Clamped at 0, so dragging toward the edge never moves the content past its resting
        // place.
        float distance = Math.max(0, dragDistance(ev));
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                content.setTranslationY(mDragEdge == DragEdge.TOP ? distance : -distance);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // For example, a height of 2000 needs a drag of more than 500 px to close.
                // Finishing works only when the context is an Activity.
                if (distance > getHeight() / 4f && getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                } else {
                    content.animate().translationY(0).start();
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
