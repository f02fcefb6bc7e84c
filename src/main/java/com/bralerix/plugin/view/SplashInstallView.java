package com.bralerix.plugin.view;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ikeyboard.theme.cute.galaxy.face.fruit.R;

/**
 * The keyboard install page (root of splash_install_view): logo, rounded preview image,
 * description and an install button that pulses while the page is shown.
 */
public class SplashInstallView extends FrameLayout {
    private ImageView mLogo;
    private ImageView mRoundImage;
    private TextView mDescription;
    private View mInstallBtn;
    private ObjectAnimator mAnimator;

    public SplashInstallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Views exist only after inflation, so the setters need onFinishInflate to have run first.
        mLogo = findViewById(R.id.iv_install_logo);
        mRoundImage = findViewById(R.id.iv_install_preview);
        // The rounded background shape gives the outline the image is clipped to.
        mRoundImage.setClipToOutline(true);
        mDescription = findViewById(R.id.tv_install_description);
        mInstallBtn = findViewById(R.id.btn_install);
    }

    public void setLogo(int drawableRes) {
        mLogo.setImageResource(drawableRes);
    }

    public void setRoundImageUrl(String url) {
        Glide.with(getContext()).load(url).centerCrop().into(mRoundImage);
    }

    public void setRoundImageResource(int drawableRes) {
        mRoundImage.setImageResource(drawableRes);
    }

    public void setInstallDescription(CharSequence description) {
        mDescription.setText(description);
    }

    public void setOnInstallListener(View.OnClickListener listener) {
        mInstallBtn.setOnClickListener(listener);
    }

    public void startAnimation() {
        if (mAnimator == null) {
            // Created once and reused, so repeated starts never stack up several animators.
            mAnimator = ObjectAnimator.ofPropertyValuesHolder(mInstallBtn,
                    PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.1f),
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.1f));
            mAnimator.setDuration(600);
            // Reverse repeat pulses 1 to 1.1 and back, 600 ms each way, until cancelled.
            mAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mAnimator.setRepeatMode(ValueAnimator.REVERSE);
        }
        // Calling start on a running animator restarts it from scale 1.
        mAnimator.start();
    }

    public void cancelAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // Cancel leaves the button at whatever scale it had reached, so the scale is reset here.
        mInstallBtn.setScaleX(1f);
        mInstallBtn.setScaleY(1f);
    }
}
