// Stand-in for the maker's utility SDK, which no registry serves: opens the store page (the
// attribution service is not rebuilt; the source is only logged).
package com.common.util;

import android.content.Context;

public class GooglePlay {

    public static void startGooglePlayByKochava(String pkg, Context context) {
        startGooglePlayByKochava(pkg, context, null);
    }

    public static void startGooglePlayByKochava(String pkg, Context context, String source) {
        LOG.d("store page " + pkg + " from " + source);
        PackageUtil.gotoGooglePlay(context, pkg, source);
    }
}
