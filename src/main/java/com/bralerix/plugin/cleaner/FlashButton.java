/*
 * Draws a bitmap over the button and sweeps it from left to right as a repeating shine.
 * startAnimation drives the bitmap's x offset from a 0-to-1 animator, onSizeChanged supplies the
 * sweep distance, and onDraw paints the bitmap at that offset. onDetachedFromWindow stops the
 * loop. setRepeatCount affects only animations started after it.
 */
package com.bralerix.plugin.cleaner;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import androidx.appcompat.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import com.ikeyboard.theme.cute.galaxy.face.fruit.R;

public class FlashButton extends AppCompatButton {

    private Bitmap flashBgBitmap;
    private float left;
    private Paint mPaint;

    private boolean isAnimRunning;
    private ValueAnimator flashAnimator;
    private float travelDistance;

    /**
     * -1 equals ValueAnimator.INFINITE, so by default the shine loops until the view is detached.
     */
    private int repeatCount = -1;

    public FlashButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        flashBgBitmap = drawableToBitmap(context.getResources().getDrawable(R.drawable.mg));
        // Starts one bitmap width left of the button, so nothing shows before the first sweep.
        left = -flashBgBitmap.getWidth();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.WHITE);
    }

    public void startAnimation() {
        isAnimRunning = true;
        flashAnimator = ValueAnimator.ofFloat(0f, 1f);
        flashAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The sweep uses the first 30 % of each 1450 ms cycle, about 435 ms, and the
                // bitmap then waits. The factor 3 maps fractions 0 to 0.3 onto 0 to 0.9 of
                // travelDistance: with a width of 300 and a bitmap of 50, travel is 400 and left
                // moves from -50 to 310, past the right edge.
                if (animation.getAnimatedFraction() < 0.3f) {
                    left = -flashBgBitmap.getWidth() + travelDistance * animation.getAnimatedFraction() * 3;
                    invalidate();
                }
            }
        });

        flashAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                if (!isAnimRunning) {
                    // Cancelling at a repeat boundary ends the loop once isAnimRunning has been
                    // cleared.
                    animation.cancel();
                }
            }
        });
        flashAnimator.setRepeatCount(repeatCount);
        flashAnimator.setRepeatMode(ValueAnimator.RESTART);
        flashAnimator.setDuration(1450).setInterpolator(new LinearInterpolator());
        flashAnimator.start();
    }

    /**
     * The window is gone: the sweep stops, so it no longer holds this view.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isAnimRunning = false;
        if (flashAnimator != null) {
            flashAnimator.cancel();
        }
    }

    public void setRepeatCount(int count) {
        repeatCount = count;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w > 0 && h > 0) {
            // Width plus two bitmap widths; until a positive size arrives it stays 0 and the
            // bitmap never leaves its hidden start.
            travelDistance = w + flashBgBitmap.getWidth() * 2;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(flashBgBitmap, left, 0, mPaint);
    }

    public Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap;
        // A BitmapDrawable's own bitmap is reused; any other drawable is rendered at its intrinsic
        // size, keeping alpha unless it is opaque.
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            bitmap = Bitmap.createBitmap(width, height, drawable
                    .getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                    : Bitmap.Config.RGB_565);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(new Canvas(bitmap));
        }
        return bitmap;
    }
}
