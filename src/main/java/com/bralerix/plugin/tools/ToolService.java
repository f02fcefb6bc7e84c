package com.bralerix.plugin.tools;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.bralerix.plugin.manager.ToolManager;
import com.bralerix.plugin.utils.WifiUtils;

/**
 * Runs the notification tool bar's wifi and mobile data buttons, then tells ToolManager the new
 * state so the bar redraws.
 */
public class ToolService extends Service {

    /**
     * Sent as the intent action, by name.
     */
    public enum ACTION {
        WIFI_ON, WIFI_OFF, MOBILE_DATA_ON, MOBILE_DATA_OFF
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or an unknown action does nothing but stop the service.
        String action = intent == null ? null : intent.getAction();
        if (ACTION.WIFI_ON.name().equals(action) || ACTION.WIFI_OFF.name().equals(action)) {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Apps that target Android 10 and later may not switch wifi: the call returns false and
            // the wifi setting opens instead.
            if (!wifiManager.setWifiEnabled(ACTION.WIFI_ON.name().equals(action))) {
                // From Android 10 a settings panel opens over the current app; older versions open
                // the full wifi settings.
                openSetting(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? Settings.Panel.ACTION_WIFI : Settings.ACTION_WIFI_SETTINGS);
            }
            // Reads the real state after the attempt, so the bar is right whether the switch
            // worked or settings opened.
            ToolManager.getInstance().updateWifi(WifiUtils.isWifiEnabled(this));
        } else if (ACTION.MOBILE_DATA_ON.name().equals(action) || ACTION.MOBILE_DATA_OFF.name().equals(action)) {
            // No app may switch mobile data, so its setting opens; the bar shows the state read now.
            openSetting(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? Settings.Panel.ACTION_INTERNET_CONNECTIVITY : Settings.ACTION_DATA_ROAMING_SETTINGS);
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // isDataEnabled exists from API 26; older versions fall back to whether data is
            // connected right now.
            ToolManager.getInstance().updateMobileData(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? telephonyManager.isDataEnabled()
                    : telephonyManager.getDataState() == TelephonyManager.DATA_CONNECTED);
        }
        // stopSelf(startId) stops the service only if no newer start arrived in the meantime.
        stopSelf(startId);
        // Each command is one-shot, so a killed service is not restarted.
        return START_NOT_STICKY;
    }

    private void openSetting(String action) {
        // A service has no task of its own, so NEW_TASK is required to start an activity.
        startActivity(new Intent(action).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
