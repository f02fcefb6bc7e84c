/*
 * Checks what the activate button on ThemeActivity does at each keyboard state and what follows
 * from it. The outcomes covered are the store page, the input method settings, the picker, the
 * apply screen with its rating dialog, and the reminder job with its notification. Keyboard state
 * is set through the shadows: an installed package, an enabled input method list and the default
 * input method setting. Each test opens the screen through launch() and presses the button through
 * clickActivate(). Both drain the main looper so that the starts they cause can be read
 * afterwards.
 */
package com.bralerix.plugin.state;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.bralerix.plugin.activity.SplashActivity;
import com.bralerix.plugin.activity.ThemeActivity;
import com.bralerix.plugin.manager.GuideInstallKikaKeyboardManager;
import com.bralerix.plugin.service.ActiveNotificationService;
import com.ikeyboard.theme.cute.galaxy.face.fruit.R;
import com.kikatech.theme.ImeStateManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInputMethodManager;

import java.util.Collections;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ActivateTest.ShadowPicker.class)
public class ActivateTest {
    /**
     * Keyboard package; the installed, enabled and current states are all keyed on it.
     */
    private static final String KEYBOARD = "com.qisiemoji.inputmethod";

    /** Counts the input method pickers shown, which the stock shadow does not record. */
    @Implements(InputMethodManager.class)
    public static class ShadowPicker extends ShadowInputMethodManager {
        /**
         * Static so tests can read it without reaching the shadow instance; setUp zeroes it before
         * each test.
         */
        static int sShown;

        @Implementation
        protected void showInputMethodPicker() {
            // Only counts the call; no picker is shown, so nothing has to be dismissed afterwards.
            sShown++;
        }
    }

    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // The state manager is initialised with this test's Application before any screen reads
        // the keyboard state.
        ImeStateManager.getInstance().init(mApp);
        // The singleton outlives Robolectric's per-test Application.
        GuideInstallKikaKeyboardManager.getInstance().setShowGuideInstallDialog(false);
        ShadowPicker.sShown = 0;
    }

    @Test
    public void eachStatusLeadsToItsStep() {
        // The install page was shown twice already, so the main screen stays without a keyboard.
        GuideInstallKikaKeyboardManager.getInstance().logInstallShowTimeAndCount(mApp);
        GuideInstallKikaKeyboardManager.getInstance().logInstallShowTimeAndCount(mApp);
        ActivityController<ThemeActivity> controller = launch();
        ShadowActivity screen = shadowOf(controller.get());

        clickActivate(controller);
        // Not installed: the press opens the keyboard's store page.
        assertTrue(screen.getNextStartedActivity().getDataString().contains("id=" + KEYBOARD));

        PackageInfo info = new PackageInfo();
        info.packageName = KEYBOARD;
        // Installed but not enabled: the next press opens the system input method settings.
        shadowOf(mApp.getPackageManager()).installPackage(info);
        clickActivate(controller);
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, screen.getNextStartedActivity().getAction());

        // Enabled but not current: the press starts no activity and shows the picker exactly once
        // instead.
        shadowOf((InputMethodManager) mApp.getSystemService(Context.INPUT_METHOD_SERVICE)).setEnabledInputMethodInfoList(
                Collections.singletonList(new InputMethodInfo(KEYBOARD, KEYBOARD + ".Ime", "kb", null)));
        clickActivate(controller);
        assertNull(screen.getNextStartedActivity());
        assertEquals(1, ShadowPicker.sShown);
    }

    @Test
    public void applyWaitsForTheAdOnceAndTheKeyboardAnswerShowsRating() {
        // With the keyboard current, the press leads to the apply screen instead of a setup step.
        setCurrent();
        ActivityController<ThemeActivity> controller = launch();
        ShadowActivity screen = shadowOf(controller.get());

        clickActivate(controller);
        // The press starts nothing directly; the apply screen, request code 102, starts on the
        // following resume.
        assertNull(screen.getNextStartedActivityForResult());
        controller.pause().resume();
        ShadowActivity.IntentForResult apply = screen.getNextStartedActivityForResult();
        assertEquals(102, apply.requestCode);
        // A second pause and resume starts the apply screen no more, so this wait happens once per
        // press.
        controller.pause().resume();
        assertNull(screen.getNextStartedActivityForResult());

        // Result code 2 from the apply screen brings up the rating dialog showing its first title.
        screen.receiveResult(apply.intent, 2, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(mApp.getString(R.string.rate_title_1),
                ((TextView) dialog.findViewById(R.id.rate_title)).getText().toString());
    }

    @Test
    public void reminderIsScheduledAndActivationCancelsIt() {
        setCurrent();
        JobScheduler jobs = (JobScheduler) mApp.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        ActivityController<ThemeActivity> controller = launch();
        // Launching with the keyboard current schedules exactly one reminder job.
        assertEquals(1, jobs.getAllPendingJobs().size());

        // Running the job by hand with null parameters posts the reminder, whose tap opens
        // SplashActivity.
        Robolectric.setupService(ActiveNotificationService.class).onStartJob(null);
        NotificationManager manager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());

        // Pressing activate then cancels the pending job and removes the reminder notification.
        clickActivate(controller);
        assertTrue(jobs.getAllPendingJobs().isEmpty());
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    /**
     * Marks the keyboard as the current input method through the secure default-input-method
     * setting, whose value is a component id.
     */
    private void setCurrent() {
        Settings.Secure.putString(mApp.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, KEYBOARD + "/.Ime");
    }

    private ActivityController<ThemeActivity> launch() {
        // setup() runs create, start and resume; idling then runs posted work, and clearing the
        // started activities leaves each test seeing only the starts caused by its own clicks.
        ActivityController<ThemeActivity> controller = Robolectric.buildActivity(ThemeActivity.class).setup();
        shadowOf(getMainLooper()).idle();
        shadowOf(controller.get()).clearNextStartedActivities();
        return controller;
    }

    /**
     * Clicks activate and drains the main looper, so any start or dialog the click posts is
     * recorded before the caller checks.
     */
    private void clickActivate(ActivityController<ThemeActivity> controller) {
        controller.get().findViewById(R.id.btn_active).performClick();
        shadowOf(getMainLooper()).idle();
    }
}
