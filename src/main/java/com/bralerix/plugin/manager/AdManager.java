package com.bralerix.plugin.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.ikeyboard.theme.cute.galaxy.face.fruit.R;
import com.bralerix.plugin.BuildConfig;
import com.bralerix.plugin.activity.AdmobInterstitialActivity;
import com.bralerix.plugin.ad.AdConstants;
import com.bralerix.plugin.ad.AdController;
import com.bralerix.plugin.ad.AdmobNativeAdLoader;
import com.bralerix.plugin.ad.SimpleAdListener;
import com.bralerix.plugin.ad.SimpleAdmobAdListener;

/**
 * The app's ad hub, keyed by AdConstants.AdUnit.ordinal(). The opening ("main") ad goes through
 * AdmobNativeAdLoader, interstitials through AdController, and native ads wait here, one per unit,
 * until a screen consumes them.
 */
public class AdManager {
    /**
     * The unit id string of each AdConstants.AdUnit, in ordinal order.
     */
    private static final int[] UNIT_IDS = {
            R.string.ad_unit_native_theme_apply,
            R.string.ad_unit_native_theme_apply_default,
            R.string.ad_unit_banner_main,
            R.string.ad_unit_banner_main_default,
            R.string.ad_unit_ins_active,
            R.string.ad_unit_ins_splash,
            R.string.ad_unit_native_boosting,
            R.string.ad_unit_native_boosting_default,
            R.string.ad_unit_native_boost_done,
            R.string.ad_unit_native_boost_done_default,
            R.string.ad_unit_native_battery_boosting,
            R.string.ad_unit_native_battery_boosting_default,
            R.string.ad_unit_native_battery_boost_done,
            R.string.ad_unit_native_battery_boost_done_default,
            R.string.ad_unit_native_guide_exit,
            R.string.ad_unit_native_guide_exit_default
    };

    /**
     * UNIT_IDS must list one id per AdConstants.AdUnit, at the same position as its ordinal.
     */
    private static AdManager sInstance;

    /**
     * One ad per unit, keyed by ordinal. A new load for a unit replaces the ad waiting there.
     */
    private final SparseArray<NativeAd> mNativeAds = new SparseArray<>();
    /**
     * AdmobNativeAdLoader keeps its last ad after showing it, so the shown one is remembered here.
     */
    private NativeAd mShownMainAd;
    /**
     * Once true it stays true, since showMainAd only ORs into it.
     */
    private boolean mMainAdShown;
    /**
     * Set while loadMainAd is waiting; cleared on load or failure.
     */
    private boolean mMainAdLoading;

    public static synchronized AdManager getInstance() {
        if (sInstance == null) {
            sInstance = new AdManager();
        }
        return sInstance;
    }

    /**
     * Starts with an empty cache. An ad the native loader holds from before counts as shown.
     */
    public void init() {
        mNativeAds.clear();
        // An ad the loader already holds counts as shown, so nothing is ready until a new one
        // loads.
        mShownMainAd = AdmobNativeAdLoader.getInstance().getNativeAd();
        mMainAdShown = false;
        mMainAdLoading = false;
    }

    /**
     * unit is an AdUnit ordinal. A value outside 0..15 throws ArrayIndexOutOfBoundsException.
     */
    public String getAdMobAdUnitId(int unit) {
        return App.getContext().getString(UNIT_IDS[unit]);
    }

    public boolean isOpeningAdReady() {
        NativeAd ad = AdmobNativeAdLoader.getInstance().getNativeAd();
        // Ready means the loader holds a different ad object from the last one shown, or the
        // splash interstitial is loaded.
        return BuildConfig.SHOW_AD && ((ad != null && ad != mShownMainAd)
                || AdController.getInstance().checkInterstitialLoaded(getAdMobAdUnitId(AdConstants.AdUnit.Ins_splash.ordinal())));
    }

    /**
     * Once an opening ad has been shown, coming back to the main page goes through the loading
     * splash for the next one.
     */
    public boolean isBackToMainAdEnabled() {
        return BuildConfig.SHOW_AD && mMainAdShown;
    }

