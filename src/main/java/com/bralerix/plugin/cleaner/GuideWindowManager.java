/*
 * Keeps at most one GuideWindow attached: showView removes the current one before adding the new
 * one, and destroyView detaches it and clears the reference. Both go through the application
 * context's WindowManager, so the window is not tied to the calling activity.
 */
package com.bralerix.plugin.cleaner;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.WindowManager;

/**
 * Shows one GuideWindow at a time as a system overlay window. A new window replaces the old one.
 */
public class GuideWindowManager {

    private static GuideWindowManager sInstance;

    private GuideWindow mWindow;

    public static synchronized GuideWindowManager getInstance() {
        if (sInstance == null) {
            sInstance = new GuideWindowManager();
        }
        return sInstance;
    }

    /**
     * Does nothing while the user has not allowed this app to draw over other apps.
     */
    public void showView(Context context, int type) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
            return;
        }
        destroyView(context);
        // Overlay type is TYPE_APPLICATION_OVERLAY from Android O and TYPE_PHONE below it;
        // FLAG_NOT_FOCUSABLE leaves key input with the app underneath.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        lp.gravity = Gravity.CENTER;
        mWindow = new GuideWindow(context, type);
        getWindowManager(context).addView(mWindow, lp);
    }

    public void destroyView(Context context) {
        if (mWindow != null) {
            // removeView has to go to the WindowManager the view was added to, which
            // getWindowManager gives by always taking the application context's.
            getWindowManager(context).removeView(mWindow);
            mWindow = null;
        }
    }

    private WindowManager getWindowManager(Context context) {
        return (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    }
}
