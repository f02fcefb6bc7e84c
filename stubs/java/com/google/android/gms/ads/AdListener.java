// Stand-in for the Google Mobile Ads SDK (old native-formats API), which is not rebuilt here: a plain local ad service, see StandInAdService.
package com.google.android.gms.ads;

/**
 * An ad's events. Every method is empty.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }

    public void onAdImpression() {
    }
}
