/*
 * Names the ad placements; AdManager's unit id table lists one string per constant, in this same
 * order.
 */
package com.bralerix.plugin.ad;

public class AdConstants {
    /**
     * The ad placements. AdManager keys its units and caches by ordinal().
     */
    public enum AdUnit {
        /**
         * Reordering or inserting a constant shifts every later ordinal, so AdManager's UNIT_IDS
         * must change with it.
         */
        Native_Theme_Apply,
        Native_Theme_Apply_Default,
        Banner_main,
        Banner_main_default,
        Ins_active,
        Ins_splash,
        Native_Boosting,
        Native_Boosting_Default,
        Native_Boost_done,
        Native_Boost_done_Default,
        Native_Battery_Boosting,
        Native_Battery_Boosting_Default,
        Native_Battery_Boost_done,
        Native_Battery_Boost_done_Default,
        Native_Guide_Exit,
        Native_Guide_Exit_Default
    }
}
