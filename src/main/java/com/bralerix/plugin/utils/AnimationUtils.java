package com.bralerix.plugin.utils;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.View;

/**
 * View animations shared by the ad views.
 */
public class AnimationUtils {

    /**
     * Makes the view pulse gently to draw the eye; with repeat it pulses until the view is
     * detached, otherwise once.
     */
    public static void registerFloatingViewAnimator(final View view, boolean repeat) {
        if (view == null) {
            return;
        }
        // Each 1.2 s cycle goes 1 to 1.08 and back to 1, so a repeat starts at full size without a
        // jump.
        final ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.08f, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.08f, 1f));
        animator.setDuration(1200);
        animator.setRepeatCount(repeat ? ValueAnimator.INFINITE : 0);
        // Restarts on every reattach and stops on detach, so the animation does not run while the
        // view is off screen.
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                animator.start();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                animator.cancel();
            }
        });
        // The listener only hears future attaches, so a view that is already attached starts here.
        if (view.isAttachedToWindow()) {
            animator.start();
        }
    }
}
