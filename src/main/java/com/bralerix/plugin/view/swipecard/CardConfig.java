package com.bralerix.plugin.view.swipecard;

import android.content.Context;

/**
 * How the preview card stack is drawn: each card below the top one is a little smaller and lower.
 */
public class CardConfig {
    /** Cards laid out at most, the top one included. */
    public static int MAX_SHOW_COUNT = 4;
    /** Scale lost per level below the top card. */
    public static float SCALE_GAP = 0.05f;
    /** Pixels moved down per level below the top card. */
    public static int TRANS_Y_GAP;

    /**
     * The fields are static and global; this must run before the stack lays out.
     */
    public static void initConfig(Context context, int cardCount) {
        // Clamped to 1..4: 0 cards gives 1, and 7 gives 4.
        MAX_SHOW_COUNT = Math.max(1, Math.min(cardCount, 4));
        // 12 dp in pixels: 36 px at density 3.
        TRANS_Y_GAP = (int) (12 * context.getResources().getDisplayMetrics().density);
    }
}
