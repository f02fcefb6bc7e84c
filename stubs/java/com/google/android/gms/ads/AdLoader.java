// Stand-in for the Google Mobile Ads SDK (old native-formats API), which is not rebuilt here: a plain local ad service, see StandInAdService.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

/**
 * Loads one native ad per request. With both format listeners set, fills alternate between an
 * app-install ad and a content ad.
 */
public final class AdLoader {
    /**
     * Static, so the alternation in loadAd runs across every loader in the process, where the SDK
     * gets the format from the served ad.
     */
    private static int sFillCount;

    private final Builder mBuilder;

    private AdLoader(Builder builder) {
        mBuilder = builder;
    }

    public void loadAd(AdRequest request) {
        StandInAdService.post(new Runnable() {
            @Override
            public void run() {
                if (StandInAdService.isNoFill(mBuilder.mAdUnitId)) {
                    mBuilder.mAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                } else if (mBuilder.mContentListener == null
                        || (mBuilder.mAppInstallListener != null && sFillCount++ % 2 == 0)) {
                    mBuilder.mAppInstallListener.onAppInstallAdLoaded(
                            new NativeAppInstallAd(mBuilder.mContext, mBuilder.mAdListener));
                } else {
                    mBuilder.mContentListener.onContentAdLoaded(
                            new NativeContentAd(mBuilder.mContext, mBuilder.mAdListener));
                }
            }
        });
    }

    public static class Builder {
        private final Context mContext;
        private final String mAdUnitId;
        private NativeAppInstallAd.OnAppInstallAdLoadedListener mAppInstallListener;
        private NativeContentAd.OnContentAdLoadedListener mContentListener;
        private AdListener mAdListener;

        public Builder(Context context, String adUnitId) {
            mContext = context;
            mAdUnitId = adUnitId;
        }

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            mAppInstallListener = listener;
            return this;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            mContentListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            mAdListener = listener;
            return this;
        }

        /**
         * Drops the options, where the SDK applies them to the request.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