    /**
     * Shows the ready opening ad: the native one on AdmobInterstitialActivity, or else the splash
     * interstitial. Returns whether one was shown. No caller passes a listener.
     */
    public boolean showMainAd(SimpleAdListener listener, boolean force) {
        if (!isOpeningAdReady()) {
            return false;
        }
        boolean shown;
        NativeAd ad = AdmobNativeAdLoader.getInstance().getNativeAd();
        // The native ad takes precedence over the interstitial.
        if (ad != null && ad != mShownMainAd) {
            // Recorded before showing, so this ad counts as shown even when showAd returns false.
            mShownMainAd = ad;
            shown = AdmobNativeAdLoader.showAd(App.getContext());
        } else {
            shown = AdController.getInstance().showAdmobInterstitialAd(
                    getAdMobAdUnitId(AdConstants.AdUnit.Ins_splash.ordinal()));
        }
        mMainAdShown |= shown;
        return shown;
    }

    /**
     * Shows the opening ad, loading it first when none is ready. Returns true when an ad was shown
     * or will be shown once it arrives.
     */
    public boolean forceShowMainAd(final SimpleAdListener listener, final boolean force) {
        if (isOpeningAdReady()) {
            return showMainAd(listener, force);
        }
        // SHOW_AD is checked here only for the load path. isOpeningAdReady already includes it.
        if (!BuildConfig.SHOW_AD) {
            return false;
        }
        // The ad is shown when it arrives. On failure nothing is shown, even though true was
        // returned.
        loadMainAd(new SimpleAdListener() {
            @Override
            public void onAdLoaded() {
                showMainAd(listener, force);
            }
        });
        return true;
    }

    public void loadOpeningAdIfNeeded(SimpleAdListener listener) {
        // No second load while one is running, and none when an ad is ready.
        if (!mMainAdLoading && !isOpeningAdReady()) {
            loadMainAd(listener);
        }
    }

    /**
     * Loads the opening ad through AdmobNativeAdLoader. The outcome goes to the listener and out as
     * the local broadcast "ad_loaded" or "ad_failed_to_load", which the splash waits for.
     */
    public void loadMainAd(SimpleAdListener listener) {
        // A null listener becomes an empty one, so the callbacks below need no null checks.
        final SimpleAdListener l = orEmpty(listener);
        if (!BuildConfig.SHOW_AD) {
            l.onAdLoadFailed();
            return;
        }
        // Cleared in both outcomes below, so a failed load does not block later ones.
        mMainAdLoading = true;
        AdmobNativeAdLoader.loadAd(new SimpleAdListener() {
            @Override
            public void onAdLoaded() {
                mMainAdLoading = false;
                // The broadcast goes out before the listener runs.
                sendBroadcast("ad_loaded");
                l.onAdLoaded();
            }

            @Override
            public void onAdLoadFailed() {
                mMainAdLoading = false;
                sendBroadcast("ad_failed_to_load");
                l.onAdLoadFailed();
            }

            @Override
            public void onAdClicked() {
                l.onAdClicked();
            }

            @Override
            public void onAdClosed() {
                l.onAdClosed();
            }
        });
    }

    /**
     * The only unit loaded this way is an interstitial (Ins_active).
     */
    public void loadAd(int unit, SimpleAdListener listener) {
        loadAdmobInterstitialAd(unit, listener);
    }

    /**
     * Loads the unit's interstitial into AdController, which shows it by unit id.
     */
    public void loadAdmobInterstitialAd(int unit, SimpleAdListener listener) {
        final SimpleAdListener l = orEmpty(listener);
        // The AdUnit name is the tracking source, and the unit id is what AdController shows by
        // later.
        AdController.getInstance().getLoadAdmobInterstitialAd(App.getContext(), sourceOf(unit),
                getAdMobAdUnitId(unit), false, new AdController.AdLoadCallBack() {
                    @Override
                    public void AdLoaded(Object ad) {
                        l.onAdLoaded();
                    }

                    @Override
                    public void AdFailed(String error) {
                        l.onAdLoadFailed();
                    }

                    @Override
                    public void AdClosed() {
                        l.onAdClosed();
                    }

                    @Override
                    public void AdStart() {
                        // Interstitial loads always report false for isPreLoad.
                        l.onAdStartLoad(false);
                    }
                });
    }

