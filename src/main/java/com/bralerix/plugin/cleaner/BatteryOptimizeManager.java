/*
 * Holds one process-wide list of listeners and passes each of the four show and hide events of the
 * battery optimize screen and its ad to every registered listener, synchronously on the calling
 * thread.
 */
package com.bralerix.plugin.cleaner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its listeners when the battery optimize screen and its interstitial show and hide.
 */
public class BatteryOptimizeManager {

    public enum Status {
        OPTIMIZE_ACTIVITY_SHOW,
        OPTIMIZE_ACTIVITY_HIDE,
        OPTIMIZE_AD_SHOW,
        OPTIMIZE_AD_HIDE
    }

    public interface StatusListener {
        void onStatusChanged(Status status);
    }

    private static BatteryOptimizeManager sInstance;

    /**
     * A copy-on-write list lets a listener register or unregister during a notification without a
     * ConcurrentModificationException; the loop sees the list as it was when it began.
     */
    private final List<StatusListener> mListeners = new CopyOnWriteArrayList<>();

    public static synchronized BatteryOptimizeManager getInstance() {
        if (sInstance == null) {
            sInstance = new BatteryOptimizeManager();
        }
        return sInstance;
    }

    /**
     * Duplicates are kept: a listener added twice is called twice per event, and one unregister
     * removes one copy.
     */
    public void registerListener(StatusListener listener) {
        mListeners.add(listener);
    }

    public void unregisterListener(StatusListener listener) {
        mListeners.remove(listener);
    }

    public void notifyOptimizeActivityShow() {
        notifyStatus(Status.OPTIMIZE_ACTIVITY_SHOW);
    }

    public void notifyOptimizeActivityHide() {
        notifyStatus(Status.OPTIMIZE_ACTIVITY_HIDE);
    }

    public void notifyOptimizeAdShow() {
        notifyStatus(Status.OPTIMIZE_AD_SHOW);
    }

    public void notifyOptimizeAdHide() {
        notifyStatus(Status.OPTIMIZE_AD_HIDE);
    }

    private void notifyStatus(Status status) {
        for (StatusListener listener : mListeners) {
            listener.onStatusChanged(status);
        }
    }
}
