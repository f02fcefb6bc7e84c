/*
 * Runs a two-step on-screen guide built from finger, lock and guide-text images found in a given
 * FrameLayout. layoutAndAnim moves the finger and text with dimension resources, swaps in that
 * step's drawables and starts a finger animation that repeats forever in reverse. Step values
 * other than 1 and 2 do nothing. All steps share one ObjectAnimator: each anim method cancels the
 * previous one before building its own, and destroyAnimator cancels it and drops the reference.
 */
package com.bralerix.plugin.guide;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ikeyboard.theme.cute.galaxy.face.fruit.R;

public class GuideView {
    private View mView;
    private ImageView mFingerView;
    private ImageView mLockView;
    private ImageView mGuideTxtView;
    /**
     * Durations in milliseconds for one direction. With REVERSE mode a full round trip takes twice
     * as long, e.g. 1800 ms for step one.
     */
    private int mAnimStepOneDuration = 900;
    private int mAnimStepTwoDuration = 400;
    private ObjectAnimator mAnimator;

    /**
     * The given layout must contain guide_step_finger, guide_lock and guide_step_txt, or the
     * fields stay null.
     */
    protected GuideView(FrameLayout view) {
        mView = view;
        mFingerView = mView.findViewById(R.id.guide_step_finger);
        mLockView = mView.findViewById(R.id.guide_lock);
        mGuideTxtView = mView.findViewById(R.id.guide_step_txt);
    }

    public void layoutAndAnim(int step, Context context) {
        switch (step) {
            case 1:
                layoutStepOne(context);
                setGuideStepOneContent();
                animStepOne();
                break;
            case 2:
                layoutStepTwo(context);
                setGuideStepTwoContent();
                animStepTwo();
                break;
        }
    }

    /**
     * Hides the lock and pins the finger to the top end, with the same margin on both sides.
     */
    private void layoutStepOne(Context context) {
        mLockView.setVisibility(View.GONE);

        ViewGroup.MarginLayoutParams gtvGuideParams = (ViewGroup.MarginLayoutParams) mGuideTxtView.getLayoutParams();
        // applyDimension with COMPLEX_UNIT_PX returns its input unchanged, so the margin is
        // getDimension's pixel value truncated to an int.
        gtvGuideParams.topMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_PX, context.getResources()
                        .getDimension(R.dimen.guide_step_one_txt_margin_top), context
                        .getResources().getDisplayMetrics());

        mGuideTxtView.setLayoutParams(gtvGuideParams);

        // A fresh params object replaces the finger's earlier params completely, so margins left
        // by step two do not carry over.
        FrameLayout.LayoutParams ifvFingerParams = new FrameLayout.LayoutParams
                (FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams
                        .WRAP_CONTENT, Gravity.TOP | Gravity.END);
        ifvFingerParams.topMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_PX, context.getResources()
                        .getDimension(R.dimen.guide_step_one_finger_margin_top), context
                        .getResources().getDisplayMetrics());
        ifvFingerParams.leftMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_PX, context.getResources()
                        .getDimension(R.dimen.guide_step_one_finger_margin_horizontal), context
                        .getResources().getDisplayMetrics());
        ifvFingerParams.rightMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_PX, context.getResources()
                        .getDimension(R.dimen.guide_step_one_finger_margin_horizontal), context
                        .getResources().getDisplayMetrics());

        mFingerView.setLayoutParams(ifvFingerParams);
    }

    private void setGuideStepOneContent() {
        mGuideTxtView.setImageResource(R.drawable.guide_step_one_txt);
        mFingerView.setImageResource(R.drawable.guide_step_one_finger);
    }

    private void setGuideStepTwoContent() {
        mGuideTxtView.setImageResource(R.drawable.guide_step_two_txt);
        mFingerView.setImageResource(R.drawable.guide_step_two_finger);
    }

    /**
     * Shows the lock and uses one horizontal margin for the text's right margin and for both sides
     * of the finger.
     */
    private void layoutStepTwo(Context context) {
        mLockView.setVisibility(View.VISIBLE);

        int fingerMarginHorizontal = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_PX, context.getResources()
                        .getDimension(R.dimen.guide_step_two_finger_margin_horizontal), context
                        .getResources().getDisplayMetrics());

        // The text params are changed in place; layoutStepOne writes only topMargin, so the
        // rightMargin set here stays after switching back to step one.
        ViewGroup.MarginLayoutParams gtvGuideParams = (ViewGroup.MarginLayoutParams) mGuideTxtView.getLayoutParams();
        gtvGuideParams.topMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_PX, context.getResources()
                        .getDimension(R.dimen.guide_step_two_txt_margin_top), context
                        .getResources().getDisplayMetrics());
        gtvGuideParams.rightMargin = fingerMarginHorizontal;

        mGuideTxtView.setLayoutParams(gtvGuideParams);

        FrameLayout.LayoutParams ifvFingerParams = new FrameLayout.LayoutParams
                (FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams
                        .WRAP_CONTENT, Gravity.TOP | Gravity.END);
        ifvFingerParams.topMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_PX, context.getResources()
                        .getDimension(R.dimen.guide_step_two_finger_margin_top), context
                        .getResources().getDisplayMetrics());

        ifvFingerParams.rightMargin = fingerMarginHorizontal;
        ifvFingerParams.leftMargin = fingerMarginHorizontal;

        mFingerView.setLayoutParams(ifvFingerParams);
    }

    /**
     * Moves the finger diagonally from its start to 40 px right and 40 px up over 400 ms, then
     * back, repeating.
     */
    public void animStepTwo() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // clearAnimation affects only view Animations, not the property animator, which is why
        // mAnimator is cancelled first.
        mFingerView.clearAnimation();

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mFingerView.getLayoutParams();
        float startY = 0;
        float firstY = -40;
        PropertyValuesHolder yFirst = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, startY, firstY);
        PropertyValuesHolder xTranslation = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0, 40);

        mAnimator = ObjectAnimator.ofPropertyValuesHolder(mFingerView, xTranslation, yFirst);
        mAnimator.setDuration(mAnimStepTwoDuration);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setRepeatMode(ValueAnimator.REVERSE);
        mAnimator.start();

    }

    /**
     * Slides the finger 200 px toward the start edge over 900 ms and back, repeating.
     */
    public void animStepOne() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mFingerView.clearAnimation();
        // Step two may have left the finger shifted vertically.
        mFingerView.setTranslationY(0);

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mFingerView.getLayoutParams();
        float startX = 0;
        float firstX = -200;
        mAnimator = ObjectAnimator.ofFloat(mFingerView, View.TRANSLATION_X, startX, firstX);
        mAnimator.setDuration(mAnimStepOneDuration);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setRepeatMode(ValueAnimator.REVERSE);
        mAnimator.start();
    }

    /**
     * The view can still be used after this, because each anim method creates a new animator when
     * called.
     */
    public void destroyAnimator() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mFingerView.clearAnimation();
        mAnimator = null;
    }
}
