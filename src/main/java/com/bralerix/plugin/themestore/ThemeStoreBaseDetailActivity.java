/*
 * Base for full-screen item detail screens that can be swiped away and show a preview image, a
 * download button and a native ad. Subclasses supply the ad unit ids, the tracking label and item
 * loading, and call buildUi once item data is ready. After creation, onPostCreate plays the enter
 * animation and fills the ad slot: a cached ad is shown at once, otherwise the main unit is loaded
 * after a short delay, with one retry on the default unit. Whenever an ad is shown, another is
 * requested for the cache so the next detail screen can use it. Leaving by system back or the back
 * button runs a slide-down exit animation before finishing.
 */
package com.bralerix.plugin.themestore;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Bundle;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.common.util.PackageUtils;
import com.common.widgets.RatioImageView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.ikeyboard.theme.cute.galaxy.face.fruit.R;
import com.bralerix.event.Tracker;
import com.bralerix.plugin.activity.BaseActivity;
import com.bralerix.plugin.ad.SimpleAdListener;
import com.bralerix.plugin.manager.AdManager;
import com.bralerix.plugin.manager.App;
import com.bralerix.plugin.request.model.Designer;
import com.bralerix.plugin.request.model.Item;

import im.amomo.loading.LoadingIndicatorView;

/**
 * Button clicks arrive through View.OnClickListener.onClick, which this class leaves to
 * subclasses; onClickDownload holds the shared tracking step.
 */
public abstract class ThemeStoreBaseDetailActivity<T> extends BaseActivity implements View.OnClickListener {
    /**
     * The ad currently held, kept so onDestroy can destroy it; it is set even when a cached ad is
     * rejected for an empty headline.
     */
    private NativeAd mAd;
    private RatioImageView mImagePreview;

    protected String itemName;
    private FrameLayout mAdContainerView;
    private View mLayoutContainer;
    private View mLayoutInfo;
    protected Button buttonDownload;
    protected Item mItem;
    private LoadingIndicatorView mLoadingView;
    private NativeAdView mNativeAdView;

    /**
     * Guards lazyLoadAdmobNativeAd so the delayed first load is posted at most once per screen.
     */
    private boolean mAdmobNativeAdInitialized = false;
    private Runnable mAdmobNativeAdRunnable = new Runnable() {
        @Override
        public void run() {
            // A visible load rather than a preload, with fallback to the default unit allowed.
            loadAdmobNativeAd(getApplicationContext(), getAdmobNativeIdUnit(), false, true);
        }
    };

    protected abstract String getTrackerLayoutDownloadBtn();
    protected abstract void fetchItem(String itemId);
    protected abstract int getAdmobNativeIdUnit();
    protected abstract int getAdmobNativeIdUnitDefault();

