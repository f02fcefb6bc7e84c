/*
 * Tests the notification tool bar: how it is posted on battery changes and what its wifi, boost
 * and battery buttons start. It also checks how the boost and battery result screens end with and
 * without an ad, and how ownership of the bar is settled with a peer theme through sync
 * broadcasts. The bar is read by inflating the posted notification's content view. Clicks are
 * followed by idling the main looper and reading the next started service or activity from the
 * shadows.
 */
package com.bralerix.plugin.tools;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralerix.plugin.AbsSyncWithPeerHelper;
import com.bralerix.plugin.SyncWithPeerReceiver;
import com.bralerix.plugin.cleaner.BatteryResultActivity;
import com.bralerix.plugin.cleaner.BoostResultActivity;
import com.bralerix.plugin.manager.ToolManager;
import com.bralerix.plugin.utils.ThemePackagesUtil;
import com.bralerix.plugin.utils.WifiUtils;
import com.google.android.gms.ads.StandInAdService;
import com.ikeyboard.theme.cute.galaxy.face.fruit.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ToolBarTest {
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        // The singleton outlives Robolectric's per-test Application: start each test afresh.
        for (String name : new String[]{"sInstance", "mChannel"}) {
            Field field = ToolManager.class.getDeclaredField(name);
            field.setAccessible(true);
            // Null is the target object because both fields are static.
            field.set(null, null);
        }
    }

    @After
    public void tearDown() {
        // The ad service's no-fill flag is static and runToResult sets it, so it is reset after
        // each test.
        StandInAdService.setNoFill(false);
    }

    /**
     * Starts the tool bar as the splash screen does, then the battery reports level/100.
     */
    private View postBar(int level) {
        // Wifi state is handed over first so the bar is drawn with the matching wifi icon.
        ToolManager.getInstance().updateWifi(WifiUtils.isWifiEnabled(mApp));
        // Sticky, so a receiver registered later still gets it; level 45 over scale 100 reads as
        // 45%.
        mApp.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", level).putExtra("scale", 100));
        shadowOf(getMainLooper()).idle();
        return shownBar();
    }

    private View shownBar() {
        NotificationManager manager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        // The bar is posted with notification id 0, the id the peer tests also check.
        Notification notification = shadowOf(manager).getNotification(0);
        // Applying the RemoteViews inflates the bar into real views, so its texts, icons and click
        // handlers can be inspected.
        return notification.contentView.apply(mApp, new FrameLayout(mApp));
    }

    private Intent click(View bar, int id) {
        bar.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
        // The wifi button starts ToolService instead of an activity, so its intent is read from
        // the started services.
        return id == R.id.notification_wifi_container ? shadowOf(mApp).getNextStartedService()
                : shadowOf(mApp).getNextStartedActivity();
    }

    @Test
    public void batteryChangePostsBarWithPercentage() {
        View bar = postBar(45);
        assertEquals("45%", ((TextView) bar.findViewById(R.id.notification_battery_text)).getText().toString());
    }

    @Test
    public void tappingWifiSwitchesWifiAndRedraws() {
        WifiManager wifi = (WifiManager) mApp.getSystemService(Context.WIFI_SERVICE);
        // Wifi starts off, so the tap asks for WIFI_ON.
        wifi.setWifiEnabled(false);
        Intent intent = click(postBar(80), R.id.notification_wifi_container);
        assertEquals(ToolService.ACTION.WIFI_ON.name(), intent.getAction());

        // The service is run by hand with the tapped intent, flags 0 and startId 1.
        Robolectric.buildService(ToolService.class, intent).create().startCommand(0, 1);
        assertTrue(wifi.isWifiEnabled());
        ImageView icon = shownBar().findViewById(R.id.notification_wifi_image);
        // The icon is checked by the resource it was created from, which shows the bar was redrawn
        // after the switch.
        assertEquals(R.drawable.ic_wifi_selected, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void boostAndBatteryButtonsOpenTheirScreens() {
        View bar = postBar(60);
        assertEquals(BoostResultActivity.class.getName(),
                click(bar, R.id.notification_boost_container).getComponent().getClassName());
        assertEquals(BatteryResultActivity.class.getName(),
                click(bar, R.id.notification_battery_container).getComponent().getClassName());
    }

    /**
     * Opens a result screen as the bar does; with an ad the user closes the preview ad it shows.
     */
    private Activity runToResult(Class<? extends Activity> screen, boolean ad) {
        // Without fill the screen goes on without its preview ad.
        StandInAdService.setNoFill(!ad);
        Activity activity = Robolectric.buildActivity(screen, new Intent(mApp, screen)).setup().get();
        shadowOf(getMainLooper()).idle();
        if (ad) {
            // With fill the screen starts the preview ad for a result, and returning RESULT_OK
            // plays the user closing it.
            Intent preview = shadowOf(activity).getNextStartedActivityForResult().intent;
            shadowOf(activity).receiveResult(preview, Activity.RESULT_OK, null);
        }
        // Twenty seconds of looper time lets the screens' posted delays run out before their views
        // are checked.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(20));
        return activity;
    }

    private static void assertShown(Activity activity, int... ids) {
        for (int id : ids) {
            // The entry name is the failure message, so a view that is not shown is reported by
            // name.
            assertTrue(activity.getResources().getResourceEntryName(id), activity.findViewById(id).isShown());
        }
    }

    @Test
    public void resultScreensRunToTheirResultWithAndWithoutAd() {
        assertShown(runToResult(BoostResultActivity.class, false), R.id.doneIV, R.id.boostingContainer);
        assertShown(runToResult(BatteryResultActivity.class, false), R.id.doneContainer);
        Activity battery = runToResult(BatteryResultActivity.class, true);
        assertShown(battery, R.id.resultContainer, R.id.fl_adplaceholder);
        // With an ad, the placeholder holds exactly one child.
        assertEquals(1, ((ViewGroup) battery.findViewById(R.id.fl_adplaceholder)).getChildCount());
    }

    /**
     * Makes the package manager answer the sync action with a receiver in com.peer.theme, so this
     * app finds exactly one peer.
     */
    private void addPeer() {
        ResolveInfo peer = new ResolveInfo();
        peer.activityInfo = new ActivityInfo();
        peer.activityInfo.packageName = "com.peer.theme";
        peer.activityInfo.name = SyncWithPeerReceiver.class.getName();
        shadowOf(mApp.getPackageManager()).addResolveInfoForIntent(new Intent(AbsSyncWithPeerHelper.ACTION_SYNC), peer);
    }

    private void receiveSync(String data) {
        // A sync of type 101 addressed to this app, whose data is fields separated by semicolons.
        mApp.sendBroadcast(new Intent(AbsSyncWithPeerHelper.ACTION_SYNC).setPackage(mApp.getPackageName())
                .putExtra(AbsSyncWithPeerHelper.EXTRA_SYNC_TYPE, 101)
                .putExtra(AbsSyncWithPeerHelper.EXTRA_SYNC_DATA, data));
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Returns the fields of the first sync sent to the peer, split on ';', or null when none was
     * sent; field 0 names the owner.
     */
    private String[] firstSyncToPeer() {
        for (Intent sent : shadowOf(mApp).getBroadcastIntents()) {
            if ("com.peer.theme".equals(sent.getPackage())) {
                return sent.getStringExtra(AbsSyncWithPeerHelper.EXTRA_SYNC_DATA).split(";");
            }
        }
        return null;
    }

    @Test
    public void peerOwnerTakesTheBarOver() {
        postBar(50);
        addPeer();
        // Merging the installed list sends the first sync to the peer.
        ToolManager.getInstance().mergeInstalledListAndSync(mApp);
        shadowOf(getMainLooper()).idle();
        String[] data = firstSyncToPeer();
        // This app names itself in field 0; field 2, the list, is handed back in the peer's reply
        // below.
        assertEquals(mApp.getPackageName(), data[0]);

        // The peer answers with itself as the owner and the list it got: this app takes that in
        // and takes its bar down.
        receiveSync(ToolManager.getInstance().genSyncData(mApp, "com.peer.theme", data[2]));
        // The peer is now the owner, this app counts as a theme whose tool bar was activated, and
        // notification 0 is gone.
        assertEquals("com.peer.theme", ToolManager.getCurNotificationToolPkg());
        assertTrue(ThemePackagesUtil.isActivatedNotificationToolEnabledTheme(mApp, mApp.getPackageName()));
        NotificationManager manager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(manager).getNotification(0));
    }

    @Test
    public void peerWithoutOwnerLeavesTheBarToThisApp() {
        addPeer();
        // The peer names no owner, and this app is on the list it sends: this app takes the bar
        // and tells the peer so.
        receiveSync(";true;{\"packages\":[\"" + mApp.getPackageName() + "\"]}");
        assertEquals(mApp.getPackageName(), firstSyncToPeer()[0]);
        assertEquals(mApp.getPackageName(), ToolManager.getCurNotificationToolPkg());
    }
}
