/*
 * Exercises the theme store entry points while the theme server runs. A theme-store push adds a
 * home-screen shortcut and a badge count, and the store splash clears that badge and starts an
 * interstitial. The store grid loads pages as it scrolls, and the detail screen's download button
 * opens a store page. Broadcasts and started activities are read from the Application's shadow,
 * and the grid is polled with waitFor until the server's pages have arrived and been laid out.
 */
package com.bralerix.plugin.themestore;

import static com.bralerix.plugin.repository.ThemeDataTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.bralerix.plugin.activity.AdmobInterstitialActivity;
import com.ikeyboard.theme.cute.galaxy.face.fruit.R;
import com.smartcross.app.SmartCross;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.server.ThemeServer;

@RunWith(RobolectricTestRunner.class)
public class ThemeStoreTest {
    /**
     * Taken at construction; JUnit builds a new instance for every test, so each test gets the
     * current Application.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        ThemeServer.start();
    }

    @After
    public void tearDown() {
        ThemeServer.stop();
    }

    /**
     * Collects every broadcast sent so far with the given action, in send order, so the last
     * element is the latest one.
     */
    private List<Intent> broadcasts(String action) {
        List<Intent> found = new ArrayList<>();
        for (Intent intent : shadowOf(mApp).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }

    @Test
    public void pushCreatesShortcutOnceAndAddsToBadge() {
        // Two theme-store pushes with counts 3 and 2 and different ids.
        SmartCross.onPushReceived(mApp, "{\"push_type\":\"theme_store\",\"count\":3,\"smart_cross_id\":9}");
        SmartCross.onPushReceived(mApp, "{\"push_type\":\"theme_store\",\"count\":2,\"smart_cross_id\":10}");

        List<Intent> shortcuts = broadcasts("com.android.launcher.action.INSTALL_SHORTCUT");
        // Both pushes yield one shortcut only, while the latest badge broadcast holds their sum, 3
        // + 2 = 5.
        assertEquals(1, shortcuts.size());
        Intent launch = shortcuts.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(ThemeStoreSplash.class.getName(), launch.getComponent().getClassName());
        List<Intent> badges = broadcasts("android.intent.action.BADGE_COUNT_UPDATE");
        assertEquals(5, badges.get(badges.size() - 1).getIntExtra("badge_count", -1));

        // The shortcut opens the store's splash, which clears the badge and shows the store's ad.
        ThemeStoreSplash splash = Robolectric.buildActivity(ThemeStoreSplash.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        badges = broadcasts("android.intent.action.BADGE_COUNT_UPDATE");
        // After the splash the latest badge broadcast holds 0.
        assertEquals(0, badges.get(badges.size() - 1).getIntExtra("badge_count", -1));
        assertEquals(AdmobInterstitialActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Waits until the first page, 4 items, is in the adapter and at least one child is laid out,
     * so view holders exist for clicks.
     */
    private RecyclerView openStore(StoreActivity store) throws Exception {
        RecyclerView grid = store.findViewById(R.id.rv_content_themes);
        waitFor(() -> grid.getAdapter().getItemCount() == 4 && grid.getChildCount() > 0);
        return grid;
    }

    @Test
    public void storeLoadsNextPageAtTheEnd() throws Exception {
        RecyclerView grid = openStore(Robolectric.buildActivity(StoreActivity.class).setup().get());

        // Scrolling to the last item, position 3, triggers loading the next page; the wait
        // succeeds once the count reaches 8, a second page of 4.
        grid.smoothScrollToPosition(3);

        waitFor(() -> grid.getAdapter().getItemCount() == 8);
    }

    @Test
    public void detailDownloadOpensStorePage() throws Exception {
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
        // Clicking the first tile starts the detail screen, and that intent is reused to build the
        // detail activity as the tap would.
        openStore(store).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detailIntent = shadowOf(store).getNextStartedActivity();

        ThemeStoreThemeDetailActivity detail =
                Robolectric.buildActivity(ThemeStoreThemeDetailActivity.class, detailIntent).setup().get();
        detail.findViewById(R.id.button_download).performClick();

        Intent page = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The data string doubles as the failure message, so a mismatch reports the actual link.
        assertTrue(page.getDataString(), page.getDataString().endsWith("id=com.example.theme.galaxyblue"));
    }
}
