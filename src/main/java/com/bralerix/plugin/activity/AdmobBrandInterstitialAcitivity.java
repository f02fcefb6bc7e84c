package com.bralerix.plugin.activity;

import android.view.View;

import com.google.android.gms.ads.formats.NativeAd;
import com.bralerix.plugin.ad.AdController;

/**
 * The opening ad in the splash ad layouts of AdController.wrapAdView, with a floating
 * call-to-action. AdmobNativeAdLoader.showBrandAd opens it.
 */
public class AdmobBrandInterstitialAcitivity extends AdmobInterstitialActivity {
    /**
     * Only the view differs. Everything else, including finishing when this returns null, comes
     * from AdmobInterstitialActivity.
     */
    @Override
    protected View wrapAdView(NativeAd ad) {
        return AdController.getInstance().wrapAdView(this, ad);
    }
}
