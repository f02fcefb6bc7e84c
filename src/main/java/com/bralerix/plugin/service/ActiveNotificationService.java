/*
 * Schedules, cancels and runs a one-shot activation reminder. The static methods drive
 * JobScheduler from the application context, and the system later calls onStartJob on a service
 * instance, which posts the notification. The job and the notification share the number 142, so
 * trySchedule and cancel reach exactly what onStartJob creates.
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

import com.ikeyboard.theme.cute.galaxy.face.fruit.R;
import com.bralerix.plugin.activity.SplashActivity;
import com.bralerix.plugin.manager.App;

/**
 * The local push that reminds the user to activate the theme: a job that, a day after the main
 * screen was last opened, posts a notification opening SplashActivity.
 */
public class ActiveNotificationService extends JobService {
    /**
     * Job ids share one space across the app's jobs; KeyboardInstallNotificationService uses 2001,
     * so neither schedule replaces the other's job.
     */
    private static final int JOB_ID = 142;
    private static final int NOTIFICATION_ID = 142;
    private static final String CHANNEL_ID = "active_reminder";
    /**
     * 24 h × 60 min × 60 s × 1000 ms = 86,400,000 ms; as a minimum latency this is the earliest
     * run, and the system may run the job later.
     */
    private static final long DELAY_MS = 24 * 60 * 60 * 1000L;

    /**
     * Schedules the reminder, replacing one already pending.
     */
    public static void trySchedule() {
        Context context = App.getContext();
        JobInfo job = new JobInfo.Builder(JOB_ID, new ComponentName(context, ActiveNotificationService.class))
                .setMinimumLatency(DELAY_MS)
                .build();
        ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).schedule(job);
    }

    /**
     * Drops the pending reminder, and also the shown one when dismissShown is set.
     */
    public static void cancel(boolean dismissShown) {
        Context context = App.getContext();
        ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).cancel(JOB_ID);
        // With false, a notification already posted stays visible and only the pending job is
        // dropped.
        if (dismissShown) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android 8 a notification posted to an unregistered channel is not shown;
        // registering an existing channel id again keeps the user's settings for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.active_notification_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // SplashFragment hands IS_LOCAL_PUSH on to ThemeActivity.
        Intent intent = new Intent(this, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("IS_LOCAL_PUSH", true);
        // Request code 142 keeps this PendingIntent apart from the install reminder's, which
        // targets the same activity with code 0; FLAG_UPDATE_CURRENT refreshes the extra on a
        // matching one.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, NOTIFICATION_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.active_notification_title))
                .setContentText(getString(R.string.active_notification_text))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        manager.notify(NOTIFICATION_ID, builder.build());
        // The work ends here on this thread, so false marks the job finished; it runs again only
        // after another trySchedule.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
