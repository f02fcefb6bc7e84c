package com.bralerix.plugin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.common.track.Tracker;

/**
 * Tracks the install referrer that Google Play sends once the app is installed.
 */
public class PlayCampaignReceiver extends BroadcastReceiver {

    /**
     * Nothing to register at run time: the referrer comes before the app first runs, so the
     * receiver is declared in the manifest.
     */
    public static void register(Context context) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored. If the referrer extra is missing, getStringExtra gives null,
        // and that null is what gets tracked.
        if ("com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) {
            Tracker.onEvent(context, "install_referrer", intent.getStringExtra("referrer"));
        }
    }
}
