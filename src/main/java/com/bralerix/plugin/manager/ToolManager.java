/*
 * Keeps one ongoing notification toolbar with Wi-Fi, mobile-data, boost, battery and theme
 * shortcuts, and shares with peer packages a single owner stored under
 * pref_key_cur_notification_tool_pkg in default preferences. A package posts the toolbar only
 * while it is that owner or no owner is set. A lazily created singleton registers battery and
 * Wi-Fi receivers and a preference listener. A change to a cached field calls
 * updateNotificationToolBar, which rebuilds the views, posts or cancels the notification, records
 * the owner and calls the base-class mergeInstalledListAndSync. setCurNotificationToolPkg reads
 * the semicolon-separated text that genSyncData writes, so the two must keep the same field order.
 */
package com.bralerix.plugin.manager;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import androidx.core.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.bluelinelabs.logansquare.LoganSquare;
import com.ikeyboard.theme.cute.galaxy.face.fruit.R;
import com.bralerix.plugin.AbsSyncWithPeerHelper;
import com.bralerix.plugin.BuildConfig;
import com.bralerix.plugin.activity.SplashActivity;
import com.bralerix.plugin.cleaner.BatteryResultActivity;
import com.bralerix.plugin.cleaner.BoostResultActivity;
import com.bralerix.plugin.tools.ToolService;
import com.bralerix.plugin.utils.PackagesInstalled;
import com.bralerix.plugin.utils.ThemePackagesUtil;
import com.bralerix.plugin.utils.WifiUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Random;

public class ToolManager extends AbsSyncWithPeerHelper implements SharedPreferences.OnSharedPreferenceChangeListener {
    private NotificationManager mNotificationManager;
    /**
     * Starts at 100, so the toolbar shows a full battery until the first battery broadcast
     * arrives.
     */
    private int mCurBatteryPercentage = 100;
    /**
     * Stays false until the Wi-Fi receiver or an external caller passes a state to updateWifi.
     */
    private boolean mIsWifiOn;
    private boolean mIsMobileDataOn;
    /**
     * -1 means no level has been chosen yet; updateNotificationToolBar then picks one in 30..80 on
     * its first build.
     */
    private int mBoostLevel = -1;
    /**
     * Static, so ensureChannel creates the channel at most once per process on API 26 and above.
     */
    private static NotificationChannel mChannel;
    private static ToolManager sInstance;

