package com.bralerix.plugin.lock;

import com.common.util.PackageUtil;
import com.bralerix.plugin.manager.App;

/**
 * The lock icon's promotion: the promoted locker app's store page.
 */
public class LockPromotionManager {
    // A placeholder: the promoted locker app's real package is not known here.
    private static final String LOCKER_PKG = "com.example.locker";

    public static void showPromotionPage() {
        PackageUtil.gotoGooglePlay(App.getContext(), LOCKER_PKG, "main_lock_icon");
    }
}
