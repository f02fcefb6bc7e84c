/*
 * Sends system broadcasts to the app's receivers and checks their effects. Boot posts the tool bar
 * notification and schedules jobs. A package install sends lists to a peer package that answers
 * AbsSyncWithPeerHelper.ACTION_SYNC. The keyboard's install cancels the install reminder job, and
 * an install referrer is logged to Tracker. broadcast() idles the main looper after each send, so
 * the receivers have run before any assertion. setUp clears ToolManager's static instance by
 * reflection before each test.
 */
package com.bralerix.plugin.receiver;

import android.app.Application;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;


import com.bralerix.plugin.AbsSyncWithPeerHelper;
import com.bralerix.plugin.manager.KeyboardInstallManager;
import com.bralerix.plugin.manager.ToolManager;
import com.bralerix.plugin.service.KeyboardInstallNotificationService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        // The tool bar singleton outlives Robolectric's per-test Application.
        Field field = ToolManager.class.getDeclaredField("sInstance");
        field.setAccessible(true);
        // Nulling the static field makes each test start without an instance left over from an
        // earlier test.
        field.set(null, null);
    }

    private void broadcast(Intent intent) {
        mApp.sendBroadcast(intent);
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void bootPostsToolBarAndSchedulesRemindersAgain() {
        NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 0 is the one the boot broadcast is expected to post.
        assertNull(shadowOf(nm).getNotification(0));
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNotNull(shadowOf(nm).getNotification(0));
        JobScheduler jobs = (JobScheduler) mApp.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Boot leaves exactly two pending jobs.
        assertEquals(2, jobs.getAllPendingJobs().size());
    }

    @Test
    public void packageAddedSyncsOwnerListsWithPeers() {
        ResolveInfo peer = new ResolveInfo();
        peer.activityInfo = new ActivityInfo();
        peer.activityInfo.packageName = "com.peer.theme";
        peer.activityInfo.name = "com.peer.theme.SyncReceiver";
        // Registers the peer as resolving ACTION_SYNC, so the app's query for sync receivers finds
        // it.
        shadowOf(mApp.getPackageManager()).addResolveInfoForIntent(new Intent(AbsSyncWithPeerHelper.ACTION_SYNC), peer);
        broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.peer.theme")));
        int toPeer = 0;
        List<Intent> sent = shadowOf(mApp).getBroadcastIntents();
        for (Intent intent : sent) {
            // Only broadcasts addressed to the peer's package by setPackage are counted.
            if ("com.peer.theme".equals(intent.getPackage())) {
                toPeer++;
            }
        }
        // One for the tool bar list, one for the theme store list.
        assertEquals(2, toPeer);
    }

    @Test
    public void keyboardInstallEndsTheInstallReminder() {
        KeyboardInstallNotificationService.tryKeyboardInstallNotificationSchedule();
        JobScheduler jobs = (JobScheduler) mApp.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The reminder alone makes exactly one pending job before the keyboard installs.
        assertEquals(1, jobs.getAllPendingJobs().size());
        PackageInfo keyboard = new PackageInfo();
        keyboard.packageName = KeyboardInstallManager.INSTANCE.getKeyboardPkgName(mApp);
        // Installing the package makes it visible to package manager queries before the broadcast
        // arrives.
        shadowOf(mApp.getPackageManager()).installPackage(keyboard);
        broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + keyboard.packageName)));
        assertEquals(0, jobs.getAllPendingJobs().size());
    }

    @Test
    public void installReferrerIsTracked() {
        broadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(mApp.getPackageName()).putExtra("referrer", "utm_source=test"));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Tracker");
        // The exact line: the event name, then the referrer string, then an empty parameter map.
        assertEquals("event install_referrer utm_source=test {}", logs.get(logs.size() - 1).msg);
    }
}
