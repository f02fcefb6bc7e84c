package com.bralerix.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bralerix.plugin.manager.ToolManager;

/**
 * Takes in what another theme app's AbsSyncWithPeerHelper sends (ACTION_SYNC) and hands it to the
 * helper of the same sync type here.
 */
public class SyncWithPeerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String data = intent.getStringExtra(AbsSyncWithPeerHelper.EXTRA_SYNC_DATA);
        // 101 is ToolManager's sync type.
        if (intent.getIntExtra(AbsSyncWithPeerHelper.EXTRA_SYNC_TYPE, 0) == 101) {
            ToolManager.setCurNotificationToolPkg(data);
        }
    }
}
