package com.bralerix.plugin.ui.datalogic;

import com.bralerix.plugin.request.model.Item;

import java.util.List;

/**
 * Hears the recommended themes.
 */
public interface OnRecommendDataChangeListener {
    /**
     * Gets a fresh copy of the server list on each success.
     */
    void onRecommendDataLoadSuccess(List<Item> items);
}
