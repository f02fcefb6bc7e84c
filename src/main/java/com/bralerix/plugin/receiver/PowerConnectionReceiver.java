package com.bralerix.plugin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.bralerix.plugin.BuildConfig;
import com.bralerix.plugin.cleaner.GuideWindow;
import com.bralerix.plugin.cleaner.GuideWindowManager;

import net.afpro.lockerbase.utils.SharedPreferencesUtils;

/**
 * Brings up the battery guide window when the charger is unplugged, the battery runs low or
 * charging completes. Registered at run time only: these broadcasts skip manifest receivers.
 */
public class PowerConnectionReceiver extends BroadcastReceiver {

    /**
     * The sticky broadcast sent on registering still sets this. So a battery that is already full
     * then only counts after it leaves full and comes back.
     */
    private int mLastStatus = BatteryManager.BATTERY_STATUS_UNKNOWN;

    public static void register(Context context) {
        // When the build flag is off, nothing is registered, so none of these windows ever show.
        if (!BuildConfig.SHOW_BATTERY_AD) {
            return;
        }
        IntentFilter filter = new IntentFilter(Intent.ACTION_POWER_DISCONNECTED);
        filter.addAction(Intent.ACTION_BATTERY_LOW);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        context.registerReceiver(new PowerConnectionReceiver(), filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        int type;
        if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
            // GuideWindow shows the power-disconnected text for this type.
            type = GuideWindow.TYPE_BATTERY_CHARGING;
        } else if (Intent.ACTION_BATTERY_LOW.equals(action)) {
            type = GuideWindow.TYPE_BATTERY_LOW;
        } else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
            // Battery changes arrive often: only the change into "full" counts, and not the
            // sticky state delivered on registering.
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
            boolean becameFull = status == BatteryManager.BATTERY_STATUS_FULL
                    && mLastStatus != BatteryManager.BATTERY_STATUS_FULL && !isInitialStickyBroadcast();
            // Updated before the return below, so every reading moves the last status on, wanted
            // or not.
            mLastStatus = status;
            if (!becameFull) {
                return;
            }
            type = GuideWindow.TYPE_BATTERY_FULL;
        } else {
            return;
        }
        // BatteryOptimizeActivity keeps this true while it is showing.
        if (SharedPreferencesUtils.getBoolean(context, "pref_battery_activtity_show", false)) {
            return;
        }
        // Shown with the application context, not the receiver's own.
        GuideWindowManager.getInstance().showView(context.getApplicationContext(), type);
    }
}
