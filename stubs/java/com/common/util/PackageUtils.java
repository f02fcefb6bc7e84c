// Stand-in for the maker's utility SDK, which no registry serves: the current input method and
// version codes, read from the device.
package com.common.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

public class PackageUtils {

    /** The package of the current input method, or null when none is set. */
    public static String getActivatedIMEPackageName(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        ComponentName name = id == null ? null : ComponentName.unflattenFromString(id);
        return name == null ? null : name.getPackageName();
    }

    public static int getVersionCode(Context context) {
        return getVersionCodeByPkgName(context, context.getPackageName());
    }

    /** The version code of the package, or -1 when it is not installed. */
    public static int getVersionCodeByPkgName(Context context, String pkg) {
        try {
            return context.getPackageManager().getPackageInfo(pkg, 0).versionCode;
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            return -1;
        }
    }

    public static boolean isPackageInstalled(Context context, String pkg) {
        return PackageUtil.isPackageInstalled(context, pkg);
    }
}
