/*
 * Adds a launcher shortcut to the theme store at most once, and keeps a badge count on that
 * shortcut. createShortcut first makes sure some package is recorded as the active store, claiming
 * the role for this package when none is. Only when this package is active does it set a
 * preference and broadcast the shortcut request, so the request is sent once. showBadger and
 * removeBadger share one stored count, which showBadger adds to and removeBadger resets.
 */
package com.bralerix.plugin.themestore;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.common.track.Tracker;
import com.ikeyboard.theme.cute.galaxy.face.fruit.R;
import com.bralerix.plugin.BuildConfig;
import com.bralerix.plugin.badger.ShortcutBadger;
import com.bralerix.plugin.manager.App;
import com.bralerix.plugin.utils.PackagesInstalled;
import com.bralerix.plugin.utils.ThemePackagesUtil;

import java.util.ArrayList;

import net.afpro.lockerbase.utils.SharedPreferencesUtils;

public class StoreShortCutManager {
    private static final String SP_STORE_SHORTCUT_CREATE = "THEME_STORE_SHORTCUT_CREATED";
    private static final String SP_KEY_THEME_STORE_BADGER_COUNT = "sp_key_theme_store_badger_count";

    public static void createShortcut() {
        if (!BuildConfig.SHOW_THEME_STORE) return;
        final Context context = App.getContext();
        // Once set, this flag makes every later call return here; it is set only on the path that
        // sends the broadcast below.
        if (SharedPreferencesUtils.getBoolean(context, SP_STORE_SHORTCUT_CREATE, false)) {
            return;
        }
        if (!ThemeStoreHelper.getInstance().hasActiveThemeStorePkg(context)) {
            final String pkg = context.getPackageName();
            PackagesInstalled allThemeStorePkgs =
                    ThemePackagesUtil.getThemeStoreEnabledPackages(context);
            // A missing list, or a list object with no packages field, is replaced by an empty one
            // so this package can be added below.
            if (allThemeStorePkgs == null ||allThemeStorePkgs.packages == null) {
                allThemeStorePkgs = new PackagesInstalled();
                allThemeStorePkgs.packages = new ArrayList<>();
            }
            // Adding only when absent keeps the stored list free of duplicates, and the save is
            // skipped when nothing changed.
            if (!allThemeStorePkgs.packages.contains(pkg)){
                allThemeStorePkgs.packages.add(pkg);
                ThemePackagesUtil.saveThemeStoreEnabledPackages(context, allThemeStorePkgs);
            }
            ThemeStoreHelper.getInstance().setPkgAsActive(context, context.getPackageName());
            ThemeStoreHelper.getInstance().mergeInstalledListAndSync(context);
        }
        // When another package holds the active role, the flag stays unset, so a later call checks
        // again.
        if (ThemeStoreHelper.getInstance().isActiveThemeStorePkg(App.getContext())) {
            // The flag is recorded whether or not the launcher acts on the broadcast, since
            // sendBroadcast returns no result.
            SharedPreferencesUtils.setBoolean(context, SP_STORE_SHORTCUT_CREATE, true);
            ComponentName comp =
                    new ComponentName(context.getPackageName(), ThemeStoreSplash.class.getCanonicalName());
            Intent shortcutIntent = new Intent();
            Intent launchIntent = new Intent();

            launchIntent.setComponent(comp);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getResources()
                    .getString(R.string.title_activity_theme_store));// 快捷方式的标题
            Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(context,
                    R.drawable.theme_store_app_icon);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
            // Uses the launcher's install-shortcut broadcast action, carrying the launch intent
            // for ThemeStoreSplash, the title and the icon resource.
            shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            App.getContext().sendBroadcast(shortcutIntent);
            Tracker.onEvent(App.getContext(), "shortcut_theme_store",
                    "shortcut_created");
        }
    }

    public static void removeBadger() {
        int count = SharedPreferencesUtils.getInt(App.getContext(), SP_KEY_THEME_STORE_BADGER_COUNT, 0);
        // Only a non-zero count is reported, so clearing an already empty badge sends no event.
        if (count != 0) {
            StoreEvent.redDotClick(count);
        }
        SharedPreferencesUtils.setInt(App.getContext(), SP_KEY_THEME_STORE_BADGER_COUNT, 0);
        ComponentName componentName =
                new ComponentName(App.getContext(), ThemeStoreSplash.class);
        ShortcutBadger.removeCount(App.getContext(), componentName);
    }

    public static void showBadger(int count) {
        int storedCount = SharedPreferencesUtils.getInt(App.getContext(), SP_KEY_THEME_STORE_BADGER_COUNT, 0);
        // Counts accumulate: a stored 2 plus a new 3 shows 5 on the badge and stores 5, until
        // removeBadger resets it to 0.
        int thisShowCount = storedCount + count;
        ComponentName componentName =
                new ComponentName(App.getContext(), ThemeStoreSplash.class);
        ShortcutBadger.applyCount(App.getContext(), componentName, thisShowCount);
        SharedPreferencesUtils.setInt(App.getContext(), SP_KEY_THEME_STORE_BADGER_COUNT, thisShowCount);
    }
}
