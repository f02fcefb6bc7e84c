package com.bralerix.plugin.state;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.inputmethod.InputMethodManager;

import com.common.util.GooglePlay;
import com.bralerix.plugin.BuildConfig;
import com.bralerix.plugin.ad.AdConstants;
import com.bralerix.plugin.ad.AdController;
import com.bralerix.plugin.manager.AdManager;

import net.afpro.lockerbase.utils.SharedPreferencesUtils;

/**
 * The activation step for one keyboard status: 1 not installed opens its store page, 2 installed
 * but not enabled opens the input method settings, 3 enabled but not current opens the input
 * method picker, 4 current hands the theme to the keyboard, after the activation ad if one is ready.
 */
public class ActivateState implements State {
    /**
     * The keyboard answers this request with result 2 once it applied the theme.
     */
    public static final int REQUEST_APPLY_THEME = 102;

    private final int mStatus;
    private final String mKeyboardPkg;
    /**
     * Kept from action until onAdShown applies the theme, then cleared so it applies only once.
     */
    private Activity mActivity;

    public ActivateState(int status, String keyboardPkg) {
        mStatus = status;
        mKeyboardPkg = keyboardPkg;
    }

    @Override
    public int action(Activity activity) {
        // Statuses 1 to 3 each open one screen and finish. Any other value, 4 included, goes on to
        // apply the theme.
        switch (mStatus) {
            case 1:
                GooglePlay.startGooglePlayByKochava(mKeyboardPkg, activity, "theme_activate");
                return DONE;
            case 2:
                activity.startActivity(new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS));
                return DONE;
            case 3:
                ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showInputMethodPicker();
                return DONE;
            default:
                break;
        }
        // Kept before any ad is shown, so a later onAdShown call still has the activity to apply
        // from.
        mActivity = activity;
        // The "noAd" preference turns off the activation ad even in builds that show ads.
        if (BuildConfig.SHOW_AD && !SharedPreferencesUtils.getBoolean(activity, "noAd", false)) {
            AdManager adManager = AdManager.getInstance();
            if (BuildConfig.THEME_APPLY_USE_NATIVE_ADMOB_AD) {
                // ThemeActivity preloads the apply unit and falls back to the default unit.
                int unit = AdConstants.AdUnit.Native_Theme_Apply.ordinal();
                if (!adManager.hasCachedNativeAd(unit)) {
                    unit = AdConstants.AdUnit.Native_Theme_Apply_Default.ordinal();
                }
                if (adManager.hasCachedNativeAd(unit)) {
                    // Request code 101 is for the ad screen's result, kept apart from 102, the
                    // keyboard's.
                    adManager.showNativeAdForResult(unit, activity, null, 101);
                    return WAIT_NATIVE_AD;
                }
            } else if (AdController.getInstance().showAdmobInterstitialAd(
                    adManager.getAdMobAdUnitId(AdConstants.AdUnit.Ins_active.ordinal()))) {
                return WAIT_INTERSTITIAL_AD;
            }
        }
        // No ad to wait for, so the theme is applied at once.
        onAdShown();
        return DONE;
    }

    @Override
    public void onAdShown() {
        if (mActivity == null) {
            return;
        }
        // The keyboard's apply screen is reached by its package name plus ".APPLY_THEME", and
        // setPackage limits the intent to that package.
        Intent intent = new Intent(mKeyboardPkg + ".APPLY_THEME");
        intent.setPackage(mKeyboardPkg);
        intent.putExtra("theme_package", mActivity.getPackageName());
        try {
            mActivity.startActivityForResult(intent, REQUEST_APPLY_THEME);
        } catch (ActivityNotFoundException e) {
            // A keyboard version without the apply screen.
            e.printStackTrace();
        }
        // Cleared even when the start failed, so a second call does nothing.
        mActivity = null;
    }
}
