package com.bralerix.plugin;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bralerix.plugin.utils.PackagesInstalled;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Keeps a list of the maker's theme apps that have a feature enabled in sync between those apps, so
 * that one of them (the control package) owns the feature. Each app sends its data to the other
 * installed theme apps as ACTION_SYNC, and SyncWithPeerReceiver takes it in there.
 */
public abstract class AbsSyncWithPeerHelper {
    public static final String ACTION_SYNC = "com.bralerix.plugin.action.SYNC_WITH_PEER";
    public static final String EXTRA_SYNC_TYPE = "sync_type";
    public static final String EXTRA_SYNC_DATA = "sync_data";

    protected abstract boolean isFeatureEnabled();

    protected abstract PackagesInstalled getInstalledPkgs(Context context);

    protected abstract void saveInstalledPkgs(Context context, PackagesInstalled packagesInstalled);

    protected abstract String getControlPkg(Context context);

    protected abstract int getSyncType();

    /**
     * The data sent to the peers: the control package and the enabled list as JSON, split by ";".
     * A helper whose receiver reads more overrides this.
     */
    public String genSyncData(Context context, String mergedPkg, String mergedPkgActivated) {
        // A null control package is sent as empty text, e.g. null and "[...]" give ";[...]", so
        // the ";" is always there.
        return (mergedPkg == null ? "" : mergedPkg) + ";" + mergedPkgActivated;
    }

    /**
     * Adds this app to the enabled list, saves it, and sends the list and the control package to
     * every other installed theme app, that is every package with a receiver for ACTION_SYNC.
     */
    public void mergeInstalledListAndSync(Context context) {
        // With the feature off, nothing is saved and no peer is told.
        if (!isFeatureEnabled()) {
            return;
        }
        String myPkg = context.getPackageName();
        PackagesInstalled installed = getInstalledPkgs(context);
        // A missing or unreadable saved list starts again as an empty one.
        if (installed == null || installed.packages == null) {
            installed = new PackagesInstalled();
            installed.packages = new ArrayList<>();
        }
        // The list is saved only when this package is new, so repeat calls write nothing.
        if (!installed.packages.contains(myPkg)) {
            installed.packages.add(myPkg);
            saveInstalledPkgs(context, installed);
        }
        String data;
        // If serialization fails, nothing is sent, but the list saved above stays.
        try {
            data = genSyncData(context, getControlPkg(context), LoganSquare.serialize(installed));
        } catch (IOException e) {
            return;
        }
        // This finds every package with an ACTION_SYNC receiver, this one included.
        for (ResolveInfo peer : context.getPackageManager().queryBroadcastReceivers(new Intent(ACTION_SYNC), 0)) {
            String pkg = peer.activityInfo.packageName;
            if (!TextUtils.equals(pkg, myPkg)) {
                Intent intent = new Intent(ACTION_SYNC);
                // Naming the package makes each broadcast go to one peer, and the peer's receiver
                // checks for that.
                intent.setPackage(pkg);
                intent.putExtra(EXTRA_SYNC_TYPE, getSyncType());
                intent.putExtra(EXTRA_SYNC_DATA, data);
                context.sendBroadcast(intent);
            }
        }
    }
}
