/*
 * Gives every screen built on it one main-thread Handler: postDelay and removeCallbacks schedule
 * and cancel work on it, and onDestroy drops everything still queued.
 */
package com.bralerix.plugin.activity;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The app's screens: a FragmentActivity with a main-thread handler for delayed work.
 */
public class BaseActivity extends FragmentActivity {
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Names a screen for tracking.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface PageName {
        String value();
    }

    public void postDelay(Runnable runnable, long delayMillis) {
        mHandler.postDelayed(runnable, delayMillis);
    }

    public void removeCallbacks(Runnable runnable) {
        mHandler.removeCallbacks(runnable);
    }

    @Override
    protected void onDestroy() {
        // Passing null removes every pending callback and message, so delayed work posted through
        // postDelay never runs against a destroyed screen.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
