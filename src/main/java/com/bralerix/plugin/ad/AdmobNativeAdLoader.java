/*
 * Loads one native ad through the Google Mobile Ads AdLoader, keeps the latest result in a lazily
 * created shared instance, and turns it into a view or an interstitial screen. The static loadAd
 * picks a unit id from resources. When none is set, it asks AdManager for an interstitial instead.
 * The instance loadAd requests app-install and content formats together and retries once on a
 * second unit id. Whichever format callback fires stores the ad in mNativeAd, which getNativeAd,
 * showAd and showBrandAd read later, so a show call made before any successful load returns false.
 */
package com.bralerix.plugin.ad;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.util.ResUtils;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.bralerix.plugin.activity.AdmobBrandInterstitialAcitivity;
import com.bralerix.plugin.activity.AdmobInterstitialActivity;
import com.bralerix.plugin.manager.AdManager;
import com.bralerix.plugin.manager.App;
import com.smartcross.app.R;

public class AdmobNativeAdLoader {
    /**
     * Holds the last ad delivered by either format callback of either attempt. Each later load
     * overwrites it and nothing in this class sets it back to null, so after one success the show
     * methods keep returning true.
     */
    private NativeAd mNativeAd;
    /**
     * Holds the builder of the first request only; the retry's builder is not kept here.
     */
    private AdLoader.Builder mBuilder;
    private static AdmobNativeAdLoader sAdmobNativeAdLoader;

    /**
     * A null listener is replaced by an empty SimpleAdListener so the callbacks can call it
     * without null checks. When the lookup for banner_ad_unit_id gives null or an empty string, no
     * native request is made and AdManager loads an interstitial on the Ins_splash slot instead.
     */
    public static void loadAd(SimpleAdListener simpleAdListener) {
        if (simpleAdListener == null) {
            simpleAdListener = new SimpleAdListener();
        }

        String adId = getAdUnitId("banner_ad_unit_id");
        if (TextUtils.isEmpty(adId)) {
            AdManager.getInstance().loadAdmobInterstitialAd(AdConstants.AdUnit.Ins_splash.ordinal(), simpleAdListener);
        } else {
            AdmobNativeAdLoader.getInstance().loadAd(App.getContext(), adId, simpleAdListener);
        }
    }

    /**
     * Returns null for a null or empty name without touching resources. Otherwise it returns
     * whatever ResUtils.getString gives for that name from the application context, and callers
     * test that with TextUtils.isEmpty.
     */
    public static String getAdUnitId(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        return ResUtils.getString(App.getContext(), name);
    }