    /**
     * Turns level and scale into a whole percentage and redraws only when that percentage changes,
     * because the broadcast can repeat with the same level.
     */
    private final BroadcastReceiver mBatteryChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int cur = intent.getIntExtra("level", -1);
            int total = intent.getIntExtra("scale", -1);
            int previousPercentage = mCurBatteryPercentage;
            // Float division, then truncation: level 37 of scale 50 gives 74.0, so 74; level 1 of
            // scale 3 gives 33.33, so 33.
            mCurBatteryPercentage = (int) ((100.0f * cur) / total);
            if (previousPercentage != mCurBatteryPercentage) {
                updateNotificationToolBar(App.getContext());
            }
        }
    };


    /**
     * Checks the action a second time and reads the current state through WifiUtils instead of the
     * intent extras; updateWifi ignores values that have not changed.
     */
    private BroadcastReceiver mWifiStateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                updateWifi(WifiUtils.isWifiEnabled(context));
            }
        }
    };

    /**
     * Private, so only getInstance builds it. Mobile data is read once here and later changes only
     * through updateMobileData. The listener goes on the same NEW_SHARED_PREFERENCES file that
     * genSyncData and updateNotificationToolBar read the show flag from.
     */
    private ToolManager() {
        Context context = App.getContext();
        context.registerReceiver(mBatteryChangeReceiver, new IntentFilter(
                Intent.ACTION_BATTERY_CHANGED));
        context.registerReceiver(mWifiStateChangeReceiver, new IntentFilter(
                WifiManager.WIFI_STATE_CHANGED_ACTION));
        mIsMobileDataOn = isMobileDataOn();

        SharedPreferences prefs = context
                .getSharedPreferences(
                        "NEW_SHARED_PREFERENCES",
                        Context.MODE_PRIVATE);
        if (prefs != null) {
            prefs.registerOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the show flag matters here. It calls the base-class sync first and then redraws,
        // which either posts or cancels the toolbar. Writes to this key from
        // setCurNotificationToolPkg also reach this listener once the singleton exists.
        if ("pref_key_show_notification_tool_show".equals(key)) {
            mergeInstalledListAndSync(App.getContext());
            updateNotificationToolBar(App.getContext());
        }
    }

    /**
     * Synchronized so that two threads cannot each build an instance and register the receivers
     * twice; the first call needs App.getContext to be non-null.
     */
    public static synchronized ToolManager getInstance() {
        if (sInstance == null) {
            sInstance = new ToolManager();
        }
        return sInstance;
    }

    /**
     * Redraws only on a real change, so repeated reports of the same state cost nothing.
     */
    public void updateMobileData(boolean on) {
        if (mIsMobileDataOn != on) {
            mIsMobileDataOn = on;
            updateNotificationToolBar(App.getContext());
        }
    }

    public void updateWifi(boolean on) {
        if (mIsWifiOn != on) {
            mIsWifiOn = on;
            updateNotificationToolBar(App.getContext());
        }
    }

    /**
     * Draws 0..99 and clamps it into 30..80: 12 becomes 30, 95 becomes 80, and 55 stays 55. It
     * always redraws, even when the clamped value is the same as before.
     */
    public void updateBoost() {
        Random random = new Random(System.currentTimeMillis());
        mBoostLevel = random.nextInt(100);
        if (mBoostLevel < 30) {
            mBoostLevel = 30;
        }
        if (mBoostLevel > 80) {
            mBoostLevel = 80;
        }
        updateNotificationToolBar(App.getContext());
    }

    /**
     * Any failure while looking up or invoking the method leaves the result false.
     */
    private boolean isMobileDataOn() {
        ConnectivityManager manager = (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean enabled = false;
        try {
            // getMobileDataEnabled is a hidden API, so it is called via reflection
            Method method = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true);
            enabled = (boolean) method.invoke(manager);
        } catch (Exception e) {
        }
        return enabled;
    }

    public static boolean isMyNotificationTool(Context context) {
        // True only when the stored owner equals this package name; an empty owner gives false.
        return TextUtils.equals(getCurNotificationToolPkg(), context.getPackageName());
    }

    private static boolean hasNotificationTool(Context context) {
        // True when any owner is stored, whatever package it is; the context argument is not used.
        return !TextUtils.equals(getCurNotificationToolPkg(), "");
    }

    @Override
    protected boolean isFeatureEnabled() {
        // The base class uses this build flag as the feature switch.
        return BuildConfig.SHOW_NOTIFICATION;
    }

    @Override
    protected PackagesInstalled getInstalledPkgs(Context context) {
        return ThemePackagesUtil.getNotificationToolEnabledPackages(context);
    }

    @Override
    protected void saveInstalledPkgs(Context context, PackagesInstalled pi) {
        ThemePackagesUtil.saveNotificationToolEnabledTheme(context, pi);
    }

    @Override
    protected String getControlPkg(Context context) {
        return getCurNotificationToolPkg();
    }

    @Override
    protected int getSyncType() {
        // Fixed type value handed to the base class to tag this sync.
        return 101;
    }

    @Override
    public String genSyncData(Context context, String mergedPkg, String mergedPkgActivated) {
        SharedPreferences prefs = context
                .getSharedPreferences(
                        "NEW_SHARED_PREFERENCES",
                        Context.MODE_PRIVATE);
        boolean showToolChecked = prefs != null && prefs.getBoolean(
                "pref_key_show_notification_tool_show",
                true);
        String syncData = "";
        if (!TextUtils.isEmpty(mergedPkg)) {
            syncData = syncData + mergedPkg;
        }
        syncData = syncData + ";";
        syncData = syncData + Boolean.toString(showToolChecked) + ";";
        if (!TextUtils.isEmpty(mergedPkgActivated)) {
            syncData = syncData + mergedPkgActivated;
        }
        return syncData;
    }

    /**
     * Returns "" when there is no context or no stored owner, and callers treat "" as no owner.
     */
    public static String getCurNotificationToolPkg() {
        Context context = App.getContext();
        if (context == null) {
            return "";
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs == null ? "" : prefs.getString("pref_key_cur_notification_tool_pkg", "");
    }

    /**
     * Applies data from a peer. It puts the owner on an editor that is not yet committed, applies
     * the show flag at once, saves the activated list, may claim ownership, commits the owner, and
     * redraws when the flag is true. Empty input leaves the flag false and the owner "".
     */
    public static void setCurNotificationToolPkg(String decodedData) {
        Context context = App.getContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs == null ? null : prefs.edit();

        SharedPreferences toolPrefs = context.getSharedPreferences(
                "NEW_SHARED_PREFERENCES",
                Context.MODE_PRIVATE);

        String mergedPkg = "";
        boolean showToolChecked = false;
        String activatedListStr = "";
        if (!TextUtils.isEmpty(decodedData)) {
            try {
                // String.split drops trailing empty parts, so "a.b;true;" yields two elements.
                // dataList[2] then throws, the catch keeps activatedListStr as "", and the first
                // two fields stay assigned.
                String[] dataList = decodedData.split(";");
                mergedPkg = dataList[0];
                showToolChecked = Boolean.valueOf(dataList[1]);
                activatedListStr = dataList[2];
            } catch (Exception e) {
            }
        }

        if (editor != null) {
            editor.putString("pref_key_cur_notification_tool_pkg", mergedPkg);
        }
        // Applied right away to a different file from the owner editor, so the preference listener
        // can run before the owner is committed.
        toolPrefs.edit().putBoolean("pref_key_show_notification_tool_show", showToolChecked).apply();
        try {
            // A failure inside parse or save is ignored, and the previously stored list stays as
            // it was.
            PackagesInstalled installedList = LoganSquare.parse(activatedListStr, PackagesInstalled.class);
            ThemePackagesUtil.saveNotificationToolEnabledTheme(context, installedList);
        } catch (Exception e) {
        }

        // If the peer named no owner but this package is in the activated list, this package
        // claims ownership and re-syncs. This put runs after the one above on the same editor, so
        // it wins, and it is applied before the sync so the peers get the new owner.
        if (TextUtils.isEmpty(mergedPkg) && ThemePackagesUtil.isActivatedNotificationToolEnabledTheme(context, context.getPackageName())) {
            if (editor != null) {
                editor.putString("pref_key_cur_notification_tool_pkg", context.getPackageName());
                editor.apply();
            }
            getInstance().mergeInstalledListAndSync(context);
        }
        // Commits the owner taken from the peer data when the claim branch above did not already
        // apply it.
        if (editor != null) {
            editor.apply();
        }

        if (showToolChecked) {
            getInstance().updateNotificationToolBar(context);
        }
    }

    /**
     * Draws the toolbar when the show flag is on and this package may use it. Otherwise it cancels
     * notifications. It then records the owner and re-syncs only when this package may use the
     * toolbar.
     */
    public void updateNotificationToolBar(Context context) {
        if (BuildConfig.SHOW_NOTIFICATION && context != null) {
            SharedPreferences prefs = context
                    .getSharedPreferences(
                            "NEW_SHARED_PREFERENCES",
                            Context.MODE_PRIVATE);
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            boolean showToolChecked = prefs != null && prefs.getBoolean(
                    "pref_key_show_notification_tool_show",
                    true);
            boolean curUsedNotificationTool = hasNotificationTool(context);
            boolean isMy = isMyNotificationTool(context);
            // No owner, or this package as owner, allows use. Any other owner blocks it: the
            // notification is cancelled and nothing is written or synced.
            boolean canUseNotificationTool = (curUsedNotificationTool ? isMy : true);
            String curPkg = "";
            // The flag defaults to true when absent, so the toolbar is shown until a user or peer
            // turns it off.
            if (showToolChecked && canUseNotificationTool) {
                ensureChannel(context);
                try {
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.resident_notification_layout);

                    int wifiIcon = mIsWifiOn ? R.drawable.ic_wifi_selected : R.drawable.ic_wifi;
                    // Each button carries the opposite of the current state, so tapping it toggles
                    // Wi-Fi or mobile data.
                    ToolService.ACTION wifiAction = mIsWifiOn ? ToolService.ACTION.WIFI_OFF : ToolService.ACTION.WIFI_ON;
                    setClickPendingServiceIntent(context, remoteViews, R.id.notification_wifi_container, R.id.notification_wifi_image, wifiIcon, ToolService.class, wifiAction);

                    int mobileDataIcon = mIsMobileDataOn ? R.drawable.ic_mobile_data_selected : R.drawable.ic_mobile_data;
                    ToolService.ACTION mobileDataAction = mIsMobileDataOn ? ToolService.ACTION.MOBILE_DATA_OFF : ToolService.ACTION.MOBILE_DATA_ON;
                    setClickPendingServiceIntent(context, remoteViews, R.id.notification_mobile_data_container, R.id.notification_mobile_data_image, mobileDataIcon, ToolService.class, mobileDataAction);

                    Random random = new Random(System.currentTimeMillis());
                    // Same 30..80 clamp as updateBoost, applied only when updateBoost has not yet
                    // set a level.
                    if (mBoostLevel == -1) {
                        mBoostLevel = random.nextInt(100);
                        if (mBoostLevel < 30) {
                            mBoostLevel = 30;
                        }
                        if (mBoostLevel > 80) {
                            mBoostLevel = 80;
                        }
                    }
                    Intent boostIntent = BoostResultActivity.getLaunchIntent(context);
                    PendingIntent boostPendingIntent = getPendingActivityIntent(context, boostIntent);
                    // Exactly one bar shows the level. At 65 the yellow bar holds 65 and the green
                    // bar 0; at 40 or at exactly 50 the green bar holds it.
                    remoteViews.setProgressBar(R.id.notification_boost_image_pb_yellow, 100, mBoostLevel > 50 ? mBoostLevel : 0, false);
                    remoteViews.setProgressBar(R.id.notification_boost_image_pb_green, 100, mBoostLevel <= 50 ? mBoostLevel : 0, false);
                    setClickPendingIntent(remoteViews, R.id.notification_boost_container, R.id.notification_boost_image, R.drawable.ic_boost, boostPendingIntent);

                    int percentage = mCurBatteryPercentage;

                    String batteryStr = context.getResources().getString(R.string.notification_bar_battery, percentage);
                    Intent batteryIntent = BatteryResultActivity.getLaunchIntent(context);
                    PendingIntent batteryPendingIntent = getPendingActivityIntent(context, batteryIntent);
                    remoteViews.setTextViewText(R.id.notification_battery_text, batteryStr);
                    remoteViews.setProgressBar(R.id.notification_battery_pb, 100, percentage, false);
                    setClickPendingIntent(remoteViews, R.id.notification_battery_container, R.id.notification_battery_image, R.drawable.ic_battery, batteryPendingIntent);

                    Intent themeIntent = new Intent(context, SplashActivity.class);
                    PendingIntent themePendingIntent = getPendingActivityIntent(context, themeIntent);
                    setClickPendingIntent(remoteViews, R.id.notification_theme_container, R.id.notification_theme_image, R.drawable.ic_theme, themePendingIntent);

                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                    builder.setPriority(NotificationCompat.PRIORITY_MAX)
                            .setSmallIcon(R.drawable.ic_status_icon)
                            .setContentTitle("")
                            .setContentText("")
                            .setContent(remoteViews);
                    // ensureChannel ran just above under the same version check, so mChannel is
                    // set here.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        builder.setChannelId(mChannel.getId());
                    }
                    if (mNotificationManager == null) {
                        mNotificationManager = (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    }
                    Notification notification = builder.build();
                    // Assignment replaces every flag the builder set, leaving only ongoing, so the
                    // user cannot swipe the toolbar away.
                    notification.flags = Notification.FLAG_ONGOING_EVENT;
                    // A fixed id of 0 makes each post replace the previous toolbar.
                    mNotificationManager.notify(0, notification);
                    // Set only after a successful post. If anything above throws, curPkg stays ""
                    // and the write below clears ownership.
                    curPkg = context.getPackageName();
                } catch (Exception e) {
                }
            } else {
                if (mNotificationManager == null) {
                    mNotificationManager = (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                }
                if (mNotificationManager != null) {
                    // cancelAll removes every notification this app has posted, not only id 0.
                    mNotificationManager.cancelAll();
                }
                if (pref != null) {
                    // Keeps the stored owner as it is, so hiding the toolbar does not hand
                    // ownership to anyone else.
                    curPkg = pref.getString("pref_key_cur_notification_tool_pkg", "");
                }
            }

            // Runs when there is no owner or this package is the owner. It stores curPkg, which is
            // this package after a post or otherwise the previous owner, possibly "".
            if (canUseNotificationTool) {
                if (pref != null) {
                    pref.edit().putString("pref_key_cur_notification_tool_pkg", curPkg).apply();
                }

                PackagesInstalled pi = ThemePackagesUtil.getNotificationToolEnabledPackages(context);
                if (pi == null || pi.packages == null) {
                    pi = new PackagesInstalled();
                    pi.packages = new ArrayList<>();
                }
                // Adds the owner, if any, without duplicates and saves only when the list actually
                // changed.
                if (!TextUtils.isEmpty(curPkg) && !pi.packages.contains(curPkg)) {
                    pi.packages.add(curPkg);
                    ThemePackagesUtil.saveNotificationToolEnabledTheme(context, pi);
                }
                // Runs after every allowed redraw, even when neither the owner nor the list
                // changed.
                mergeInstalledListAndSync(context);
            }
        }
    }

    /**
     * Returns null below API 26, so callers must not use the result there.
     */
    @TargetApi(26)
    private static NotificationChannel createNotificationChannel(Context context, String channelId,
                                                                 String channelName, String channelDescription, int channelImportance) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, channelImportance);
            channel.setDescription(channelDescription);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
            return channel;
        }
        return null;
    }

    /**
     * The id "ToolManager" and high importance are fixed the first time, and later calls do
     * nothing once mChannel is set.
     */
    private static void ensureChannel(Context context) {
        if (context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (mChannel == null) {
                String channelId = "ToolManager";
                int channelImportance = NotificationManager.IMPORTANCE_HIGH;
                mChannel = createNotificationChannel(context, channelId, "Notification", "", channelImportance);
            }
        }
    }

    /**
     * An explicit intent aimed at one class, so only that component receives it.
     */
    private Intent getPendingIntentBasic(Context context, Class<?> host) {
        Intent intent = new Intent();
        intent.setClass(context, host);
        return intent;
    }

    private void setClickPendingServiceIntent(Context context,
                                              RemoteViews views, int containerViewId, int imageViewId, int imgId, Class<?> host, ToolService.ACTION action) {
        Intent intent = getPendingIntentBasic(context, host);
        // The enum constant's name becomes the intent action, for example "WIFI_OFF".
        intent.setAction(action.name());
        setClickPendingIntent(views, containerViewId, imageViewId, imgId, getPendingServiceIntent(context, intent));
    }

    /**
     * The request code is the current time cut to 32 bits, so calls in different milliseconds
     * produce different codes. FLAG_UPDATE_CURRENT refreshes a matching existing PendingIntent,
     * and FLAG_IMMUTABLE stops the receiver from altering the intent.
     */
    private PendingIntent getPendingActivityIntent(Context context, Intent intent) {
        return PendingIntent.getActivity(context,
                (int) System.currentTimeMillis(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Same request-code and flag scheme as the activity version, but the intent starts a service.
     */
    private PendingIntent getPendingServiceIntent(Context context, Intent intent) {
        return PendingIntent.getService(context,
                (int) System.currentTimeMillis(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * The click goes on the container, so the whole area around the icon responds to a tap.
     */
    private void setClickPendingIntent(RemoteViews views, int containerViewId, int imageViewId, int imgId, PendingIntent pendingIntent) {
        views.setImageViewResource(imageViewId, imgId);
        views.setOnClickPendingIntent(containerViewId, pendingIntent);
    }
}
