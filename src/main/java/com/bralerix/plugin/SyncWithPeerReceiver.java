package com.bralerix.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bralerix.plugin.manager.ToolManager;
import com.bralerix.plugin.themestore.ThemeStoreHelper;

/**
 * Takes in what another theme app's AbsSyncWithPeerHelper sends (ACTION_SYNC) and hands it to the
 * helper of the same sync type here.
 */
public class SyncWithPeerReceiver extends BroadcastReceiver {

    /**
     * Types other than 101 and 102 are ignored.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // The data is meant for the package the peer addressed it to.
        if (!context.getPackageName().equals(intent.getPackage())) {
            // A broadcast without a target package has a null getPackage() and is dropped here.
            return;
        }
        // If the extra is absent this is null, and it is passed on as it is.
        String data = intent.getStringExtra(AbsSyncWithPeerHelper.EXTRA_SYNC_DATA);
        // 101 is ToolManager's sync type, 102 ThemeStoreHelper's.
        int type = intent.getIntExtra(AbsSyncWithPeerHelper.EXTRA_SYNC_TYPE, 0);
        if (type == 101) {
            ToolManager.setCurNotificationToolPkg(data);
        } else if (type == 102) {
            ThemeStoreHelper.getInstance().onSyncData(context, data);
        }
    }
}
