// Stand-in for the maker's utility SDK, which no registry serves: logging with a switch.
package com.common.util;

import android.util.Log;

public class LOG {

    private static final String TAG = "LOG";

    private static boolean sLogSwitch = true;

    public static void e(Object msg) {
        if (sLogSwitch) {
            Log.e(TAG, String.valueOf(msg));
        }
    }

    public static void d(Object msg) {
        if (sLogSwitch) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static class Builder {
        public Builder setLogSwitch(boolean on) {
            sLogSwitch = on;
            return this;
        }
    }
}
