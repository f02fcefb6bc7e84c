package com.bralerix.plugin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.bralerix.plugin.manager.KeyboardInstallManager;
import com.bralerix.plugin.manager.ToolManager;
import com.bralerix.plugin.service.KeyboardInstallNotificationService;
import com.common.util.PackageUtil;
import com.bralerix.plugin.themestore.ThemeStoreHelper;

/**
 * When a package is added or removed, the owner lists of the tool bar and the theme store are
 * merged and synced again with the maker's other theme apps, and the install reminder ends once the
 * keyboard is installed. Registered at run time only: these
 * broadcasts skip manifest receivers.
 */
public class PackageInstallReceiver extends BroadcastReceiver {

    public static void register(Context context) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: URI, so without this scheme the filter matches none
        // of them.
        filter.addDataScheme("package");
        context.registerReceiver(new PackageInstallReceiver(), filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // This runs for any package added or removed, because the intent's package is never read.
        ToolManager.getInstance().mergeInstalledListAndSync(context);
        ThemeStoreHelper.getInstance().mergeInstalledListAndSync(context);
        // Checks the keyboard itself, not the package that changed, so any event that finds the
        // keyboard present ends the reminder.
        if (PackageUtil.isPackageInstalled(context, KeyboardInstallManager.INSTANCE.getKeyboardPkgName(context))) {
            KeyboardInstallNotificationService.cancel(context);
        }
    }
}
