/*
 * Keeps a process-wide cache of AdMob native and interstitial ads keyed by ad unit id, loads them,
 * and binds native ads into inflated layouts. Native ads go through loadAdmobNativeAd, whose
 * loader listeners store the result in the native map and then notify an AdLoadCallBack.
 * getAdmobNativeAd reads a cached native ad back, wrapAdView renders it, and releaseNativeAd
 * destroys it and drops it from the map. Interstitials are created by getLoadAdmobInterstitialAd,
 * cached only once loaded, shown by showAdmobInterstitialAd, and reloaded in place by
 * requestNewInterstitial after closing. Both maps are static, so every caller shares one cache
 * holding at most one ad of each kind per unit id.
 */
package com.bralerix.plugin.ad;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.util.LOG;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.ikeyboard.theme.cute.galaxy.face.fruit.R;
import com.bralerix.plugin.BuildConfig;
import com.bralerix.plugin.utils.AnimationUtils;

import java.util.concurrent.ConcurrentHashMap;

public class AdController {
    /**
     * Latest native ad per ad unit id; a new load for the same id overwrites the entry, and the
     * old ad is not destroyed here.
     */
    private static ConcurrentHashMap<String, NativeAd> sAdmobNativeAdHashMap = new ConcurrentHashMap<>();
    /**
     * Interstitial per ad unit id, put only from onAdLoaded, so every entry has finished at least
     * one load.
     */
    private static ConcurrentHashMap<String, InterstitialAd> sInterstitialAdConcurrentHashMap = new ConcurrentHashMap<>();

    // 是否使用动画
    private boolean isUseAnimationLayout = false;

