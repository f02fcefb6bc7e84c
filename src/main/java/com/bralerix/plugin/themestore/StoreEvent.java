package com.bralerix.plugin.themestore;

import com.bralerix.event.Tracker;
import com.bralerix.plugin.manager.App;
import com.bralerix.plugin.request.model.Item;

/**
 * Tracking of the theme store: themes shown and clicked in the grid, and the badge clicked.
 */
public class StoreEvent {
    private static final String LAYOUT = "theme_store";

    public static void themeRecommendShow(Item item, int pos, int showCount) {
        // Show and recommend-click events share one payload of package, grid position and count.
        send("theme_show", item, pos, showCount);
    }

    public static void themeRecommendClick(Item item, int pos, int clickCount) {
        send("theme_recommend_click", item, pos, clickCount);
    }

    /**
     * A plain click carries only the package, with no position or count.
     */
    public static void themeClick(Item item) {
        Tracker.Extra extra = new Tracker.Extra();
        extra.put("pkg", item.pkgName);
        com.common.track.Tracker.onEvent(App.getContext(), LAYOUT, "theme_click", extra);
    }

    public static void redDotClick(int count) {
        Tracker.Extra extra = new Tracker.Extra();
        extra.put("count", "" + count);
        com.common.track.Tracker.onEvent(App.getContext(), LAYOUT, "red_dot_click", extra);
    }

    /**
     * Extra values are strings, so numbers are appended to a string.
     */
    private static void send(String event, Item item, int pos, int count) {
        Tracker.Extra extra = new Tracker.Extra();
        extra.put("pkg", item.pkgName);
        extra.put("pos", "" + pos);
        extra.put("count", "" + count);
        com.common.track.Tracker.onEvent(App.getContext(), LAYOUT, event, extra);
    }
}
