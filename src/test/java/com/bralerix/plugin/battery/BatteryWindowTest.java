/*
 * Exercises the battery guide windows the app adds through the window manager when power
 * broadcasts arrive. Unplugging and a full battery each add one GuideWindow. Its close button
 * removes the window; its try button removes it and opens BatteryOptimizeActivity, tagged with its
 * source. While the optimize screen is up, a low-battery broadcast adds no window. The screen then
 * finishes, either after reporting OPTIMIZE_AD_SHOW or, with no ad fill, after logging its close
 * reason to the Tracker log. setUp grants the overlay permission; tearDown turns ad no-fill back
 * off.
 */
package com.bralerix.plugin.battery;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.widget.TextView;


import com.bralerix.plugin.cleaner.BatteryOptimizeActivity;
import com.bralerix.plugin.cleaner.BatteryOptimizeManager;
import com.bralerix.plugin.cleaner.GuideWindow;
import com.google.android.gms.ads.StandInAdService;
import com.ikeyboard.theme.cute.galaxy.face.fruit.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BatteryWindowTest {
    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // Grants the draw-over-other-apps permission in Robolectric's settings, so the app may add
        // its windows.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void tearDown() {
        // optimizeScreenLogsLoadAdFailedOnNoFill turns no-fill on, so it is turned off after every
        // test.
        StandInAdService.setNoFill(false);
    }

    private List<View> windows() {
        // Robolectric's window manager shadow lists every added view. Only GuideWindow views are
        // kept, so activity windows do not count.
        ShadowWindowManagerImpl wm = Shadow.extract(mApp.getSystemService(Context.WINDOW_SERVICE));
        List<View> windows = new ArrayList<>();
        for (View view : wm.getViews()) {
            if (view instanceof GuideWindow) {
                windows.add(view);
            }
        }
        return windows;
    }

    private View broadcastAndGetWindow(Intent intent) {
        // sendBroadcast only queues the broadcast; idling the main looper delivers it to the app's
        // receivers.
        mApp.sendBroadcast(intent);
        shadowOf(getMainLooper()).idle();
        // Exactly one window is required, so a window left over from an earlier broadcast also
        // fails here.
        assertEquals(1, windows().size());
        // windows() builds a fresh list on each call, so later checks see windows added or removed
        // since.
        return windows().get(0);
    }

    @Test
    public void unpluggingShowsWindowThatClosesOrOpensOptimizeScreen() {
        View window = broadcastAndGetWindow(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        assertEquals(mApp.getString(R.string.power_disconnected),
                ((TextView) window.findViewById(R.id.contentTV)).getText().toString());
        // The removed window's View is still held, so the same reference can be reused until it is
        // replaced below.
        window.findViewById(R.id.closeIV).performClick();
        assertTrue(windows().isEmpty());

        // A second unplug shows the window again, so closing the first one does not block later
        // ones.
        window = broadcastAndGetWindow(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        window.findViewById(R.id.tryBtn).performClick();
        assertTrue(windows().isEmpty());
        Intent started = shadowOf(mApp).getNextStartedActivity();
        assertEquals(BatteryOptimizeActivity.class.getName(), started.getComponent().getClassName());
        // The try button from the unplug window passes its source as this string extra.
        assertEquals("type_usb_disconnected", started.getStringExtra("extra_source_from"));
    }

    @Test
    public void fullBatteryShowsWindowOncePerCharge() {
        Intent full = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_FULL);
        View window = broadcastAndGetWindow(full);
        assertEquals(mApp.getString(R.string.battery_full),
                ((TextView) window.findViewById(R.id.contentTV)).getText().toString());
        window.findViewById(R.id.closeIV).performClick();
        // Still full: no second window.
        mApp.sendBroadcast(full);
        // An empty list after this idle shows no window was added while the status stays full.
        shadowOf(getMainLooper()).idle();
        assertTrue(windows().isEmpty());
    }

    @Test
    public void optimizeScreenClosesWithTheAdShown() {
        final List<BatteryOptimizeManager.Status> statuses = new ArrayList<>();
        BatteryOptimizeManager.StatusListener listener = new BatteryOptimizeManager.StatusListener() {
            @Override
            public void onStatusChanged(BatteryOptimizeManager.Status status) {
                statuses.add(status);
            }
        };
        // Registered before the activity is built so that statuses raised during its setup are
        // also caught; it is removed once the work has idled.
        BatteryOptimizeManager.getInstance().registerListener(listener);
        BatteryOptimizeActivity activity = Robolectric.buildActivity(BatteryOptimizeActivity.class).setup().get();
        // No window while the optimize screen shows.
        mApp.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        // Idling lets the optimize flow and its ad run until the screen finishes.
        shadowOf(getMainLooper()).idle();
        BatteryOptimizeManager.getInstance().unregisterListener(listener);

        assertTrue(windows().isEmpty());
        assertTrue(activity.isFinishing());
        // Checks only that OPTIMIZE_AD_SHOW was reported at some point, not the order of statuses.
        assertTrue(statuses.contains(BatteryOptimizeManager.Status.OPTIMIZE_AD_SHOW));
    }

    @Test
    public void optimizeScreenLogsLoadAdFailedOnNoFill() {
        // This one-argument form applies no-fill to every ad load, not to a single unit.
        StandInAdService.setNoFill(true);
        ActivityController<BatteryOptimizeActivity> controller =
                Robolectric.buildActivity(BatteryOptimizeActivity.class).setup();
        shadowOf(getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
        // The Tracker log is read after destroy, so its last entry must be the close event.
        controller.destroy();
        // get(size - 1) throws if Tracker logged nothing, which also fails the test.
        String log = ShadowLog.getLogsForTag("Tracker").get(ShadowLog.getLogsForTag("Tracker").size() - 1).msg;
        // The log text is the assertion message, so a failure shows the actual line.
        assertTrue(log, log.startsWith("event battery_opt_activity close")
                && log.contains("ad_not_show_reason=load_ad_failed"));
    }
}
