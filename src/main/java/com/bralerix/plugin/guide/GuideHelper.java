/*
 * Runs a two-step guide overlay on first use: the stub is inflated and step one drawn, the first
 * tap on the overlay draws step two, and the second stops the animation, hides the overlay and
 * stores a flag so later calls return at once.
 */
package com.bralerix.plugin.guide;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.ViewStubCompat;

import net.afpro.lockerbase.utils.SharedPreferencesUtils;

/**
 * Shows the guide overlay on first use: step one, a tap moves to step two, the next tap closes it
 * for good.
 */
public class GuideHelper {
    private static final String KEY_GUIDE_SHOWED = "key_guide_showed";
    private int mStep;

    public void show(ViewStubCompat stub) {
        final Context context = stub.getContext();
        if (SharedPreferencesUtils.getBoolean(context, KEY_GUIDE_SHOWED, false)) {
            return;
        }
        final FrameLayout root = (FrameLayout) stub.inflate();
        final GuideView guideView = new GuideView(root);
        mStep = 1;
        guideView.layoutAndAnim(mStep, context);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mStep == 1) {
                    mStep = 2;
                    guideView.layoutAndAnim(mStep, context);
                } else {
                    guideView.destroyAnimator();
                    root.setVisibility(View.GONE);
                    // The flag is written only after the last tap, so leaving the screen mid-guide
                    // shows it again from step one next time.
                    SharedPreferencesUtils.setBoolean(context, KEY_GUIDE_SHOWED, true);
                }
            }
        });
    }
}