    /**
     * Loads a banner of the unit into the bare AdView the caller made.
     */
    public void loadAdmobBannerAd(int unit, AdView adView, SimpleAdListener listener) {
        final SimpleAdListener l = orEmpty(listener);
        if (!BuildConfig.SHOW_AD) {
            l.onAdLoadFailed();
            return;
        }
        // AdMob lets an AdView's size and unit id be set only once, so each call needs a new
        // AdView.
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(getAdMobAdUnitId(unit));
        adView.setAdListener(new SimpleAdmobAdListener(sourceOf(unit)) {
            @Override
            public void onAdLoaded() {
                // Calling super keeps the tracking; only then is the caller told.
                super.onAdLoaded();
                l.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                l.onAdLoadFailed();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                l.onAdOpened();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                l.onAdClosed();
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
    }

    public void loadSingleRefAdmobNativeAd(Context context, int unit, SimpleAdListener listener) {
        // 3 is AdmobNativeAdLoader's own default placement.
        loadSingleRefAdmobNativeAd(context, unit, listener, 3);
    }

    /**
     * Loads one native ad of the unit into the cache, replacing any ad there, then tells the
     * listener. adChoicesPlacement is the corner (0..3) of the AdChoices mark.
     */
    public void loadSingleRefAdmobNativeAd(Context context, final int unit, SimpleAdListener listener, int adChoicesPlacement) {
        final SimpleAdListener l = orEmpty(listener);
        if (!BuildConfig.SHOW_AD) {
            l.onAdLoadFailed();
            return;
        }
        AdmobNativeAdLoader.loadAdmobNativeAd(context, getAdMobAdUnitId(unit),
                new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                        // Both ad formats share the unit's one slot, and the last load wins.
                        mNativeAds.put(unit, ad);
                        l.onAdLoaded();
                    }
                },
                new NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(NativeContentAd ad) {
                        mNativeAds.put(unit, ad);
                        l.onAdLoaded();
                    }
                },
                new SimpleAdmobAdListener(sourceOf(unit)) {
                    // Loaded is reported through the two format listeners above. This one only
                    // relays failures and opens.
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        l.onAdLoadFailed();
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        // Reported as a click, as AdmobNativeAdLoader does.
                        l.onAdClicked();
                    }
                }, adChoicesPlacement);
    }

    public boolean hasCachedNativeAd(int unit) {
        // True until the ad is consumed or init clears the cache.
        return mNativeAds.get(unit) != null;
    }

    /**
     * Takes the unit's cached ad out of the cache.
     */
    public NativeAd consumeCachedNativeAd(int unit) {
        // The caller now holds the ad, and a second call for the unit returns null.
        NativeAd ad = mNativeAds.get(unit);
        mNativeAds.remove(unit);
        return ad;
    }

    /**
     * Opens the full-screen ad screen on the unit's cached ad. It returns RESULT_OK once it has
     * shown the ad, and finishes at once when there is none. No caller passes a listener.
     */
    public void showNativeAdForResult(int unit, Activity activity, SimpleAdListener listener, int requestCode) {
        Intent intent = new Intent(activity, AdmobInterstitialActivity.class);
        intent.putExtra(AdmobInterstitialActivity.EXTRA_AD_UNIT, unit);
        // The request code comes back to the activity's onActivityResult.
        activity.startActivityForResult(intent, requestCode);
    }

    private static String sourceOf(int unit) {
        // values() returns a new array on each call. The name is used as the tracking source.
        return AdConstants.AdUnit.values()[unit].name();
    }

    private static SimpleAdListener orEmpty(SimpleAdListener listener) {
        // A fresh empty listener absorbs any callback.
        return listener != null ? listener : new SimpleAdListener();
    }

    private static void sendBroadcast(String action) {
        // A local broadcast reaches only receivers in this process.
        LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(new Intent(action));
    }
}
