package com.bralerix.plugin.view.swipecard;

import androidx.recyclerview.widget.RecyclerView;

import com.bralerix.plugin.request.model.Item;

/**
 * Hears the preview card stack being swiped.
 */
public interface OnSwipeListener {
    /**
     * A card was swiped away to the bottom of the stack; item is the card now on top.
     */
    void onSwipe(int swipedPos, Item item, int direction, RecyclerView.ViewHolder viewHolder);

    /**
     * The top card is being moved; movePercent runs from 0 to 1 at the swipe threshold.
     */
    void onFling(double movePercent, int swipedPos, Item item, int direction, RecyclerView.ViewHolder viewHolder);
}
