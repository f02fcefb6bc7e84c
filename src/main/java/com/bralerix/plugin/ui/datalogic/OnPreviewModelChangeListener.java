package com.bralerix.plugin.ui.datalogic;

import com.bralerix.plugin.request.model.Item;

import java.util.List;

/**
 * Hears the themes for the preview card stack. The list is the listener's to change.
 */
public interface OnPreviewModelChangeListener {
    /**
     * Called when the preview themes load, with mOriginPosition already set.
     */
    void onPreviewItemLoadSuccess(List<Item> items);
}
