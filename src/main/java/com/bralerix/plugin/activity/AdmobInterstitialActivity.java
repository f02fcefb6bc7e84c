package com.bralerix.plugin.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.formats.NativeAd;
import com.ikeyboard.theme.cute.galaxy.face.fruit.R;
import com.bralerix.plugin.ad.AdmobNativeAdLoader;
import com.bralerix.plugin.manager.AdManager;

/**
 * A full-screen native ad with a close button. AdmobNativeAdLoader.showAd opens it on the opening
 * ad; AdManager.showNativeAdForResult opens it on the cached ad of the unit in EXTRA_AD_UNIT. Once
 * the ad is on screen the result is RESULT_OK. With no ad to show it finishes at once.
 */
public class AdmobInterstitialActivity extends BaseActivity {
    public static final String EXTRA_AD_UNIT = "ad_unit";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 means no unit was given, so the loader's opening ad is shown instead of a cached one.
        int unit = getIntent().getIntExtra(EXTRA_AD_UNIT, -1);
        // Taking the ad removes it from the cache, so a second open for the same unit finds none.
        NativeAd ad = unit < 0 ? AdmobNativeAdLoader.getInstance().getNativeAd()
                : AdManager.getInstance().consumeCachedNativeAd(unit);
        View adView = wrapAdView(ad);
        if (adView == null) {
            // No result is set on this path, so the caller gets RESULT_CANCELED.
            finish();
            return;
        }
        setContentView(R.layout.activity_admob_interstitial);
        ((ViewGroup) findViewById(R.id.ad_frame)).addView(adView);
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // RESULT_OK is set only after the ad view is in place.
        setResult(RESULT_OK);
    }

    /**
     * The ad's view, or null for a missing ad.
     */
    protected View wrapAdView(NativeAd ad) {
        return AdmobNativeAdLoader.wrapAdView(this, ad,
                getLayoutInflater().inflate(R.layout.admob_native_ad_content, null));
    }
}
