/*
 * Checks that a failing ThemeServer leaves two screens untouched: the promotion install view keeps
 * its description and the store grid stays empty. setUp starts the server and inflates
 * SplashInstallView without a parent, so PromotionPresenter can be driven without an activity.
 * tearDown stops the server. waitFor is public and static, so other tests can step the main looper
 * until a condition holds or it times out.
 */
package com.bralerix.plugin.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralerix.plugin.presenter.promotion.PromotionPresenter;
import com.bralerix.plugin.themestore.StoreActivity;
import com.bralerix.plugin.view.SplashInstallView;
import com.ikeyboard.theme.cute.galaxy.face.fruit.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.server.ThemeServer;

/** The theme data travels from the theme server stand-in through ThemeRepository to the screens. */
@RunWith(RobolectricTestRunner.class)
public class ThemeDataTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    private SplashInstallView mInstallView;
    private TextView mDescription;

    @Before
    public void setUp() {
        ThemeServer.start();
        // The layout is inflated with a null root; the cast requires the layout's root view to be
        // a SplashInstallView.
        mInstallView = (SplashInstallView) LayoutInflater.from(mContext).inflate(R.layout.splash_install_view, null);
        mDescription = mInstallView.findViewById(R.id.tv_install_description);
    }

    @After
    public void tearDown() {
        ThemeServer.stop();
    }

    /** Idles the main looper (where Retrofit answers) until done, for at most about 5 s. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            // Each slice advances 20 ms of looper time, then sleeps 20 ms of real time so replies
            // from other threads can arrive.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void errorAnswerLeavesScreensAsTheyWere() throws Exception {
        // Set before any request is made, so every answer in this test is an error.
        ThemeServer.setFailing(true);
        // The text before any request is the baseline compared at the end.
        String before = mDescription.getText().toString();

        new PromotionPresenter(mInstallView, mContext).onCreate();
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
        RecyclerView grid = store.findViewById(R.id.rv_content_themes);
        // The keyboard list and the store's first page, both answered with HTTP 500.
        waitFor(() -> ThemeServer.requestCount() == 2);
        // Reaching two requests does not mean their callbacks have run; this idle delivers them.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(before, mDescription.getText().toString());
        // No themes reached the grid after the failed first page.
        assertEquals(0, grid.getAdapter().getItemCount());
    }
}
