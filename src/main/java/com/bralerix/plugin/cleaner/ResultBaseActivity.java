/*
 * Base screen for a result page that plays subclass-driven animations while native ads load, then
 * shows an ad in a placeholder container. onCreate fixes the order: inflate the layout, find
 * views, let the subclass set them up, seed the random generator, start ad loading, then start
 * animations. Animators that subclasses register are kept in a list so stopAnimation can end them
 * all together on the main thread. A second ad flow uses request code 101: when a matching
 * activity result comes back with RESULT_OK, the subclass shows its done ad. Static helpers tint
 * the status bar and build rotation animators.
 */
package com.bralerix.plugin.cleaner;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.ikeyboard.theme.cute.galaxy.face.fruit.R;
import com.bralerix.plugin.ad.SimpleAdListener;
import com.bralerix.plugin.manager.AdManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.afpro.lockerbase.utils.PhoneUtil;

public abstract class ResultBaseActivity extends BaseAdActivity {

    /**
     * Created on the thread that constructs the activity, which is the main thread, so runnables
     * posted here run on the UI thread.
     */
    protected final Handler mHandler = new Handler();

    protected abstract int getProcessingAdIdUnit();

    protected abstract int getDefaultProcessingAdIdUnit();

    protected abstract int getDoneAdIdUnit();

    protected abstract int getDefaultDoneAdIdUnit();

    /**
     * Holds every animator passed to addAnimatorToList until stopAnimationInner ends them and
     * empties the list.
     */
    private final List<Animator> mAnimators = new ArrayList<Animator>();

    protected FrameLayout mAdContainer;

    protected View mResultContainer;

    protected Random mRandom;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before findViews, because findViewById searches the content view.
        this.setContentView(getLayoutRes());

        findViews();

        setViews();

        // Runs before startAnimation so that subclass animations can already use mRandom.
        init();

        // 101 is the request code that onActivityResult checks before calling showDoneAdView.
        loadAdWithIds(101, getProcessingAdIdUnit(),
                getDefaultProcessingAdIdUnit(), getDoneAdIdUnit(), getDefaultDoneAdIdUnit());

