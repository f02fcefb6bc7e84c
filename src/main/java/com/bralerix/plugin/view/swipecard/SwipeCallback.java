package com.bralerix.plugin.view.swipecard;

import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.mcxtzhang.commonadapter.rv.CommonAdapter;
import com.bralerix.plugin.request.model.Item;

import java.util.List;

/**
 * Lets the top card of the stack be swiped left or right. A swiped card goes to the bottom of the
 * stack (the front of the list), and the cards below grow into place while the top one moves.
 */
public class SwipeCallback<T extends Item> extends ItemTouchHelper.Callback {
    private CommonAdapter<T> mAdapter;
    private List<T> mDatas;
    private OnSwipeListener mOnSwipeListener;

    public SwipeCallback(RecyclerView recyclerView, CommonAdapter<T> adapter, List<T> datas, OnSwipeListener onSwipeListener) {
        mAdapter = adapter;
        mDatas = datas;
        mOnSwipeListener = onSwipeListener;
    }

    /**
     * onSwiped reorders this list and only then notifies the adapter. For the stack to change,
     * this has to be the list the adapter shows.
     */
    public void updateData(List<T> datas) {
        mDatas = datas;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Only the top card, the last item, moves.
        boolean top = viewHolder.getLayoutPosition() == mDatas.size() - 1;
        // No drag flags, so cards are only swiped and never reordered.
        return makeMovementFlags(0, top ? ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT : 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        int position = viewHolder.getLayoutPosition();
        // The swiped card moves from its position to index 0, and the list keeps its size.
        // [A,B,C,D] with D swiped becomes [D,A,B,C], and C is the new top card.
        mDatas.add(0, mDatas.remove(position));
        // Every position shifts by one, so the whole set is refreshed and each card is laid out
        // again at its new level.
        mAdapter.notifyDataSetChanged();
        if (mOnSwipeListener != null) {
            mOnSwipeListener.onSwipe(position, mDatas.get(mDatas.size() - 1), direction, viewHolder);
        }
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        // percent is 0 at rest and reaches 1 once dX covers width × swipe threshold. With a width
        // of 1000 and a threshold of 0.5, a dX of 250 gives 0.5.
        float percent = Math.min(1f, Math.abs(dX) / (recyclerView.getWidth() * getSwipeThreshold(viewHolder)));
        int count = recyclerView.getChildCount();
        // The last child is the moving top card, which the super call handles. Each card below
        // drops one level as percent reaches 1, so level 1 grows to full scale.
        for (int i = 0; i < count - 1; i++) {
            View child = recyclerView.getChildAt(i);
            float level = count - 1 - i - percent;
            child.setScaleX(1 - CardConfig.SCALE_GAP * level);
            child.setScaleY(1 - CardConfig.SCALE_GAP * level);
            child.setTranslationY(CardConfig.TRANS_Y_GAP * level);
        }
        // After the swipe the holder may no longer have a position in the list.
        int position = viewHolder.getLayoutPosition();
        // Checking the bounds keeps mDatas.get from being handed a stale position while the card
        // animates away.
        if (mOnSwipeListener != null && position >= 0 && position < mDatas.size()) {
            mOnSwipeListener.onFling(percent, position, mDatas.get(position), dX > 0 ? ItemTouchHelper.RIGHT : ItemTouchHelper.LEFT, viewHolder);
        }
    }
}
