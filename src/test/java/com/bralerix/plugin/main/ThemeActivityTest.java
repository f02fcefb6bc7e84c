/*
 * Runs ThemeActivity with the input method set and ThemeServer answering. It checks the preview
 * card stack and its action button, the back dialog, the first-use guide, taps on the recommend
 * list and new intents. setUp waits until the stack holds four cards and the recommend list has an
 * adapter. Each test then acts through real touch events, clicks and lifecycle calls on one
 * controller. swipeTopCard drags the top card the way a finger would, then waits until
 * SwipeCallback.onSwiped has moved the swiped card to the front of the list.
 */
package com.bralerix.plugin.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralerix.plugin.activity.ThemeActivity;
import com.bralerix.plugin.request.model.Item;
import com.bralerix.plugin.view.adapter.ThemePreviewAdapter;
import com.ikeyboard.theme.cute.galaxy.face.fruit.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.server.ThemeServer;

/** The main screen as a new user meets it, with the keyboard current and the theme server up. */
@RunWith(RobolectricTestRunner.class)
public class ThemeActivityTest {
    private Application mApp;
    /**
     * Kept so the tests can replay lifecycle steps and deliver new intents to the same activity.
     */
    private ActivityController<ThemeActivity> mController;
    private ThemeActivity mActivity;
    private RecyclerView mPreview;
    private TextView mButton;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(mApp.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                "com.qisiemoji.inputmethod/.Ime");
        // Started before the activity is built, so the screen's first requests reach it.
        ThemeServer.start();
        mController = Robolectric.buildActivity(ThemeActivity.class).setup();
        mActivity = mController.get();
        mPreview = mActivity.findViewById(R.id.theme_item_preview);
        mButton = mActivity.findViewById(R.id.btn_active);
        // Its adapter can still be null when the wait begins; the wait condition checks for that.
        final RecyclerView recommend = mActivity.findViewById(R.id.theme_item_recommend);
        // 3 preview themes and 5 recommended ones on the server.
        waitFor(() -> mPreview.getAdapter().getItemCount() == 4 && recommend.getAdapter() != null);
        // The four preview cards are three themes plus the activate card.
        assertEquals(5, recommend.getAdapter().getItemCount());
    }

    @After
    public void tearDown() {
        ThemeServer.stop();
    }

    @Test
    public void swipeTurnsButtonToDownloadWhichOpensThatThemesStorePage() throws Exception {
        assertEquals(mActivity.getString(R.string.activate_theme), mButton.getText().toString());
        List<Item> cards = ((ThemePreviewAdapter) mPreview.getAdapter()).getDatas();
        // Index 3 is the last item, which OverLayCardLayoutManager draws as the top card.
        assertEquals(ThemePreviewAdapter.VIEW_TYPE_ACTIVE_PREVIEW, cards.get(3).key);

        // The swipe moves the top card to index 0, so the card that was at index 2 becomes the new
        // top.
        swipeTopCard();
        cards = ((ThemePreviewAdapter) mPreview.getAdapter()).getDatas();
        Item top = cards.get(cards.size() - 1);
        assertEquals("fruit_party", top.key);
        // With a theme card on top, the button offers a download instead of activation.
        assertEquals(mActivity.getString(com.smartcross.app.R.string.download), mButton.getText().toString());

        // Drains every activity started so far, so the next one read is the one the click starts.
        while (shadowOf(mApp).getNextStartedActivity() != null) {
            // drop what the screen started before
        }
        mButton.performClick();
        Intent store = shadowOf(mApp).getNextStartedActivity();
        // The intent is printed on failure; its data must end with the store details query for the
        // top theme's pkgName.
        assertTrue(String.valueOf(store), store.getDataString().endsWith("details?id=" + top.pkgName));

        // Coming back rebuilds the stack in the server's order, the activate card on top.
        mController.pause().stop().restart().start().resume();
        cards = ((ThemePreviewAdapter) mPreview.getAdapter()).getDatas();
        // The restart puts galaxy_blue back at index 0, undoing the rotation the swipe made.
        assertEquals("galaxy_blue", cards.get(0).key);
        assertEquals(ThemePreviewAdapter.VIEW_TYPE_ACTIVE_PREVIEW, cards.get(3).key);
        assertEquals(mActivity.getString(R.string.activate_theme), mButton.getText().toString());
    }

    @Test
    public void backShowsBackDialogWhoseExitLeaves() {
        // Back does not finish the screen directly; it first shows the back dialog.
        mActivity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // btn_not both dismisses the dialog and finishes the activity.
        dialog.findViewById(R.id.btn_not).performClick();
        assertTrue(!dialog.isShowing() && mActivity.isFinishing());
    }

    @Test
    public void guideShowsTwoStepsOnFirstUseOnly() {
        // The overlay is the finger step's parent view; each click on it moves the guide on one
        // step.
        View overlay = (View) mActivity.findViewById(R.id.guide_step_finger).getParent();
        ImageView lock = mActivity.findViewById(R.id.guide_lock);
        // The first click shows the lock step; the second click hides the whole overlay.
        assertEquals(View.GONE, lock.getVisibility());
        overlay.performClick();
        assertEquals(View.VISIBLE, lock.getVisibility());
        overlay.performClick();
        assertEquals(View.GONE, overlay.getVisibility());
        // A second activity in the same app gets no guide view at all, so first use is remembered
        // beyond the first activity.
        ThemeActivity again = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        assertNull(again.findViewById(R.id.guide_step_finger));
    }

    @Test
    public void recommendTapWhileTheListChangesIsIgnored() {
        RecyclerView recommend = mActivity.findViewById(R.id.theme_item_recommend);
        View item = recommend.getChildAt(0);
        // No looper idle follows, so no layout pass runs before the click. The test passes as long
        // as the click throws nothing.
        recommend.getAdapter().notifyDataSetChanged();
        // Until the next layout the item has no position: the tap does nothing.
        item.performClick();
    }

    @Test
    public void reopenWithDataThatIsNoPushKeepsTheScreen() {
        // The intent has openType SmartCross and data that is not JSON; newIntent delivers it
        // through onNewIntent.
        mController.newIntent(new Intent().putExtra("openType", "SmartCross").putExtra("data", "not json"));
        assertTrue(!mActivity.isFinishing());
    }

    /** Drags the top card across the screen to the right, as a finger would. */
    private void swipeTopCard() throws Exception {
        // All events share the down time t, and their event times advance in 20 ms steps.
        long t = SystemClock.uptimeMillis();
        float y = mPreview.getHeight() / 2f;
        float x = mPreview.getWidth() / 2f;
        mPreview.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves of x/10 each carry the finger from the centre to the right edge, half the
            // view's width.
            mPreview.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + i * x / 10, y, 0));
        }
        // The finger lifts at the right edge 220 ms after going down.
        mPreview.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 2 * x, y, 0));
        // onSwiped inserts the swiped card at index 0, so a new front item means the swipe has
        // been handled.
        final Item before = ((ThemePreviewAdapter) mPreview.getAdapter()).getDatas().get(0);
        waitFor(() -> ((ThemePreviewAdapter) mPreview.getAdapter()).getDatas().get(0) != before);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 250 slices of 50 ms of looper time, about 12.5 s, with 20 ms of real sleep in
        // each.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // Checked again after the loop, so running out of slices fails with "timed out".
        assertTrue("timed out", done.getAsBoolean());
    }
}