        startAnimation();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void setStatusBarColor(Activity activity, int statusColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and above the window draws its own status bar background, so translucency
            // is cleared and the color is set directly.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().setStatusBarColor(calculateStatusColor(statusColor, 25));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            // The fake bar is found by its id, so repeated calls reuse one view and don't stack
            // new ones on the decor view.
            View fakeStatusBarView = decorView.findViewById(R.id.statusbarutil_fake_status_bar_view);
            if (fakeStatusBarView != null) {
                if (fakeStatusBarView.getVisibility() == View.GONE) {
                    fakeStatusBarView.setVisibility(View.VISIBLE);
                }
                fakeStatusBarView.setBackgroundColor(calculateStatusColor(statusColor, 25));
            } else {
                decorView.addView(createStatusBarView(activity, statusColor, 25));
            }
            // Without fitsSystemWindows the content would sit under the translucent status bar and
            // the fake bar.
            setRootView(activity);
        }
    }

    private static View createStatusBarView(Activity activity, int color, int alpha) {
        // 绘制一个和状态栏一样高的矩形
        View statusBarView = new View(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                PhoneUtil.getStatusBarHeight(activity.getApplicationContext()));
        statusBarView.setLayoutParams(params);
        statusBarView.setBackgroundColor(calculateStatusColor(color, alpha));
        statusBarView.setId(R.id.statusbarutil_fake_status_bar_view);
        return statusBarView;
    }

    /**
     * 设置根布局参数
     */
    private static void setRootView(Activity activity) {
        ViewGroup parent = activity.findViewById(android.R.id.content);
        for (int i = 0, count = parent.getChildCount(); i < count; i++) {
            View childView = parent.getChildAt(i);
            if (childView instanceof ViewGroup) {
                childView.setFitsSystemWindows(true);
                ((ViewGroup) childView).setClipToPadding(true);
            }
        }
    }

    /**
     * 计算出来的颜色
     *
     * @param color 原始颜色
     * @param alpha 透明值
     * @return 最终的状态栏颜色
     */
    private static int calculateStatusColor(int color, int alpha) {
        // An alpha of 0 leaves the color unchanged, including its own alpha channel.
        if (alpha == 0) {
            return color;
        }
        // Each channel is scaled toward black. With alpha 25, a ≈ 0.902, so red 200 becomes
        // (int)(200 × 0.902 + 0.5) = 180.
        float a = 1 - alpha / 255f;
        int red = color >> 16 & 0xff;
        int green = color >> 8 & 0xff;
        int blue = color & 0xff;
        red = (int) (red * a + 0.5);
        green = (int) (green * a + 0.5);
        blue = (int) (blue * a + 0.5);
        // The result is always fully opaque, whatever the alpha of the input color.
        return 0xff << 24 | (red << 16) | (green << 8) | blue;
    }

    protected void addAnimatorToList(Animator animator) {
        // Null animators are dropped, so it is fine to pass the results of the rotation helpers,
        // which can be null.
        if (null != animator) {
            mAnimators.add(animator);
        }
    }

    protected abstract void startAnimation();

    /**
     * Animators must be touched on the thread that runs them, so calls from other threads are
     * posted to the main-thread handler.
     */
    protected final void stopAnimation() {
        // stop animation
        if(Looper.getMainLooper() == Looper.myLooper()) {
            stopAnimationInner();
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    stopAnimationInner();
                }
            });
        }

    }

    private void stopAnimationInner() {
        for (Animator animator : mAnimators) {
            if (null != animator && animator.isRunning()) {
                // end() jumps each running animator to its final value, unlike cancel(), which
                // leaves it where it stopped.
                animator.end();
            }
        }
        // Clearing the list means a later stopAnimation won't touch animators that were already
        // stopped.
        mAnimators.clear();
    }

    protected void findViews() {

        // Either view can be null if the layout lacks that id, and addToAdContainer allows for a
        // null container.
        mAdContainer = this.findViewById(R.id.fl_adplaceholder);

        mResultContainer = findViewById(R.id.resultContainer);
    }

    protected abstract int getLayoutRes();

    protected abstract void setViews();

    public Animator fadeOut(View view, int duration) {
        // The animator is started here and also returned, so the caller can register it with
        // addAnimatorToList.
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
        fadeOut.setInterpolator(new DecelerateInterpolator());
        fadeOut.setDuration(duration);
        fadeOut.start();

        return fadeOut;
    }

    public Animator scaleIn(View view, int duration) {
        // The view is made visible first, because a GONE or INVISIBLE view would not show its
        // scale and fade.
        view.setVisibility(View.VISIBLE);
        ObjectAnimator fade = ObjectAnimator.ofFloat(view, "alpha", 0, 1);
        fade.setDuration(duration).setInterpolator(new LinearInterpolator());
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 0, 1);
        scaleX.setDuration(duration).setInterpolator(new LinearInterpolator());
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 0, 1);
        scaleY.setDuration(duration).setInterpolator(new LinearInterpolator());

        AnimatorSet animSet = new AnimatorSet();
        // All three animators share the same duration and a linear interpolator, so the view grows
        // and fades in as one motion.
        animSet.playTogether(fade, scaleX, scaleY);
        animSet.start();

        return animSet;
    }

    public static ObjectAnimator getRotationFloatAnimator(View view, int repeatCount, Interpolator interpolator,
                                                          long duration, int repeatMode, float... values) {
        // The animator is returned unstarted, so the caller must call start() on it.
        if (view == null) {
            return null;
        }
        ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(view, "rotation", values);
        rotationAnimator.setRepeatCount(repeatCount);
        rotationAnimator.setDuration(duration);
        rotationAnimator.setInterpolator(interpolator);
        rotationAnimator.setRepeatMode(repeatMode);

        return rotationAnimator;
    }


    protected ObjectAnimator getRotationAnimator(View view, long duration) {
        if(view == null) {
            return null;
        }
        // A full 0 to 360 turn that restarts with a linear curve gives an even spin. By default it
        // repeats forever, so only stopAnimation or cancel ends it.
        return getRotationFloatAnimator(view, getRotationAnimatorRepeatCount(),
                getLinearInterpolator(), duration, ValueAnimator.RESTART, 0f, 360f);
    }

    /**
     * Subclasses can override this to get a rotation that stops after a fixed number of repeats.
     */
    protected int getRotationAnimatorRepeatCount() {
        return ValueAnimator.INFINITE;
    }

    protected Interpolator getLinearInterpolator() {
        return new LinearInterpolator();
    }

    /**
     * Inflated with a null parent, so the ad view gets its layout params only when
     * addToAdContainer adds it.
     */
    protected void onAdMobInstallAdLoaded(NativeAppInstallAd ad) {
        NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater().inflate(R.layout.ad_app_install, null);
        customizeAdView(adView);
        populateAppInstallAdView(ad, adView);
        addToAdContainer(adView);
    }

    protected void onAdMobContentAdLoaded(NativeContentAd ad) {
        NativeContentAdView adView = (NativeContentAdView) getLayoutInflater().inflate(R.layout.ad_content, null);
        customizeAdView(adView);
        populateContentAdView(ad, adView);
        addToAdContainer(adView);
    }

    /**
     * Hook for subclasses, called before the ad data is bound. It does nothing by default.
     */
    protected void customizeAdView(View adView) {
    }

    protected void addToAdContainer(View adView) {
        if(mAdContainer != null) {
            // Old content is removed first, so the container shows at most one ad at a time.
            mAdContainer.removeAllViews();
            mAdContainer.addView(adView);
        }
    }

    protected void loadAdWithIds(final int requestCode, final int previewAdIdUnit, final int defaultPreviewAdIdUnit, final int doneAdIdUnit, final int defaultDoneAdIdUnit) {
        preloadPreviewAd(requestCode, previewAdIdUnit, defaultPreviewAdIdUnit);
        final Context context = this;
        // The done ad loads in parallel with the preview preload. When it loads, the cached ad is
        // taken from AdManager and passed to addAdToView.
        AdManager.getInstance().loadSingleRefAdmobNativeAd(ResultBaseActivity.this, doneAdIdUnit, new SimpleAdListener() {
            @Override
            public void onAdLoaded() {
                addAdToView(AdManager.getInstance().consumeCachedNativeAd(doneAdIdUnit));
            }

            @Override
            public void onAdLoadFailed() {
                // fall back to the default ad unit
                AdManager.getInstance().loadSingleRefAdmobNativeAd(context, defaultDoneAdIdUnit,
                        new SimpleAdListener() {
                            @Override
                            public void onAdLoaded() {
                                addAdToView(AdManager.getInstance().consumeCachedNativeAd(defaultDoneAdIdUnit));
                            }
                        }, mAdChoicePos);
            }
        }, mAdChoicePos);
    }

    @Override
    protected void onDestroy() {
        // Passing null removes every pending callback, including a stopAnimationInner posted from
        // a background thread.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request started by loadAdWithIds, and only a RESULT_OK answer, leads to the
        // done ad. Other results are ignored.
        if(requestCode == 101) {
            if(resultCode == RESULT_OK) {
                showDoneAdView();
            }
        }
    }

    protected abstract void showDoneAdView();

    protected void addAdToView(Object ad) {
        // Objects of any other type, including null, are ignored.
        if (ad instanceof NativeAppInstallAd) {
            onAdMobInstallAdLoaded((NativeAppInstallAd) ad);
        } else if (ad instanceof NativeContentAd) {
            onAdMobContentAdLoaded((NativeContentAd) ad);
        }
    }

    protected void init() {
        // Seeding with the current time gives a different sequence on each launch.
        mRandom = new Random(System.currentTimeMillis());
    }
}
