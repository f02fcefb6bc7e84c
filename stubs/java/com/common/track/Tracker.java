// Stand-in for the maker's analytics SDK, which no registry serves: every event is written to the
// log under the tag "Tracker" instead of being sent to the analytics server.
package com.common.track;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class Tracker {

    public static final String TAG = "Tracker";

    public static void init(Context context, String appId, String secret) {
        Log.i(TAG, "init " + appId);
    }

    public static void onEvent(Context context, String event) {
        log("event", event, null);
    }

    public static void onEvent(Context context, String layout, String item) {
        log("event", layout + " " + item, null);
    }

    public static void onEvent(Context context, String layout, String item, Map<String, String> extra) {
        log("event", layout + " " + item, extra);
    }

    public static void onCountEvent(Context context, String event, Map<String, String> extra) {
        log("count", event, extra);
    }

    public static void onEventRealTime(Context context, String layout, String item, Map<String, String> extra) {
        log("realtime", layout + " " + item, extra);
    }

    public static void onEventRealTime(Context context, String layout, String item, String label,
            Map<String, String> extra) {
        log("realtime", layout + " " + item + " " + label, extra);
    }

    /** One line per event: "<kind> <name and labels> <extras or {}>". */
    private static void log(String kind, String names, Map<String, String> extra) {
        Log.i(TAG, kind + " " + names + " " + (extra == null ? "{}" : extra.toString()));
    }
}
