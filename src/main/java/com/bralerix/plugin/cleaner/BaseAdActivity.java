/*
 * Base class for screens that show native ads. Two static helpers bind a loaded app-install ad or
 * content ad to its view: they look up fixed child ids, fill in the text and images, and then
 * attach the ad object. preloadPreviewAd asks the AdManager singleton for a native ad on one unit,
 * tries a second unit once if that fails, and shows whichever loads through showNativeAdForResult
 * with the caller's request code.
 */
package com.bralerix.plugin.cleaner;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.ikeyboard.theme.cute.galaxy.face.fruit.R;
import com.bralerix.plugin.activity.BaseActivity;
import com.bralerix.plugin.ad.SimpleAdListener;
import com.bralerix.plugin.manager.AdManager;

import java.util.List;

public class BaseAdActivity extends BaseActivity {
    protected final int mAdChoicePos = 1;

    /**
     * Assigns the headline, body, call-to-action, icon and media children before reading them
     * back, so the getters used for filling text below return these views; the casts require those
     * ids to be TextView and ImageView in the layout.
     */
    protected static void populateAppInstallAdView(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView) {
        nativeAppInstallAd.getVideoController();
        adView.setHeadlineView(adView.findViewById(R.id.ad_title));
        adView.setBodyView(adView.findViewById(R.id.ad_desc));
        adView.setCallToActionView(adView.findViewById(R.id.ad_cta_btn));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setMediaView(adView.findViewById(R.id.ad_image));
        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());
        // Attaching the ad comes after every asset view is registered and filled, so the ad is
        // bound to the final set of views.
        adView.setNativeAd(nativeAppInstallAd);
    }

    /**
     * Same binding as the app-install helper, but a content ad carries an image list and an
     * optional logo instead of an icon and a media view.
     */
    protected static void populateContentAdView(NativeContentAd nativeContentAd, NativeContentAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.ad_title));
        adView.setImageView(adView.findViewById(R.id.ad_image));
        adView.setBodyView(adView.findViewById(R.id.ad_desc));
        adView.setCallToActionView(adView.findViewById(R.id.ad_cta_btn));
        adView.setLogoView(adView.findViewById(R.id.ad_icon));
        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());

        List<NativeAd.Image> images = nativeContentAd.getImages();
        // An empty image list leaves the image view showing whatever it already had.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }
        NativeAd.Image logoImg = nativeContentAd.getLogo();
        // A missing logo hides the icon view with INVISIBLE, which keeps its layout space; the
        // else branch makes it visible again in case an earlier ad hid it.
        if (logoImg == null) {
            adView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImg.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(nativeContentAd);
    }

    protected void preloadPreviewAd(final int requestCode,
                                    final int previewAdIdUnit, final int defaultPreviewAdIdUnit) {
        // Needed because inside the anonymous listeners below, this refers to the listener rather
        // than the activity.
        final BaseAdActivity instance = this;
        // Two-step load: the requested unit first, then defaultPreviewAdIdUnit only if that load
        // fails; if both fail nothing is shown and the caller gets no callback.
        AdManager.getInstance().loadSingleRefAdmobNativeAd(this, previewAdIdUnit,
                new SimpleAdListener() {
                    @Override
                    public void onAdLoaded() {
                        AdManager.getInstance().showNativeAdForResult(previewAdIdUnit, instance, null, requestCode);
                        // Placed right after the show call because overridePendingTransition only
                        // affects a transition started just before it.
                        BaseAdActivity.this.overridePendingTransition(R.anim.splash_animation_in, R.anim.splash_animation_out);
                    }

                    @Override
                    public void onAdLoadFailed() {
                        // Fall back to the default ad unit
                        AdManager.getInstance().loadSingleRefAdmobNativeAd(instance, defaultPreviewAdIdUnit,
                                new SimpleAdListener() {
                                    @Override
                                    public void onAdLoaded() {
                                        AdManager.getInstance().showNativeAdForResult(
                                                defaultPreviewAdIdUnit, instance, null, requestCode);
                                        BaseAdActivity.this.overridePendingTransition(R.anim.splash_animation_in, R.anim.splash_animation_out);
                                    }

                                    // A failure of the fallback unit ends the chain silently;
                                    // there is no third attempt.
                                    @Override
                                    public void onAdLoadFailed() {
                                    }

                                    @Override
                                    public void onAdClosed() {
                                    }

                                    @Override
                                    public void onAdClicked() {
                                    }

                                    @Override
                                    public void onAdStartLoad(boolean isPreLoad) {
                                    }

                                    @Override
                                    public void onAdOpened() {
                                    }
                                });
                    }

                    @Override
                    public void onAdClosed() {
                    }

                    @Override
                    public void onAdClicked() {
                    }

                    @Override
                    public void onAdStartLoad(boolean isPreLoad) {
                    }

                    @Override
                    public void onAdOpened() {
                    }
                });
    }

    /**
     * Only forwards to the parent, leaving subclasses to handle whatever result the requestCode
     * given to preloadPreviewAd produces.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