    /**
     * The JVM initialises the holder class once, on the first call, so all callers get the same
     * instance.
     */
    public static AdController getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static final AdController instance = new AdController();
    }


    /**
     * load admob native ad
     */
    public void loadAdmobNativeAd(final Context context, final String source, final String admob_ad_unit_id,
                                  final AdLoadCallBack callBack, final boolean reload) {
        // Ads switched off in the build config, a null context or an empty id end here with one
        // AdFailed, and no loader is built.
        if (context == null || TextUtils.isEmpty(admob_ad_unit_id) || !BuildConfig.SHOW_AD) {
            if (callBack != null) {
                callBack.AdFailed("context is null or admob_ad_unit_id is't exist");
            }

            return;
        }

        // The application context keeps the loader from holding on to the passed-in Activity or
        // other short-lived context.
        AdLoader.Builder builder = new AdLoader.Builder(context.getApplicationContext(), admob_ad_unit_id);

        // Both native formats are requested; whichever arrives is stored under the unit id before
        // the callback runs, so getAdmobNativeAd already returns it inside AdLoaded.
        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                sAdmobNativeAdHashMap.put(admob_ad_unit_id, ad);

                if (callBack != null) {
                    callBack.AdLoaded(ad);
                }
            }

        }).forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd ad) {
                sAdmobNativeAdHashMap.put(admob_ad_unit_id, ad);

                if (callBack != null) {
                    callBack.AdLoaded(ad);
                }
            }
        });

        // Asks for a single image, matching wrapAdView, which reads only the first entry of
        // getImages(), and starts any video muted.
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setRequestMultipleImages(false)
                .setVideoOptions(new VideoOptions.Builder()
                        .setStartMuted(true)
                        .build())
                .setAdChoicesPlacement(3)
                .build();

        builder.withAdListener(new SimpleAdmobAdListener(source) {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);

                if (callBack != null) {
                    callBack.AdFailed("admob has Failed, errorCode: " + errorCode);
                }
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();

                // With reload on, each impression starts a fresh load of the same unit with no
                // callback; when it arrives it replaces the map entry, so the next
                // getAdmobNativeAd returns the new ad.
                if (reload) {
                    loadAdmobNativeAd(context, source, admob_ad_unit_id, null, reload);
                }
            }

        }).withNativeAdOptions(adOptions).build();

        // This path never sends a test-device request.
        loadAdMobAd(builder, false);
    }

    /**
     * Builds the request, optionally tagged with a test device, and starts the load; the result of
     * true only means the request was sent, since success or failure arrives later through the
     * builder's listeners.
     */
    public boolean loadAdMobAd(AdLoader.Builder builder, boolean isTestDevice) {
        AdRequest.Builder requestBuilder = new AdRequest.Builder();
        if (isTestDevice) {
            requestBuilder.addTestDevice("YOUR_TEST_DEVICE_ID");
        }
        final AdRequest adRequest = requestBuilder.build();
        final AdLoader adLoader = builder.build();
        adLoader.loadAd(adRequest);
        return true;
    }

    /**
     * get native ad from concurrent map
     */
    public NativeAd getAdmobNativeAd(String admob_ad_unit_id) {
        // When ads are switched off, null is returned even if an ad is still cached.
        if (TextUtils.isEmpty(admob_ad_unit_id) || !BuildConfig.SHOW_AD) {
            return null;
        }

        // The ad stays owned by the map; only releaseNativeAd destroys it and removes the entry.
        return (sAdmobNativeAdHashMap.containsKey(admob_ad_unit_id)
                && sAdmobNativeAdHashMap.get(admob_ad_unit_id) != null
                ? sAdmobNativeAdHashMap.get(admob_ad_unit_id) : null);

    }

    /**
     * load admob interstitial ad
     */
    public void getLoadAdmobInterstitialAd(Context context, final String source, final String admob_ad_unit_id,
                                           final boolean needReload, final AdLoadCallBack callBack) {
        // Same early exit as the native path: one AdFailed and no ad object is created.
        if (TextUtils.isEmpty(admob_ad_unit_id) || context == null || !BuildConfig.SHOW_AD) {
            LOG.d("preLoadInterstitialAd: " + admob_ad_unit_id);
            if (callBack != null) {
                callBack.AdFailed("context or admob_ad_unit_id is null");
            }

            return;
        }

        // While a cached ad is reloading, the call returns without any callback, so the caller
        // hears nothing from this request. A first load that has not finished yet is not in the
        // map, so this check does not see it.
        if (checkInterstitialLoading(admob_ad_unit_id)) {
            return;
        }

        // without a callback an already loaded ad is replaced by a new request
        if (checkInterstitialLoaded(admob_ad_unit_id) && callBack != null) {
            // The cached ad is handed back at once, and no AdStart follows.
            callBack.AdLoaded(sInterstitialAdConcurrentHashMap.get(admob_ad_unit_id));

            return;
        }

        // A new ad object on each call; until onAdLoaded puts it in the map, only its own listener
        // refers to it.
        final InterstitialAd interstitialAd = new InterstitialAd(context.getApplicationContext());
        interstitialAd.setAdUnitId(admob_ad_unit_id);
        interstitialAd.setAdListener(new SimpleAdmobAdListener(source) {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                if (callBack != null) {
                    callBack.AdFailed("errorCode: " + errorCode);
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (sInterstitialAdConcurrentHashMap != null) {
                    // Overwrites any interstitial already stored for this id.
                    sInterstitialAdConcurrentHashMap.put(admob_ad_unit_id, interstitialAd);
                }

                if (callBack != null) {
                    callBack.AdLoaded(interstitialAd);
                }
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                if (callBack != null) {
                    callBack.AdClosed();
                }

                // This reloads the object stored for this id, which is this one unless a later
                // call replaced it, so this listener and its callBack also receive the next load's
                // events.
                if (needReload) {
                    requestNewInterstitial(admob_ad_unit_id);
                }
            }

        });

        if (interstitialAd.isLoading() || interstitialAd.isLoaded()) {
            if (callBack != null) {
                callBack.AdFailed("InterstitialAd is not init");
            }

            return;
        }

        // AdStart fires right after the request is sent, before any result.
        interstitialAd.loadAd(new AdRequest.Builder().build());
        if (callBack != null) {
            callBack.AdStart();
        }
        Log.d("mInterstitialAd", "mInterstitialAd init");
    }

    /**
     * show interstitial ad
     */
    public boolean showAdmobInterstitialAd(String admob_ad_unit_id) {
        if (TextUtils.isEmpty(admob_ad_unit_id) || !BuildConfig.SHOW_AD) {
            return false;
        }

        // show() is reached only for a cached, loaded ad; otherwise false lets the caller carry on
        // without an ad.
        if (checkInterstitialLoaded(admob_ad_unit_id)) {
            sInterstitialAdConcurrentHashMap.get(admob_ad_unit_id).show();
            return true;
        }
        return false;
    }

    /**
     * check interstitial is loaded
     */
    public boolean checkInterstitialLoaded(String admob_ad_unit_id) {
        // An empty id, a missing entry or an ad that has not finished loading all give false.
        return !TextUtils.isEmpty(admob_ad_unit_id)
                && sInterstitialAdConcurrentHashMap.containsKey(admob_ad_unit_id)
                && sInterstitialAdConcurrentHashMap.get(admob_ad_unit_id) != null
                && sInterstitialAdConcurrentHashMap.get(admob_ad_unit_id).isLoaded();
    }

    /**
     * check interstitial is loading
     */
    private boolean checkInterstitialLoading(String admob_ad_unit_id) {
        // True only for a cached ad that is loading again, which in this class happens through
        // requestNewInterstitial.
        return !TextUtils.isEmpty(admob_ad_unit_id)
                && sInterstitialAdConcurrentHashMap.containsKey(admob_ad_unit_id)
                && sInterstitialAdConcurrentHashMap.get(admob_ad_unit_id) != null
                && sInterstitialAdConcurrentHashMap.get(admob_ad_unit_id).isLoading();
    }

    /**
     * request Admob Interstitial Ad
     */
    public static void requestNewInterstitial(String admob_ad_unit_id) {
        // Static so listeners can call it without the instance. It reloads only an entry that is
        // neither loaded nor loading, so a call during a load just logs failure; an id that never
        // loaded is not in the map and also takes the failure branch.
        if (sInterstitialAdConcurrentHashMap != null && sInterstitialAdConcurrentHashMap.containsKey(admob_ad_unit_id)
                && sInterstitialAdConcurrentHashMap.get(admob_ad_unit_id) != null
                && !sInterstitialAdConcurrentHashMap.get(admob_ad_unit_id).isLoaded()
                && !sInterstitialAdConcurrentHashMap.get(admob_ad_unit_id).isLoading()) {
            sInterstitialAdConcurrentHashMap.get(admob_ad_unit_id).loadAd(new AdRequest.Builder().build());
            LOG.d("request succcess");
        } else {
            LOG.d("request failed");
        }
    }

    /**
     * 释放Native Ad资源
     */
    public void releaseNativeAd(String admob_ad_unit_id) {
        // Nothing to release for an empty id or an id with no cached native ad.
        if (TextUtils.isEmpty(admob_ad_unit_id) || sAdmobNativeAdHashMap == null
                || !sAdmobNativeAdHashMap.containsKey(admob_ad_unit_id)
                || sAdmobNativeAdHashMap.get(admob_ad_unit_id) == null) {
            return;
        }

        NativeAd nativeAd = sAdmobNativeAdHashMap.get(admob_ad_unit_id);
        // Destroys the ad through the subtype the loader produced, then removes the entry so
        // getAdmobNativeAd stops returning a destroyed ad.
        if (nativeAd instanceof NativeAppInstallAd) {
            ((NativeAppInstallAd) nativeAd).destroy();
        } else {
            ((NativeContentAd) nativeAd).destroy();
        }

        sAdmobNativeAdHashMap.remove(admob_ad_unit_id);
    }

    /**
     * Inflates the layout for the ad's format, fills headline, icon or logo, call to action, body
     * and first image, registers those views and attaches the ad last. Returns null for any other
     * object type, or when anything throws; for example a layout without the title, action or body
     * view fails on setText and lands in the catch.
     */
    public View wrapAdView(Context context, Object ad) {
        NativeAdView adView = null;

        try {
            if (ad instanceof NativeAppInstallAd) {
                // Inflated without a parent, so the caller must attach the returned view itself.
                NativeAppInstallAdView appInstallAdView = (NativeAppInstallAdView) LayoutInflater.from(context)
                        .inflate(R.layout.splash_ad_admob_app_install_ad_view, null, false);
                adView = appInstallAdView;

                TextView title = appInstallAdView.findViewById(com.smartcross.app.R.id.nativeAdTitle);
                title.setText(((NativeAppInstallAd) ad).getHeadline());

                ImageView icon = appInstallAdView.findViewById(com.smartcross.app.R.id.nativeAdIcon);
                NativeAd.Image iconImage = ((NativeAppInstallAd) ad).getIcon();
                // The icon view and icon asset are optional, unlike title, action and body, which
                // are used without a null check.
                if (iconImage != null && icon != null) {
                    icon.setImageDrawable(iconImage.getDrawable());
                }

                TextView action = appInstallAdView.findViewById(com.smartcross.app.R.id.nativeAdCallToAction);
                action.setText(((NativeAppInstallAd) ad).getCallToAction());

                TextView body = appInstallAdView.findViewById(R.id.nativeAdBody);
                body.setText(((NativeAppInstallAd) ad).getBody());

                ImageView image = appInstallAdView.findViewById(R.id.nativeAdImg);
                if (((NativeAppInstallAd) ad).getImages() != null
                        && !((NativeAppInstallAd) ad).getImages().isEmpty() && image != null) {
                    image.setImageDrawable(((NativeAppInstallAd) ad).getImages().get(0).getDrawable());
                }

                // The call-to-action view is given the floating animation from AnimationUtils.
                AnimationUtils.registerFloatingViewAnimator(action, true);

                // Registering each child under its role tells the native ad view which views show
                // which asset, so clicks and impressions are tracked against them.
                appInstallAdView.setHeadlineView(title);
                appInstallAdView.setIconView(icon);
                appInstallAdView.setImageView(image);
                appInstallAdView.setCallToActionView(action);
                appInstallAdView.setBodyView(body);

                MediaView mediaView = appInstallAdView.findViewById(R.id.nativeAdMedia);
                // Video replaces the still image only when the layout has a MediaView and the ad
                // carries video; otherwise the image view stays visible, even if no image was set.
                if (mediaView != null && ((NativeAppInstallAd) ad).getVideoController().hasVideoContent()) {
                    mediaView.setVisibility(View.VISIBLE);
                    image.setVisibility(View.GONE);
                    appInstallAdView.setMediaView(mediaView);
                } else {
                    image.setVisibility(View.VISIBLE);
                }
                // setNativeAd comes after all asset views are registered.
                appInstallAdView.setNativeAd((NativeAppInstallAd) ad);
            } else if (ad instanceof NativeContentAd) {
                NativeContentAdView contentAdView = (NativeContentAdView) LayoutInflater.from(context)
                        .inflate(R.layout.splash_ad_admob_app_content_ad_view, null, false);
                adView = contentAdView;

                TextView title = contentAdView.findViewById(com.smartcross.app.R.id.nativeAdTitle);
                title.setText(((NativeContentAd) ad).getHeadline());

                ImageView icon = contentAdView.findViewById(com.smartcross.app.R.id.nativeAdIcon);
                // Content ads carry a logo rather than an app icon, so it is drawn in the same
                // icon view but registered with setLogoView.
                NativeAd.Image iconImage = ((NativeContentAd) ad).getLogo();
                if (iconImage != null && icon != null) {
                    icon.setImageDrawable(iconImage.getDrawable());
                }

                TextView action = contentAdView.findViewById(com.smartcross.app.R.id.nativeAdCallToAction);
                action.setText(((NativeContentAd) ad).getCallToAction());

                TextView body = contentAdView.findViewById(R.id.nativeAdBody);
                body.setText(((NativeContentAd) ad).getBody());

                ImageView image = contentAdView.findViewById(R.id.nativeAdImg);
                if (((NativeContentAd) ad).getImages() != null
                        && !((NativeContentAd) ad).getImages().isEmpty() && image != null) {
                    image.setImageDrawable(((NativeContentAd) ad).getImages().get(0).getDrawable());
                }

                AnimationUtils.registerFloatingViewAnimator(action, true);

                contentAdView.setHeadlineView(title);
                contentAdView.setLogoView(icon);
                contentAdView.setImageView(image);
                contentAdView.setCallToActionView(action);
                contentAdView.setBodyView(body);

                MediaView mediaView = contentAdView.findViewById(R.id.nativeAdMedia);
                if (mediaView != null && ((NativeContentAd) ad).getVideoController().hasVideoContent()) {
                    mediaView.setVisibility(View.VISIBLE);
                    image.setVisibility(View.GONE);
                    contentAdView.setMediaView(mediaView);
                } else {
                    image.setVisibility(View.VISIBLE);
                }
                // Attached last, as in the app-install branch.
                contentAdView.setNativeAd((NativeContentAd) ad);
            }
        } catch (Exception e) {
            e.printStackTrace();
            adView = null;
        }

        // Null unless one of the two branches completed without throwing.
        return adView;
    }

    /**
     * AdLoaded receives a NativeAppInstallAd, NativeContentAd or InterstitialAd typed as Object;
     * AdClosed and AdStart are fired only by the interstitial path.
     */
    public interface AdLoadCallBack {
        void AdLoaded(Object ad);

        void AdFailed(String error);

        void AdClosed();

        void AdStart();
    }


}
