/*
 * Application subclass that sets up the process when the app starts. Logging is switched off, a
 * shared worker thread is created, and event tracking, push handling, keyboard state, ads and the
 * broadcast receivers are initialised. It also hooks activity lifecycle callbacks and copies
 * build-time theme flags into ThemeContext. Static state (the instance and one lazily created
 * worker thread with its handler) is shared by the whole process, so getContext() returns null
 * until onCreate has run.
 */
package com.bralerix.plugin.manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import androidx.multidex.MultiDexApplication;

import com.bumptech.glide.Glide;
import com.common.track.Tracker;
import com.common.util.LOG;
import com.common.util.PackageUtils;
import com.ikeyboard.theme.cute.galaxy.face.fruit.R;
import com.kikatech.theme.ImeStateManager;
import com.kikatech.theme.core.config.ThemeContext;
import com.bralerix.plugin.BuildConfig;
import com.bralerix.plugin.keeplive.GuardService;
import com.bralerix.plugin.receiver.BootReceiver;
import com.bralerix.plugin.receiver.PackageInstallReceiver;
import com.bralerix.plugin.receiver.PlayCampaignReceiver;
import com.bralerix.plugin.receiver.PowerConnectionReceiver;
import com.bralerix.plugin.themestore.ShortcutPushInterceptor;
import com.smartcross.app.SmartCross;

public class App extends MultiDexApplication {
    private static App mInstance;
    private static HandlerThread mHandlerThread;
    private static Handler mWorkerHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before any later step so that the static getContext(), used by the lifecycle
        // callback, returns this instance from here on.
        mInstance = this;
        new LOG.Builder().setLogSwitch(false);

        // Creates the worker thread up front; trackIMEInstall below posts its preference write to
        // it.
        getWorkerHandler();

        // 打点
        Tracker.init(this, "YOUR_TRACKER_APP_ID", "YOUR_TRACKER_SECRET");

        SmartCross.init(getApplicationContext());
        SmartCross.addPushInterceptor(new ShortcutPushInterceptor());

        ImeStateManager.getInstance().init(getApplicationContext());

        AdManager.getInstance().init();

        // Sends either a first-launch or a repeat-start event, depending on a stored flag.
        trackIMEInstall();

        BootReceiver.register(this);
        PackageInstallReceiver.register(this);
        PowerConnectionReceiver.register(this);
        PlayCampaignReceiver.register(this);

        // A single static callback object is used, so registration adds no reference to any one
        // activity.
        registerActivityLifecycleCallbacks(ACTIVITY_LIFECYCLE_CALLBACKS);

        initActive();
    }

    public static Context getContext() {
        return mInstance;
    }

    private final static ActivityLifecycleCallbacks ACTIVITY_LIFECYCLE_CALLBACKS
            = new ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Both build flags must be true. The service start is requested on every activity
            // resume, not only the first.
            if (BuildConfig.ENABLE_FEATURE_2 && BuildConfig.SHOW_BATTERY_AD) {
                GuardService.start(App.getContext());
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };

    /**
     * Synchronized so that concurrent first calls create only one HandlerThread. The thread is
     * never quit, so every caller gets the same handler for the life of the process. getLooper()
     * waits until the started thread has a looper.
     */
    public static synchronized Handler getWorkerHandler() {
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread("Worker");
            mHandlerThread.start();
            mWorkerHandler = new Handler(mHandlerThread.getLooper());
        }
        return mWorkerHandler;
    }

    /**
     * A null runnable is ignored. Posted runnables run one at a time, in posting order, on the
     * single worker thread.
     */
    public static void commitInWorkThread(Runnable r) {
        if (r != null) {
            Handler handler = getWorkerHandler();
            if (handler != null) {
                handler.post(r);
            } else {
                new Thread(r).start();
            }
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Forwards the system's trim level to Glide so its memory caches shrink to match.
        Glide.get(this).trimMemory(level);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // On low memory, Glide's in-memory caches are cleared entirely rather than trimmed.
        Glide.get(this).clearMemory();
    }

    /**
     * The "app_launch" preference defaults to true, so the first run (or a run after app data is
     * cleared) sends a detailed "app_launch" event. The flag is then set to false on the worker
     * thread. Every later run sends a bare "app_start" event.
     */
    public void trackIMEInstall() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        if (pref.getBoolean("app_launch", true)) {
            String name = PackageUtils.getActivatedIMEPackageName(this);
            com.bralerix.event.Tracker.Extra extra = new com.bralerix.event.Tracker.Extra();
            extra.put("name", getString(R.string.app_name));
            // Numeric version codes are turned into strings by concatenating them with "".
            extra.put("app_version", PackageUtils.getVersionCode(this) + "");
            extra.put("current_kbd_name", name);
            extra.put("kbd_version", PackageUtils.getVersionCodeByPkgName(this, name) + "");
            extra.put("kbd_pkg", ImeStateManager.getInstance().getCandidates(this));
            Tracker.onEventRealTime(this, "app_launch", getPackageName(), extra);
            commitInWorkThread(new Runnable() {
                @Override
                public void run() {
                    SharedPreferences pref = PreferenceManager
                            .getDefaultSharedPreferences(App.this.getApplicationContext());
                    // commit() writes synchronously, which is acceptable here because it runs on
                    // the worker thread rather than the main thread.
                    pref.edit().putBoolean("app_launch", false).commit();
                }
            });
        } else {
            Tracker.onEventRealTime(this, "app_start", getPackageName(), null);
        }
    }

    /**
     * Copies compile-time BuildConfig constants into ThemeContext's static setters, so these
     * values are fixed per build.
     */
    private void initActive() {
        ThemeContext.setTHEME(BuildConfig.THEME);
        ThemeContext.setEMOJI(BuildConfig.EMOJI);
        ThemeContext.setSOUND(BuildConfig.SOUND);
        ThemeContext.setSTICKER(BuildConfig.STICKER);
        ThemeContext.setKikaOrPro(BuildConfig.KIKA_OR_PRO);
        ThemeContext.setSuperTheme(BuildConfig.SUPER_THEME);
    }
}