    protected int getAdmobLayoutResId() {
        return R.layout.activity_base_category_item_detail_admob;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window feature and flags are set before super.onCreate and setContentView, since
        // Android refuses requestWindowFeature once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(getAdmobLayoutResId());
        ThemeStoreSwipeBackLayout dragView = findViewById(R.id.layout_main);

        mLayoutContainer = findViewById(com.smartcross.app.R.id.container);
        mLayoutInfo = findViewById(R.id.layout_info);
        mImagePreview = findViewById(R.id.image_preview);
        buttonDownload = findViewById(R.id.button_download);
        mAdContainerView = findViewById(com.smartcross.app.R.id.ad_container);
        mLoadingView = findViewById(R.id.loading);
        View back = findViewById(R.id.btn_back);

        // The preview view is optional in the layout, and subclasses can hide it by overriding
        // showDetailImage.
        if (mImagePreview != null) {
            mImagePreview.setVisibility(showDetailImage() ? View.VISIBLE : View.GONE);
        }

        dragView.setDragEdge(ThemeStoreSwipeBackLayout.DragEdge.TOP);
        buttonDownload.setOnClickListener(this);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitAnimation();
            }
        });
    }


    @Override
    protected void onDestroy() {
        try {
            // Only the two native ad types used here are destroyed; any exception from destroy is
            // printed and teardown continues.
            if (mAd instanceof NativeAppInstallAd) {
                ((NativeAppInstallAd) mAd).destroy();
            } else if (mAd instanceof NativeContentAd) {
                ((NativeContentAd) mAd).destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Pairs with the postDelay in lazyLoadAdmobNativeAd for the same runnable.
        removeCallbacks(mAdmobNativeAdRunnable);
        mLoadingView.setVisibility(View.GONE);
        super.onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate, so the views found there exist before the animation and the ad
        // loading touch them.
        enterAnimation();
        loadAd();
    }

    private void loadAd() {
        mLoadingView.setVisibility(View.VISIBLE);
        // 先load admob
        NativeAd consumeAd = AdManager.getInstance().consumeCachedNativeAd(getAdmobNativeIdUnit());
        // An ad counts only when its headline is non-empty: a cached content ad with an empty
        // headline is consumed but not shown, and the screen falls back to a fresh load.
        boolean hasAd = false;
        if (consumeAd != null) {
            mAd = consumeAd;

            if (consumeAd instanceof NativeAppInstallAd) {
                NativeAppInstallAd appInstallAd = (NativeAppInstallAd) consumeAd;
                if (!TextUtils.isEmpty(appInstallAd.getHeadline())) {
                    hasAd = true;
                    mNativeAdView = loadNativeAppInstallAd(appInstallAd);
                }
            } else if (consumeAd instanceof NativeContentAd) {
                NativeContentAd contentAd = (NativeContentAd) consumeAd;
                if (!TextUtils.isEmpty(contentAd.getHeadline())) {
                    hasAd = true;
                    mNativeAdView = loadNativeContentAd(contentAd);
                }
            }
            if (hasAd) {
                mLoadingView.setVisibility(View.GONE);
                // Index 0 makes the ad the first child of the container, so it is drawn behind any
                // other children.
                mAdContainerView.addView(mNativeAdView, 0);

                // Refills the cache after taking its ad.
                preLoadNextAd();
            }
        }
        if (!hasAd) {
            lazyLoadAdmobNativeAd();
        }
    }

    private void preLoadNextAd() {
        // isPreload true makes onAdLoaded skip consuming, so the result stays in the cache for the
        // next loadAd; fallback to the default unit is still allowed.
        loadAdmobNativeAd(App.getContext(), getAdmobNativeIdUnit(), true, true);
    }

    private void lazyLoadAdmobNativeAd() {
        if (!mAdmobNativeAdInitialized) {
            mAdmobNativeAdInitialized = true;

            postDelay(mAdmobNativeAdRunnable, 100);
        }
    }

    private void loadAdmobNativeAd(Context context, final int adUnitId, final boolean isPreload, final boolean loadDefaultIdIfFail) {
        AdManager.getInstance().loadSingleRefAdmobNativeAd(context, adUnitId, new SimpleAdListener() {

            @Override
            public void onAdStartLoad(boolean isPreLoad) {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
                // After destroy the ad stays in the cache for the next detail screen.
                if (!isPreload && !isDestroyed()) {
                    // Takes the ad that just arrived from the cache and shows it under the same
                    // headline rule as loadAd, then starts the next preload.
                    mAd = AdManager.getInstance().consumeCachedNativeAd(adUnitId);
                    if (mAd != null) {
                        if (mAd instanceof NativeAppInstallAd) {
                            NativeAppInstallAd appInstallAd = (NativeAppInstallAd) mAd;
                            if (TextUtils.isEmpty(appInstallAd.getHeadline())) {
                                // An ad without a headline only clears the spinner; the slot stays
                                // empty.
                                mLoadingView.setVisibility(View.GONE);
                            } else {
                                mNativeAdView = loadNativeAppInstallAd(appInstallAd);
                                mLoadingView.setVisibility(View.GONE);
                                mAdContainerView.addView(mNativeAdView, 0);

                                preLoadNextAd();
                            }
                        } else if (mAd instanceof NativeContentAd) {
                            NativeContentAd contentAd = (NativeContentAd) mAd;
                            if (TextUtils.isEmpty(contentAd.getHeadline())) {
                                mLoadingView.setVisibility(View.GONE);
                            } else {
                                mNativeAdView = loadNativeContentAd(contentAd);
                                mLoadingView.setVisibility(View.GONE);
                                mAdContainerView.addView(mNativeAdView, 0);

                                preLoadNextAd();
                            }
                        }
                    }

                }
            }

            @Override
            public void onAdLoadFailed() {
                // One retry: the default unit is tried with the same preload flag but with
                // fallback off. If the main unit fails and then the default unit also fails, the
                // second failure reaches the else branch and hides the spinner instead of retrying
                // again.
                if (loadDefaultIdIfFail) {
                    loadAdmobNativeAd(context, getAdmobNativeIdUnitDefault(), isPreload, false);
                } else {
                    // Runs for failed preloads too, hiding the spinner there as well.
                    mLoadingView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAdClicked() {
            }

        }, 0);
    }

    public NativeAppInstallAdView loadNativeAppInstallAd(NativeAppInstallAd nativeAppInstallAd) {
        // Inflated without a parent; loadAd and onAdLoaded add it to the ad container.
        NativeAppInstallAdView view = (NativeAppInstallAdView) LayoutInflater.from(getApplicationContext()).inflate(R.layout.theme_store_detail_ad_admob_app_install_ad_view, null, false);

        TextView titleTv = view.findViewById(R.id.ad_title);
        TextView descTv = view.findViewById(R.id.ad_desc);
        Button btnInstall = view.findViewById(R.id.ad_button);
        ImageView imageView = view.findViewById(R.id.ad_icon);

        // The asset views are registered before setNativeAd, which the Mobile Ads SDK expects so
        // it can associate them with the ad.
        view.setCallToActionView(btnInstall);
        view.setHeadlineView(titleTv);
        view.setBodyView(descTv);
        view.setIconView(imageView);

        // The icon is optional; without one the icon view keeps its layout default.
        if (nativeAppInstallAd.getIcon() != null) {
            Glide.with(imageView.getContext()).load(nativeAppInstallAd.getIcon().getUri()).into(imageView);
        }

        titleTv.setText(nativeAppInstallAd.getHeadline());
        btnInstall.setText(nativeAppInstallAd.getCallToAction());
        descTv.setText(nativeAppInstallAd.getBody());

        view.setNativeAd(nativeAppInstallAd);
        return view;
    }

    public NativeContentAdView loadNativeContentAd(NativeContentAd nativeContentAd) {
        // Uses the same view ids as the app-install layout, but the logo is loaded into ad_icon
        // and the button shows a fixed label instead of the ad's call to action.
        NativeContentAdView view = (NativeContentAdView) LayoutInflater.from(getApplicationContext()).inflate(R.layout.theme_store_detail_ad_admob_content_ad_view, null, false);

        TextView titleTv = view.findViewById(R.id.ad_title);
        TextView descTv = view.findViewById(R.id.ad_desc);
        Button btnInstall = view.findViewById(R.id.ad_button);
        ImageView imageView = view.findViewById(R.id.ad_icon);

        view.setCallToActionView(btnInstall);
        view.setHeadlineView(titleTv);
        view.setBodyView(descTv);
        if (nativeContentAd.getLogo() != null) {
            Glide.with(imageView.getContext()).load(nativeContentAd.getLogo().getUri()).into(imageView);
        }

        titleTv.setText(nativeContentAd.getHeadline());
        btnInstall.setText(R.string.theme_store_ad_label_go);
        descTv.setText(nativeContentAd.getBody());

        view.setNativeAd(nativeContentAd);
        return view;
    }

    @Override
    public void supportFinishAfterTransition() {
        super.supportFinishAfterTransition();
    }

    private synchronized void enterAnimation() {
        Animation anim =AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
        anim.setInterpolator(new FastOutSlowInInterpolator());

        // Only the info panel slides in from the bottom.
        mLayoutInfo.setAnimation(anim);
        anim.start();
    }

    @Override
    public void finish() {
        // Set before super.finish so the closing transition is a fade; onPause skips it by calling
        // the parent finish directly.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        super.finish();
    }

    synchronized void exitAnimation() {
        // Slides the whole container down by the info panel's height over the medium animation
        // time and finishes only when the animation ends, so both back paths wait for it.
        mLayoutContainer.animate()
                .translationY(mLayoutInfo.getHeight())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        supportFinishAfterTransition();
                    }
                })
                .setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime))
                .setInterpolator(new FastOutSlowInInterpolator())
                .start();
    }

    protected void buildUi(Context context, String itemName, String imageUrl, String pkgName) {
        // Overload for items without a designer.
        buildUi(context, itemName, imageUrl, pkgName, null);
    }

    protected void buildUi(Context context, String itemName, String imageUrl, String pkgName, Designer designer) {
        // Stored in a protected field so subclasses can read the name later.
        this.itemName = itemName;
        if (showDetailImage() && mImagePreview != null) {
            Glide.with(App.getContext())
                    .load(imageUrl)
                    .centerCrop()
                    .placeholder(R.color.theme_store_image_place_holder)
                    .error(R.color.theme_store_image_place_holder)
                    .into(mImagePreview);
        }

        // An installed package disables the button and shows the downloaded background; otherwise
        // the button is enabled with the primary background, so calling buildUi again after an
        // install updates it.
        if (PackageUtils.isPackageInstalled(context, pkgName)) {
            buttonDownload.setEnabled(false);
            buttonDownload.setBackgroundResource(R.drawable.sticker_downloaded_button_bg);
        } else {
            buttonDownload.setEnabled(true);
            buttonDownload.setBackgroundResource(R.drawable.btn_primary_background);
        }
    }

    protected boolean showDetailImage() {
        return true;
    }

    @Override
    public void onBackPressed() {
        exitAnimation();
    }


    protected void onClickDownload() {
        // Logs only when the subclass gives a non-empty event name; the extra always carries the
        // value "shortcut".
        String layout = getTrackerLayoutDownloadBtn();
        if (!TextUtils.isEmpty(layout)) {
            Tracker.Extra extra = new Tracker.Extra();
            extra.put("theme_store_theme_detail_item_download_btn_extra", "shortcut");
            com.common.track.Tracker.onEvent(App.getContext(), layout, "click", extra);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Calls the parent finish directly, skipping this class's fade transition, so the detail
        // screen closes whenever it leaves the foreground.
        super.finish();
    }
}
