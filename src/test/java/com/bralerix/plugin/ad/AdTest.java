/*
 * Checks three ad paths. First, the boost result screen starts the interstitial ad screen for a
 * result, and RESULT_OK makes it show a freed size. Second, the native ad loader exposes the new
 * ad by the time its listener hears onAdLoaded. Third, the main banner still fills when its own
 * unit gets no fill. tearDown turns StandInAdService's no-fill off after each test.
 */
package com.bralerix.plugin.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralerix.plugin.activity.AdmobInterstitialActivity;
import com.bralerix.plugin.activity.ThemeActivity;
import com.bralerix.plugin.cleaner.BoostResultActivity;
import com.bralerix.plugin.cleaner.DataSize;
import com.bralerix.plugin.manager.AdManager;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.StandInAdService;
import com.ikeyboard.theme.cute.galaxy.face.fruit.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Ads through the app's own placements, served by the stand-in ad service. */
@RunWith(RobolectricTestRunner.class)
public class AdTest {
    @After
    public void tearDown() {
        StandInAdService.setNoFill(false);
    }

    @Test
    public void boostPreviewAdShowsFullScreenAndItsResultBringsTheDoneResult() {
        BoostResultActivity boost = Robolectric.buildActivity(BoostResultActivity.class).setup().get();
        // Idling runs the boost screen's posted work; that work is what starts the ad screen
        // checked below.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(boost).getNextStartedActivityForResult();
        assertEquals(AdmobInterstitialActivity.class.getName(), started.intent.getComponent().getClassName());
        // receiveResult further down hands back this same started intent, so the request it
        // answers stays paired with it.
        assertEquals(101, started.requestCode);

        // The ad screen is built from the exact intent the boost screen sent, so that it receives
        // the same extras.
        Activity adScreen = Robolectric.buildActivity(AdmobInterstitialActivity.class, started.intent).setup().get();
        TextView title = adScreen.findViewById(com.smartcross.app.R.id.nativeAdTitle);
        assertEquals("Sample ad", title.getText().toString());
        assertTrue(title.isShown());
        adScreen.findViewById(R.id.btn_close).performClick();
        // Closing both finishes the ad screen and sets RESULT_OK, which is the result passed back
        // to the boost screen below.
        assertTrue(adScreen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(adScreen).getResultCode());

        // RESULT_OK makes the boost screen draw its done result, 30..99 MB freed.
        TextView size = boost.findViewById(R.id.boostedSizeTV);
        // Before the result arrives, the size text matches none of the 70 possible done texts.
        assertFalse(doneTexts(boost).contains(size.getText().toString()));
        // receiveResult delivers onActivityResult to the boost screen with the ad screen's own
        // result code.
        shadowOf(boost).receiveResult(started.intent, shadowOf(adScreen).getResultCode(), null);
        assertTrue(doneTexts(boost).contains(size.getText().toString()));
    }

    @Test
    public void nativeAdIsReadyWhenItsLoadIsReported() {
        // Captured before loading so the test can show the listener reads a different object,
        // compared by identity.
        final Object before = AdmobNativeAdLoader.getInstance().getNativeAd();
        final List<Object> seen = new ArrayList<>();
        AdmobNativeAdLoader.loadAd(new SimpleAdListener() {
            @Override
            public void onAdLoaded() {
                seen.add(AdmobNativeAdLoader.getInstance().getNativeAd());
            }
        });
        // The load callback is delivered on the main looper. If it never runs, seen stays empty
        // and seen.get(0) throws, which fails the test.
        shadowOf(Looper.getMainLooper()).idle();
        // The ad the listener can read is the one just loaded.
        assertTrue(seen.get(0) != null && seen.get(0) != before);
    }

    @Test
    public void mainBannerFallsBackToDefaultUnitOnNoFill() {
        Context app = RuntimeEnvironment.getApplication();
        // Sets the system's current input method to a fixed keyboard component before the main
        // screen starts.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                "com.qisiemoji.inputmethod/.Ime");
        AdManager ads = AdManager.getInstance();
        // Only the main banner's own unit id is marked no-fill, so any other unit still fills.
        StandInAdService.setNoFill(ads.getAdMobAdUnitId(AdConstants.AdUnit.Banner_main.ordinal()), true);

        ThemeActivity main = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        List<AdView> banners = new ArrayList<>();
        ViewGroup container = main.findViewById(com.smartcross.app.R.id.ad_container);
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof AdView) {
                banners.add((AdView) container.getChildAt(i));
            }
        }
        // One AdView holding one child, with the loading view gone, shows the banner ended up
        // filled after its own unit failed.
        assertEquals(1, banners.size());
        assertEquals(1, banners.get(0).getChildCount());
        assertEquals(View.GONE, main.findViewById(R.id.ad_loading).getVisibility());
    }

    private static Set<String> doneTexts(Context context) {
        Set<String> texts = new HashSet<>();
        // Covers mb = 30 to 99 inclusive, 70 texts in all. For example, 30 becomes 30 * 1024 *
        // 1024 = 31457280 bytes before DataSize formats it into memory_result.
        for (long mb = 30; mb < 100; mb++) {
            texts.add(context.getString(R.string.memory_result, DataSize.getFormattedSize(mb * 1024 * 1024)));
        }
        return texts;
    }
}
