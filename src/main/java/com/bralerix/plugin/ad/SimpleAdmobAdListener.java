package com.bralerix.plugin.ad;

import com.common.track.Tracker;
import com.google.android.gms.ads.AdListener;
import com.bralerix.plugin.manager.App;

/**
 * Tracks each ad event of one placement as the event (source, event name). Subclasses call super
 * and add their own handling.
 */
public class SimpleAdmobAdListener extends AdListener {
    private final String mSource;

    /**
     * AdManager passes the AdUnit's name, so events group by placement.
     */
    public SimpleAdmobAdListener(String source) {
        mSource = source;
    }

    @Override
    public void onAdLoaded() {
        track("ad_loaded");
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // The code goes into the event name, e.g. error 3 is tracked as "ad_failed_to_load_3".
        track("ad_failed_to_load_" + errorCode);
    }

    @Override
    public void onAdImpression() {
        track("ad_impression");
    }

    @Override
    public void onAdOpened() {
        track("ad_opened");
    }

    @Override
    public void onAdLeftApplication() {
        track("ad_left_application");
    }

    @Override
    public void onAdClosed() {
        track("ad_closed");
    }

    private void track(String event) {
        // The application context is used because the listener holds no context of its own.
        Tracker.onEvent(App.getContext(), mSource, event);
    }
}
