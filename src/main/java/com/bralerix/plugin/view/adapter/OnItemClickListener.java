package com.bralerix.plugin.view.adapter;

import android.view.View;

/**
 * Hears a tap on a list item.
 */
public interface OnItemClickListener<T> {
    /**
     * The item comes with its position, so no adapter lookup is needed.
     */
    void onItemClick(View view, int position, T item);
}
