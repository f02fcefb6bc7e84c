/*
 * Stacks at most CardConfig.MAX_SHOW_COUNT of the last items in the middle of the RecyclerView, so
 * that the last item draws on top at full size. Each card one level lower is scaled down by
 * SCALE_GAP and shifted down by TRANS_Y_GAP for each level. Every layout pass scraps all views and
 * rebuilds the stack from the start. SwipeCallback.onChildDraw reshapes the lower cards with the
 * same formula while the top card moves.
 */
package com.bralerix.plugin.view.swipecard;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Lays the items out centred on top of each other. The last item is the top card.
 */
public class OverLayCardLayoutManager extends RecyclerView.LayoutManager {

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int count = getItemCount();
        // The first position is count - MAX_SHOW_COUNT, clamped at 0. For example, with 10 items
        // and a MAX_SHOW_COUNT of 4, positions 6..9 are laid out. Views are added in ascending
        // order, so the last one added draws above the rest.
        for (int position = Math.max(0, count - CardConfig.MAX_SHOW_COUNT); position < count; position++) {
            View view = recycler.getViewForPosition(position);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            int width = getDecoratedMeasuredWidth(view);
            int height = getDecoratedMeasuredHeight(view);
            int left = (getWidth() - width) / 2;
            int top = (getHeight() - height) / 2;
            layoutDecoratedWithMargins(view, left, top, left + width, top + height);
            // The last item gets level 0 and is unscaled; the item below it gets level 1, and so
            // on.
            int level = count - 1 - position;
            view.setScaleX(1 - CardConfig.SCALE_GAP * level);
            view.setScaleY(1 - CardConfig.SCALE_GAP * level);
            view.setTranslationY(CardConfig.TRANS_Y_GAP * level);
        }
    }
}
