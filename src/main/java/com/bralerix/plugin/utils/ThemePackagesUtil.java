package com.bralerix.plugin.utils;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.bluelinelabs.logansquare.LoganSquare;

import java.io.IOException;

/**
 * Stores the lists of the maker's theme apps that have the notification tool or the theme store
 * enabled, as JSON in the default preferences.
 */
public class ThemePackagesUtil {
    private static final String KEY_NOTIFICATION_TOOL_PACKAGES = "pref_key_notification_tool_enabled_packages";
    private static final String KEY_THEME_STORE_PACKAGES = "pref_key_theme_store_enabled_packages";

    public static PackagesInstalled getNotificationToolEnabledPackages(Context context) {
        return getPackages(context, KEY_NOTIFICATION_TOOL_PACKAGES);
    }

    public static void saveNotificationToolEnabledTheme(Context context, PackagesInstalled packagesInstalled) {
        savePackages(context, KEY_NOTIFICATION_TOOL_PACKAGES, packagesInstalled);
    }

    public static boolean isActivatedNotificationToolEnabledTheme(Context context, String pkg) {
        PackagesInstalled packagesInstalled = getNotificationToolEnabledPackages(context);
        // A missing record or a null list counts as not enabled.
        return packagesInstalled != null && packagesInstalled.packages != null
                && packagesInstalled.packages.contains(pkg);
    }

    public static PackagesInstalled getThemeStoreEnabledPackages(Context context) {
        return getPackages(context, KEY_THEME_STORE_PACKAGES);
    }

    public static void saveThemeStoreEnabledPackages(Context context, PackagesInstalled packagesInstalled) {
        savePackages(context, KEY_THEME_STORE_PACKAGES, packagesInstalled);
    }

    /**
     * Null when nothing is stored or the stored JSON can't be read.
     */
    private static PackagesInstalled getPackages(Context context, String key) {
        // The null default makes a missing key read as no list.
        String json = PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return LoganSquare.parse(json, PackagesInstalled.class);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * A null list is not stored.
     */
    private static void savePackages(Context context, String key, PackagesInstalled packagesInstalled) {
        if (packagesInstalled == null) {
            return;
        }
        // If serializing fails, the list stored earlier stays in place.
        try {
            // apply writes in the background; a read in this process right after sees the new
            // list.
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString(key, LoganSquare.serialize(packagesInstalled)).apply();
        } catch (IOException e) {
        }
    }
}
