/*
 * Builds one BADGE_COUNT_UPDATE broadcast carrying the count and the icon's package and class
 * names; removing a badge is the same broadcast with a count of zero.
 */
package com.bralerix.plugin.badger;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Sets the count badge on a launcher icon through the launchers' badge broadcast.
 */
public class ShortcutBadger {
    public static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

    public static void applyCount(Context context, ComponentName componentName, int count) {
        Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", componentName.getPackageName());
        intent.putExtra("badge_count_class_name", componentName.getClassName());
        // The badge is set by a plain broadcast, so nothing reports back whether any launcher took
        // it.
        context.sendBroadcast(intent);
    }

    public static void removeCount(Context context, ComponentName componentName) {
        applyCount(context, componentName, 0);
    }
}