    /**
     * Starts an asynchronous request and returns at once; results reach simpleAdListener later
     * through the SDK callbacks. An empty adUnitId makes it do nothing, not even report a failure,
     * and simpleAdListener must be non-null because the callbacks call it directly.
     */
    public void loadAd(final Context context, String adUnitId, final SimpleAdListener simpleAdListener) {
        if (!TextUtils.isEmpty(adUnitId)) {
            mBuilder = loadAdmobNativeAd(
                    context,
                    adUnitId,
                    new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                        @Override
                        public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                            // Both format listeners write the same field, so whichever format the
                            // server returns becomes the ad that getNativeAd hands out.
                            mNativeAd = nativeAppInstallAd;
                            simpleAdListener.onAdLoaded();
                        }
                    },
                    new NativeContentAd.OnContentAdLoadedListener() {
                        @Override
                        public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                            mNativeAd = nativeContentAd;
                            simpleAdListener.onAdLoaded();
                        }
                    },
                    new com.google.android.gms.ads.AdListener() {
                        @Override
                        public void onAdLeftApplication() {
                            super.onAdLeftApplication();
                        }

                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            simpleAdListener.onAdClosed();
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            // Retry once with the splash unit id
                            String backupId = AdManager.getInstance().getAdMobAdUnitId((AdConstants.AdUnit.Ins_splash.ordinal()));
                            // The first failure is not reported to simpleAdListener; only the
                            // outcome of this second request is. The retry's listener has no
                            // further fallback, so one call makes at most two requests. For
                            // example, if the first unit fails and the backup unit fails too,
                            // onAdLoadFailed fires exactly once.
                            loadAdmobNativeAd(
                                    context,
                                    backupId,
                                    new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                                        @Override
                                        public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                                            mNativeAd = nativeAppInstallAd;
                                            simpleAdListener.onAdLoaded();
                                        }
                                    },
                                    new NativeContentAd.OnContentAdLoadedListener() {
                                        @Override
                                        public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                                            mNativeAd = nativeContentAd;
                                            simpleAdListener.onAdLoaded();
                                        }
                                    },
                                    new com.google.android.gms.ads.AdListener() {
                                        @Override
                                        public void onAdLeftApplication() {
                                            super.onAdLeftApplication();
                                        }

                                        @Override
                                        public void onAdClosed() {
                                            super.onAdClosed();
                                            simpleAdListener.onAdClosed();
                                        }

                                        @Override
                                        public void onAdFailedToLoad(int errorCode) {
                                            super.onAdFailedToLoad(errorCode);
                                            // This is the only place a failure reaches the caller,
                                            // after both unit ids have failed.
                                            simpleAdListener.onAdLoadFailed();
                                        }

                                        @Override
                                        public void onAdLoaded() {
                                            super.onAdLoaded();
                                        }

                                        @Override
                                        public void onAdOpened() {
                                            super.onAdOpened();
                                            simpleAdListener.onAdClicked();
                                        }
                                    }
                            );
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                            // An opened ad is reported to the caller as a click, here and in the
                            // retry listener.
                            simpleAdListener.onAdClicked();
                        }
                    }

            );
        }
    }

    /**
     * Creates the shared instance on first use and returns that same one afterwards, so every
     * caller of getInstance sees one mNativeAd.
     */
    public static AdmobNativeAdLoader getInstance() {
        if (sAdmobNativeAdLoader == null) {
            sAdmobNativeAdLoader = new AdmobNativeAdLoader();
        }
        return sAdmobNativeAdLoader;
    }

    /**
     * Null until a load succeeds, then the last loaded ad of either format, so callers check its
     * concrete type as wrapAdView does.
     */
    public NativeAd getNativeAd() {
        return mNativeAd;
    }

    public static AdLoader.Builder loadAdmobNativeAd(final Context context,
            String unitId,
            NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallAdLoadedListener,
            NativeContentAd.OnContentAdLoadedListener contentAdLoadedListener,
            com.google.android.gms.ads.AdListener adListener) {
        // Defaults the AdChoices placement to 3, the bottom-left constant of NativeAdOptions.
        return loadAdmobNativeAd(context, unitId, appInstallAdLoadedListener, contentAdLoadedListener, adListener, 3);
    }

    public static AdLoader.Builder loadAdmobNativeAd(final Context context,
            String unitId,
            NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallAdLoadedListener,
            NativeContentAd.OnContentAdLoadedListener contentAdLoadedListener,
            com.google.android.gms.ads.AdListener adListener,
            int adChoicesPosition)
    {
        // Only the four placement values 0 to 3 are accepted. Anything else, such as -1 or 5,
        // becomes 3, while 2 passes through unchanged.
        if (adChoicesPosition < 0 || adChoicesPosition > 3) {
            adChoicesPosition = 3;
        }

        AdLoader.Builder builder = null;
        builder = new AdLoader.Builder(context, unitId);
        if (builder != null) {
            // One loader carries both format listeners, so the request may return either format.
            // It asks for a single image, starts video muted, then builds the loader and fires the
            // request at once with a default AdRequest.
            builder.forAppInstallAd(appInstallAdLoadedListener)
                .forContentAd(contentAdLoadedListener)
                .withAdListener(adListener)
                .withNativeAdOptions(new NativeAdOptions.Builder()
                    .setRequestMultipleImages(false)
                    .setVideoOptions(new VideoOptions.Builder().setStartMuted(true).build())
                    .setAdChoicesPlacement(adChoicesPosition).build())
                .build()
                .loadAd(new AdRequest.Builder().build());
        }
        // The returned builder has already started the request, so callers must not call build or
        // loadAd on it to load again.
        return builder;
    }

    /**
     * Wraps a caller-inflated layout in the SDK's native ad view of the matching format, fills in
     * the text and image assets, and registers those views with the SDK. Returns null when ad is
     * neither format or when any step throws. For example, a layout with no nativeAdTitle view
     * makes setText throw NullPointerException, which the catch turns into null.
     */
    public static View wrapAdView(Context context, final Object ad, View adView) {
        View view = null;
        try {
            // adView fills the wrapper, which becomes its parent just below.
            adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (ad instanceof NativeAppInstallAd) {
                final NativeAppInstallAdView nativeAdInstallAdView = new NativeAppInstallAdView(context);
                nativeAdInstallAdView.addView(adView);
                TextView adTitle = adView.findViewById(R.id.nativeAdTitle);
                adTitle.setText(((NativeAppInstallAd)ad).getHeadline());

                ImageView adIcon = adView.findViewById(R.id.nativeAdIcon);
                NativeAd.Image icon = ((NativeAppInstallAd)ad).getIcon();
                // Icon and image are set only when both the asset and the view exist; the text
                // views, unlike these, must be present in the layout.
                if (icon != null && adIcon != null) {
                    adIcon.setImageDrawable(icon.getDrawable());
                }

                TextView adCallToAction = adView.findViewById(R.id.nativeAdCallToAction);
                adCallToAction.setText(((NativeAppInstallAd)ad).getCallToAction());

                TextView adBody = adView.findViewById(com.ikeyboard.theme.cute.galaxy.face.fruit.R.id.nativeAdBody);
                adBody.setText(((NativeAppInstallAd)ad).getBody());

                ImageView adImg = adView.findViewById(com.ikeyboard.theme.cute.galaxy.face.fruit.R.id.nativeAdImg);
                // Only the first image is shown, matching the single-image request made in
                // loadAdmobNativeAd.
                if (((NativeAppInstallAd)ad).getImages() != null && !((NativeAppInstallAd)ad).getImages().isEmpty() && adImg != null) {
                    adImg.setImageDrawable(((NativeAppInstallAd)ad).getImages().get(0).getDrawable());
                }

                nativeAdInstallAdView.setHeadlineView(adTitle);
                nativeAdInstallAdView.setIconView(adIcon);
                nativeAdInstallAdView.setImageView(adImg);
                nativeAdInstallAdView.setCallToActionView(adCallToAction);
                nativeAdInstallAdView.setBodyView(adBody);

                MediaView mediaView = adView.findViewById(com.ikeyboard.theme.cute.galaxy.face.fruit.R.id.nativeAdMedia);
                // The media view is registered only for ads carrying video, so image-only ads
                // leave it unattached.
                if (mediaView != null && ((NativeAppInstallAd)ad).getVideoController().hasVideoContent()) {
                    nativeAdInstallAdView.setMediaView(mediaView);
                }

                // setNativeAd is queued on the view's message queue, so it runs after this method
                // returns and after every asset view above is registered.
                nativeAdInstallAdView.post(new Runnable() {
                    @Override
                    public void run() {
                        nativeAdInstallAdView.setNativeAd((NativeAppInstallAd)ad);
                    }
                });
                view = nativeAdInstallAdView;
            } else if (ad instanceof NativeContentAd) {
                final NativeContentAdView nativeContentAdView = new NativeContentAdView(context);
                nativeContentAdView.addView(adView);

                TextView adTitle = adView.findViewById(R.id.nativeAdTitle);
                adTitle.setText(((NativeContentAd)ad).getHeadline());

                ImageView adIcon = adView.findViewById(R.id.nativeAdIcon);
                // Content ads carry a logo rather than an icon; it goes into the same nativeAdIcon
                // view and is registered as the logo view below.
                NativeAd.Image logo = ((NativeContentAd)ad).getLogo();
                if (logo != null && adIcon != null) {
                    adIcon.setImageDrawable(logo.getDrawable());
                }

                TextView adCallToAction = adView.findViewById(R.id.nativeAdCallToAction);
                adCallToAction.setText(((NativeContentAd)ad).getCallToAction());

                TextView adBody = adView.findViewById(com.ikeyboard.theme.cute.galaxy.face.fruit.R.id.nativeAdBody);
                adBody.setText(((NativeContentAd)ad).getBody());

                ImageView adImg = adView.findViewById(com.ikeyboard.theme.cute.galaxy.face.fruit.R.id.nativeAdImg);
                if (((NativeContentAd)ad).getImages() != null && !((NativeContentAd)ad).getImages().isEmpty() && adImg != null) {
                    adImg.setImageDrawable(((NativeContentAd)ad).getImages().get(0).getDrawable());
                }

                nativeContentAdView.setHeadlineView(adTitle);
                nativeContentAdView.setLogoView(adIcon);
                nativeContentAdView.setImageView(adImg);
                nativeContentAdView.setCallToActionView(adCallToAction);
                nativeContentAdView.setBodyView(adBody);

                nativeContentAdView.post(new Runnable() {
                    @Override
                    public void run() {
                        nativeContentAdView.setNativeAd((NativeContentAd)ad);
                    }
                });
                view = nativeContentAdView;
            }
        } catch (Exception e) {
            e.printStackTrace();
            view = null;
        }
        return view;
    }

    /**
     * Only checks that an ad has been loaded; the ad itself is not put in the Intent.
     * FLAG_ACTIVITY_NEW_TASK lets context be a non-activity context such as the application's.
     * When no ad is cached, it starts nothing and returns false.
     */
    public static boolean showAd(Context context) {
        boolean result = false;
        NativeAd admobNativeAd = AdmobNativeAdLoader.getInstance().getNativeAd();
        if (admobNativeAd != null) {
            Intent it = new Intent(context, AdmobInterstitialActivity.class);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(it);
            result = true;
        }
        return result;
    }

    /**
     * Uses the same check and flag as showAd but opens AdmobBrandInterstitialAcitivity.
     */
    public static boolean showBrandAd(Context context) {
        boolean result = false;
        NativeAd admobNativeAd = AdmobNativeAdLoader.getInstance().getNativeAd();
        if (admobNativeAd != null) {
            Intent it = new Intent(context, AdmobBrandInterstitialAcitivity.class);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(it);
            result = true;
        }
        return result;
    }
}
