/*
 * Opens the locker's SettingsActivity from the application context, which needs
 * FLAG_ACTIVITY_NEW_TASK since there is no calling activity's task to join.
 */
package com.bralerix.plugin.lock;

import android.content.Context;
import android.content.Intent;

import com.bralerix.plugin.manager.App;

import net.afpro.prmotion.SettingsActivity;

/**
 * The lock icon's promotion: the bundled locker's promotion page.
 */
public class LockPromotionManager {

    public static void showPromotionPage() {
        Context context = App.getContext();
        context.startActivity(new Intent(context, SettingsActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
