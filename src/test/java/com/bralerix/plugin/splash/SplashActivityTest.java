/*
 * Drives SplashActivity under Robolectric through the paths a launch can take. Without the
 * keyboard as the current input method it shows the install page, and with it the splash shows and
 * its timer runs. The tests also cover the back, install-button and push entry points. Each test
 * builds a fresh activity with setup(), advances the main looper by hand where the page posts
 * work, and reads the started intents and dialogs from the shadows.
 */
package com.bralerix.plugin.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.bralerix.plugin.activity.SplashActivity;
import com.bralerix.plugin.activity.ThemeActivity;
import com.google.android.gms.ads.StandInAdService;
import com.ikeyboard.theme.cute.galaxy.face.fruit.R;
import com.smartcross.app.SmartCross;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.server.ThemeServer;

/** The launcher as a new user meets it: install page without the keyboard, splash with it. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * Package name of the keyboard the theme needs; both the store-page link and the current input
     * method id are built from it.
     */
    private static final String KEYBOARD = "com.qisiemoji.inputmethod";
    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // The server and the ad service's no-fill flag are static, so both are reset after every
        // test, including tests that never started the server or changed the flag.
        ThemeServer.stop();
        StandInAdService.setNoFill(false);
    }

    /**
     * Builds SplashActivity with a plain launch intent and runs it through create, start and
     * resume; which page it shows depends only on the current settings and stored counts.
     */
    private SplashActivity launch() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    @Test
    public void noKeyboardShowsInstallPageWithDescription() throws Exception {
        ThemeServer.start();
        TextView description = launch().findViewById(R.id.tv_install_description);
        // The description comes with the server's keyboard list, named after its first keyboard.
        for (int i = 0; i < 500 && description.getText().length() == 0; i++) {
            // Each round drains posted callbacks and then sleeps 10 ms, so 500 rounds cap the wait
            // at about five seconds before the assertion fails on an empty text.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("Install Ikey Keyboard to use this theme", description.getText().toString());
    }

    @Test
    public void pushNotificationOpensInstallPageForThePushedApp() {
        // The payload's id 7 is the notification id looked up below under the smart_cross tag, and
        // its package is the one the install button must open.
        SmartCross.onPushReceived(mApp, "{\"smart_cross_id\":7,\"title\":\"Pro\",\"package_name\":\"com.example.pushed\"}");
        NotificationManager manager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's content intent is unwrapped to the intent it saved, so the activity
        // is launched exactly as a tap on the notification would launch it.
        Intent open = shadowOf(shadowOf(manager).getNotification("smart_cross", 7).contentIntent).getSavedIntent();
        Robolectric.buildActivity(SplashActivity.class, open).setup().get().findViewById(R.id.btn_install).performClick();
        // The store link ends with the pushed package, not the keyboard, so the push's package
        // replaces the default install target.
        assertTrue(shadowOf(mApp).getNextStartedActivity().getDataString().endsWith("details?id=com.example.pushed"));
    }

    @Test
    public void launchDataThatIsNoPushShowsInstallPage() {
        // A data extra that is not push JSON must not break the launch; the activity falls back to
        // the install page, checked here through its install button.
        Intent intent = new Intent(mApp, SplashActivity.class).putExtra("data", "not json");
        assertNotNull(Robolectric.buildActivity(SplashActivity.class, intent).setup().get().findViewById(R.id.btn_install));
    }

    @Test
    public void installButtonOpensKeyboardStorePage() {
        // A fresh install has no keyboard as input method, so the launch lands on the install
        // page, whose button opens a VIEW intent ending in the keyboard's store id.
        launch().findViewById(R.id.btn_install).performClick();
        Intent intent = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.getDataString().endsWith("details?id=" + KEYBOARD));
    }

    @Test
    public void backOnInstallPageShowsInstallDialog() {
        SplashActivity activity = launch();
        // Back on the install page does not leave: the install dialog with its get button comes up
        // and the activity stays open.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.btn_get));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void guideExitAdReturnShowsExitDialog() {
        // The first launch's back press shows the install dialog once, which changes what the
        // second launch does on back.
        launch().onBackPressed();
        // After the install dialog was shown once, the page preloads the guide-exit ad.
        SplashActivity activity = launch();
        // Idling lets the preload finish before back is pressed, so back starts the ad activity
        // for a result rather than the install dialog.
        shadowOf(Looper.getMainLooper()).idle();
        activity.onBackPressed();
        ShadowActivity.IntentForResult ad = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SplashActivity.REQUEST_CODE_GUIDE_EXIT_AD_ACTIVITY, ad.requestCode);
        // Returning RESULT_OK from the ad activity is what brings up the exit dialog with its exit
        // button.
        shadowOf(activity).receiveResult(ad.intent, Activity.RESULT_OK, null);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit));
    }

    @Test
    public void installPageShowsTwiceThenSplash() {
        // The first two launches without a keyboard show the install page and the third shows the
        // splash with its progress bar, so the show count persists across activity instances.
        assertNotNull(launch().findViewById(R.id.btn_install));
        assertNotNull(launch().findViewById(R.id.btn_install));
        assertNotNull(launch().findViewById(R.id.pb_loading));
    }

    @Test
    public void keyboardCurrentShowsSplashThenMain() {
        // Setting the default input method to the keyboard's component id, package slash service,
        // makes it current and sends the launch to the splash.
        Settings.Secure.putString(mApp.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, KEYBOARD + "/.Ime");
        SplashActivity activity = launch();
        assertNotNull(activity.findViewById(R.id.pb_loading));
        // Eight seconds of looper time runs the splash's wait to its end, after which it has
        // started ThemeActivity and is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        Intent intent = shadowOf(mApp).getNextStartedActivity();
        assertEquals(ThemeActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void homeKeyDuringSplashClosesItWithoutMain() {
        Settings.Secure.putString(mApp.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, KEYBOARD + "/.Ime");
        // No ad: the splash waits for its timer.
        StandInAdService.setNoFill(true);
        SplashActivity activity = launch();
        // ACTION_CLOSE_SYSTEM_DIALOGS is the broadcast sent on the home key; after it the splash
        // finishes, and running the timer past its end still starts nothing.
        mApp.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }
}
