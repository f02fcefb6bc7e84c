package com.bralerix.plugin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bralerix.plugin.manager.ToolManager;
import com.bralerix.plugin.service.ActiveNotificationService;
import com.bralerix.plugin.service.KeyboardInstallNotificationService;

/**
 * After boot, posts the notification tool bar again and schedules again the reminders, which a
 * reboot drops.
 */
public class BootReceiver extends BroadcastReceiver {

    /**
     * Nothing to register at run time: boot completes before the app runs, so the receiver is
     * declared in the manifest.
     */
    public static void register(Context context) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the boot action is handled here; any other action is ignored.
        if (!Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            return;
        }
        ToolManager.getInstance().updateNotificationToolBar(context);
        // Both delays, a day and two hours, now count again from boot.
        ActiveNotificationService.trySchedule();
        KeyboardInstallNotificationService.tryKeyboardInstallNotificationSchedule();
    }
}
