// Stand-in for the Google Mobile Ads SDK (old native-formats API), which is not rebuilt here: a plain local ad service, see StandInAdService.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A full-screen ad that shows nothing: show() only reports opened, then closed.
 */
public final class InterstitialAd {
    private String mAdUnitId;
    private AdListener mAdListener;
    private boolean mLoading;
    private boolean mLoaded;

    /**
     * The context is unused, as nothing is drawn.
     */
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public boolean isLoading() {
        return mLoading;
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void loadAd(AdRequest request) {
        mLoading = true;
        StandInAdService.post(new Runnable() {
            @Override
            public void run() {
                mLoading = false;
                if (StandInAdService.isNoFill(mAdUnitId)) {
                    mAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                } else {
                    mLoaded = true;
                    mAdListener.onAdLoaded();
                }
            }
        });
    }

    /**
     * Does nothing unless loaded. An ad shows once.
     */
    public void show() {
        if (!mLoaded) {
            return;
        }
        mLoaded = false;
        StandInAdService.post(new Runnable() {
            @Override
            public void run() {
                mAdListener.onAdOpened();
            }
        });
        // Closed follows at once, where the SDK waits for the user to dismiss the ad.
        StandInAdService.post(new Runnable() {
            @Override
            public void run() {
                mAdListener.onAdClosed();
            }
        });
    }
}
