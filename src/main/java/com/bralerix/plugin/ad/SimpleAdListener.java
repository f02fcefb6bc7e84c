package com.bralerix.plugin.ad;

/**
 * An ad's events. Every method is empty, so a caller overrides only what it needs.
 */
public class SimpleAdListener {
    /**
     * AdManager reports an interstitial's load start with false.
     */
    public void onAdStartLoad(boolean isPreLoad) {
    }

    public void onAdLoaded() {
    }

    public void onAdLoadFailed() {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }
}
