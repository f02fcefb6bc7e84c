package com.bralerix.plugin.themestore;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.bralerix.plugin.AbsSyncWithPeerHelper;
import com.bralerix.plugin.BuildConfig;
import com.bralerix.plugin.utils.PackagesInstalled;
import com.bralerix.plugin.utils.ThemePackagesUtil;

/**
 * Decides which of the maker's installed theme apps owns the theme store (its shortcut and badge),
 * and keeps the list of apps with the store in sync with them.
 */
public class ThemeStoreHelper extends AbsSyncWithPeerHelper {
    private static final String PREF_KEY_CUR_THEME_STORE_PKG = "pref_key_cur_theme_store_pkg";
    private static ThemeStoreHelper sInstance;

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized ThemeStoreHelper getInstance() {
        if (sInstance == null) {
            sInstance = new ThemeStoreHelper();
        }
        return sInstance;
    }

    public boolean hasActiveThemeStorePkg(Context context) {
        // The stored default is empty, so an empty value means no app owns the store yet.
        return !TextUtils.isEmpty(getControlPkg(context));
    }

    public boolean isActiveThemeStorePkg(Context context) {
        // True only when the stored owner is this app itself.
        return TextUtils.equals(getControlPkg(context), context.getPackageName());
    }

    public void setPkgAsActive(Context context, String pkg) {
        // apply writes in the background, but reads in this process right after already see the
        // new owner.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(PREF_KEY_CUR_THEME_STORE_PKG, pkg).apply();
    }

    /**
     * Takes in another theme app's sync data, "<owner pkg>;<enabled list JSON>". While no app owns
     * the store here, the sender's owner is taken over, so only one of the apps shows the store.
     */
    public void onSyncData(Context context, String data) {
        // The limit of 2 keeps any ';' inside the JSON in the second part; only the text before
        // the first ';' is used. Null data counts as no owner.
        String owner = data == null ? "" : data.split(";", 2)[0];
        // An owner already set here is never replaced by sync data.
        if (!TextUtils.isEmpty(owner) && !hasActiveThemeStorePkg(context)) {
            setPkgAsActive(context, owner);
        }
    }

    @Override
    protected boolean isFeatureEnabled() {
        return BuildConfig.SHOW_THEME_STORE;
    }

    @Override
    protected PackagesInstalled getInstalledPkgs(Context context) {
        return ThemePackagesUtil.getThemeStoreEnabledPackages(context);
    }

    @Override
    protected void saveInstalledPkgs(Context context, PackagesInstalled pi) {
        ThemePackagesUtil.saveThemeStoreEnabledPackages(context, pi);
    }

    @Override
    protected String getControlPkg(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PREF_KEY_CUR_THEME_STORE_PKG, "");
    }

    @Override
    protected int getSyncType() {
        return 102;
    }
}
