/*
 * Drives a delayed, one-shot install reminder through JobScheduler. The static schedule call
 * queues the job, and onStartJob checks at run time whether the keyboard package is installed,
 * posting the notification only if it is not. cancel removes both the pending job and any posted
 * notification. A separate flag in the default preferences records whether the install dialog was
 * shown; its getter and setter are the only code here that touches it.
 */
package com.bralerix.plugin.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.common.util.PackageUtil;
import com.common.util.SharedPreferenceUtil;
import com.ikeyboard.theme.cute.galaxy.face.fruit.R;
import com.bralerix.plugin.activity.SplashActivity;
import com.bralerix.plugin.manager.App;
import com.bralerix.plugin.manager.KeyboardInstallManager;

/**
 * Install reminder: a job run two hours after the install page closes posts a notification that
 * opens SplashActivity, if the keyboard is still not installed. Also keeps the flag telling whether
 * the install dialog was shown.
 */
public class KeyboardInstallNotificationService extends JobService {
    /**
     * Shares one id space with the app's other jobs; ActiveNotificationService's 142 differs, so
     * scheduling one never replaces the other.
     */
    private static final int JOB_ID = 2001;
    private static final int NOTIFICATION_ID = 2001;
    /**
     * 2 h × 60 min × 60 s × 1000 ms = 7,200,000 ms, the earliest time the job may run.
     */
    private static final long REMIND_DELAY = 2 * 60 * 60 * 1000L;
    private static final String CHANNEL_ID = "keyboard_install";
    private static final String KEY_INSTALL_DIALOG_SHOWN = "key_keyboard_install_dialog_shown";

    public static boolean getKeyboardInstallDialogSharedPreference(Context context) {
        // Reads false until the setter has stored a value.
        return SharedPreferenceUtil.getDefault(context).getBoolean(KEY_INSTALL_DIALOG_SHOWN, false);
    }

    public static void setKeyboardInstallDialogSharedPreference(Context context, boolean shown) {
        // apply writes to disk in the background, but a read right after in this process already
        // sees the new value in memory.
        SharedPreferenceUtil.getDefault(context).edit().putBoolean(KEY_INSTALL_DIALOG_SHOWN, shown).apply();
    }

    /**
     * Schedules the reminder. A reminder still pending is replaced, so it comes two hours after the
     * last time the page closed.
     */
    public static void tryKeyboardInstallNotificationSchedule() {
        Context context = App.getContext();
        JobInfo job = new JobInfo.Builder(JOB_ID, new ComponentName(context, KeyboardInstallNotificationService.class))
                .setMinimumLatency(REMIND_DELAY)
                .build();
        ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).schedule(job);
    }

    /**
     * Ends the reminder once the keyboard is installed: the pending job and a posted notification.
     */
    public static void cancel(Context context) {
        ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).cancel(JOB_ID);
        ((NotificationManager) context.getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        // The install is checked when the job runs, not when it was scheduled, so installing the
        // keyboard in the meantime skips the notification even if cancel was never called.
        if (!PackageUtil.isPackageInstalled(this, KeyboardInstallManager.INSTANCE.getKeyboardPkgName(this))) {
            showNotification();
        }
        // The work finished on this thread, so no jobFinished call follows.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }

    private void showNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.keyboard_install_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(this, SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 differs from the activation reminder's 142 for the same activity, so the
        // two PendingIntents stay separate.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.keyboard_install_notification_title))
                .setContentText(getString(R.string.keyboard_install_notification_text))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build());
    }
}
