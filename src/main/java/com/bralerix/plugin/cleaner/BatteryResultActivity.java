/*
 * Result screen shown after a battery optimization. A view spins once, the optimization panel
 * flips away, and the screen then shows either a done panel or the result panel with a native ad,
 * depending on whether the done ad has loaded by then. It fills ResultBaseActivity's hooks for
 * layout, views, animation and ad units. mIsADLoaded and mIsResultShown handle both orders: if the
 * ad comes first, rotateOut goes straight to the result and ad, and if the done panel is already
 * up, showDoneAdView fades it out and swaps in the result and ad.
 */
package com.bralerix.plugin.cleaner;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.ikeyboard.theme.cute.galaxy.face.fruit.R;
import com.bralerix.plugin.ad.AdConstants;

public class BatteryResultActivity extends ResultBaseActivity {

    private View mOptimizationContainer;
    private View mDoneContainer;
    private View mRotatingIV;
    private TextView mBatteryOptimizationTV;
    private Typeface mTypeface;
    /**
     * Set when the done ad view is ready; read when the flip-out ends to choose between the ad
     * path and the done panel.
     */
    private boolean mIsADLoaded;
    /**
     * True once the done panel appeared because no ad had arrived; it tells showDoneAdView to swap
     * that panel out and tells addToAdContainer to use GONE.
     */
    private boolean mIsResultShown;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_battery_result;
    }

    @Override
    protected void startAnimation() {
        // Without an animator from the base class, no spin or flip is started here and the
        // optimization panel stays on screen.
        ObjectAnimator optimizationAnim = getRotationAnimator(mRotatingIV, 900L);
        if (optimizationAnim != null) {
            // One turn: the base animator repeats forever, and only a done ad would end it.
            optimizationAnim.setRepeatCount(0);
            optimizationAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Runs after the single 900 ms turn, flipping from the optimization panel to
                    // the result container.
                    rotateOut(mOptimizationContainer, mResultContainer);
                }
            });
            optimizationAnim.start();
            addAnimatorToList(optimizationAnim);
        }
    }

    @Override
    protected void init() {
        super.init();
    }

    @Override
    protected void findViews() {
        super.findViews();
        mOptimizationContainer = findViewById(R.id.cleaningContainer);
        mRotatingIV = findViewById(R.id.rotatingIV);
        mBatteryOptimizationTV = findViewById(R.id.batteryOptimizationTV);
        mDoneContainer = findViewById(R.id.doneContainer);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(this, ContextCompat.getColor(this, R.color.green_gradient_top));
    }

    @Override
    protected void setViews() {
        // The minutes come from DataManager; a value of zero, or a launch intent carrying the
        // direct extra, shows the generic optimized text instead of a time.
        int optimizedMinutes = DataManager.getLastBatteryOptimized();
        TextView hourTextView = findViewById(R.id.tv_hour_text);
        TextView minutesTextView = findViewById(R.id.tv_minute_text);
        TextView hourTextValueView = findViewById(R.id.tv_hour_value);
        TextView minutesTextValueView = findViewById(R.id.tv_minute_value);
        TextView batteryTimeTextView = findViewById(R.id.resultDescriptionTV);
        TextView optimizedTextView = findViewById(R.id.optimizedDescriptionTV);
        if (optimizedMinutes == 0 || getIntent().hasExtra("direct")) {
            optimizedTextView.setVisibility(View.VISIBLE);
            batteryTimeTextView.setVisibility(View.GONE);
            hourTextView.setVisibility(View.GONE);
            minutesTextView.setVisibility(View.GONE);
            hourTextValueView.setVisibility(View.GONE);
            minutesTextValueView.setVisibility(View.GONE);
        } else {
            optimizedTextView.setVisibility(View.GONE);
            batteryTimeTextView.setVisibility(View.VISIBLE);
            hourTextView.setVisibility(View.VISIBLE);
            minutesTextView.setVisibility(View.VISIBLE);
            hourTextValueView.setVisibility(View.VISIBLE);
            minutesTextValueView.setVisibility(View.VISIBLE);

            hourTextView.setTypeface(mTypeface);
            minutesTextView.setTypeface(mTypeface);
            hourTextValueView.setTypeface(mTypeface);
            minutesTextValueView.setTypeface(mTypeface);

            // Splits the minutes into whole hours and the remainder: 135 gives 2 and 15, and 45
            // gives 0 and 45.
            int hour = optimizedMinutes / 60;
            int minutes = optimizedMinutes % 60;
            hourTextValueView.setText(String.valueOf(hour));
            minutesTextValueView.setText(String.valueOf(minutes));
        }
        mBatteryOptimizationTV.setVisibility(View.GONE);
    }

    private void rotateOut(final View rotateOutView, final View rotateInView) {
        // The incoming view stays hidden during the flip-out and is shown again only on the ad
        // path by rotateIn; on the other path the done panel appears instead.
        rotateOutView.setVisibility(View.VISIBLE);
        rotateInView.setVisibility(View.GONE);

        // Turns the view edge-on around the X axis while shrinking it to half size over 320 ms;
        // rotateIn runs the same values in reverse.
        ObjectAnimator rotationX1 = ObjectAnimator.ofFloat(rotateOutView, "rotationX",
                0.0f, 90.0f);
        ObjectAnimator scaleX1 = ObjectAnimator.ofFloat(rotateOutView, "scaleX",
                1.0f, 0.5f);
        ObjectAnimator scaleY1 = ObjectAnimator.ofFloat(rotateOutView, "scaleY",
                1.0f, 0.5f);

        AnimatorSet animationSet = new AnimatorSet();
        animationSet.playTogether(rotationX1, scaleX1, scaleY1);
        animationSet.setDuration(320).setInterpolator(new LinearInterpolator());
        animationSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                rotateOutView.setVisibility(View.GONE);
                // The branch is chosen once, when the flip ends; an ad that arrives later is
                // handled by showDoneAdView.
                if (mIsADLoaded) {
                    rotateIn(rotateInView);
                    fadeIn(mAdContainer);
                } else {
                    mIsResultShown = true;
                    scaleIn(mDoneContainer, 320);
                }
            }
        });
        animationSet.start();
    }

    private void rotateIn(View view) {
        // Made visible before animating, because both callers pass a container that is GONE at
        // that point.
        view.setVisibility(View.VISIBLE);

        ObjectAnimator rotationX = ObjectAnimator.ofFloat(view, "rotationX",
                90.0f, 0.0f);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX",
                0.5f, 1.0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY",
                0.5f, 1.0f);

        AnimatorSet animationSet = new AnimatorSet();
        animationSet.playTogether(rotationX, scaleX, scaleY);
        animationSet.setDuration(320).setInterpolator(new LinearInterpolator());
        animationSet.start();
    }

    private void fadeIn(View view) {
        // Set visible first so that the alpha ramp from 0 to 1 over 400 ms is actually drawn.
        view.setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f);
        animator.setDuration(400).setInterpolator(new LinearInterpolator());
        animator.start();
    }

    @Override
    protected int getProcessingAdIdUnit() {
        // Unit ids are enum ordinals, so they follow the declaration order in AdConstants.AdUnit;
        // reordering that enum changes which unit each of these four values means.
        return AdConstants.AdUnit.Native_Battery_Boosting.ordinal();
    }

    @Override
    protected int getDefaultProcessingAdIdUnit() {
        return AdConstants.AdUnit.Native_Battery_Boosting_Default.ordinal();
    }

    @Override
    protected int getDoneAdIdUnit() {
        return AdConstants.AdUnit.Native_Battery_Boost_done.ordinal();
    }

    @Override
    protected int getDefaultDoneAdIdUnit() {
        return AdConstants.AdUnit.Native_Battery_Boost_done_Default.ordinal();
    }

    @Override
    protected void showDoneAdView() {
        mIsADLoaded = true;
        stopAnimation();
        // If the done panel is already showing, it fades out over 320 ms, and then the result
        // container flips in and the ad fades in; otherwise the flag alone steers rotateOut when
        // its flip ends.
        if (mIsResultShown) {
            fadeOut(mDoneContainer, 320).addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mDoneContainer.setVisibility(View.GONE);
                    rotateIn(mResultContainer);
                    fadeIn(mAdContainer);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    public static Intent getLaunchIntent(Context context) {
        final Intent intent = new Intent(context, BatteryResultActivity.class);
        // NEW_TASK lets callers start this screen from a Context that is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected void addToAdContainer(View adView) {
        super.addToAdContainer(adView);
        // The ad stays hidden until fadeIn reveals it; INVISIBLE keeps its layout space while the
        // outcome is pending, and GONE removes it from layout once the done panel is up.
        mAdContainer.setVisibility(mIsResultShown ? View.GONE : View.INVISIBLE);
    }

    @Override
    protected void customizeAdView(View adView) {
        // Only the call-to-action background is recolored, to green_gradient_bottom; an ad view
        // without that id is left unchanged.
        if (adView != null) {
            TextView ctaButton = adView.findViewById(R.id.ad_cta_btn);
            if (ctaButton != null) {
                ctaButton.setBackgroundColor(ContextCompat.getColor(BatteryResultActivity.this.getApplicationContext(), R.color.green_gradient_bottom));
            }
        }
    }
}
