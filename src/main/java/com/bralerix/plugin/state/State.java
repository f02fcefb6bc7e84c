package com.bralerix.plugin.state;

import android.app.Activity;

/**
 * The "activate theme" action: one step toward this theme being used by the keyboard.
 */
public interface State {
    /**
     * action returned this after showing the activation interstitial. The step waits for onAdShown.
     */
    int WAIT_INTERSTITIAL_AD = 142;
    /**
     * action returned this after showing the activation native ad. The step waits for onAdShown.
     */
    int WAIT_NATIVE_AD = 144;
    /**
     * The step is done.
     */
    int DONE = 146;

    /**
     * Takes the step, or shows the activation ad first and returns one of the WAIT codes.
     */
    int action(Activity activity);

    /**
     * Completes a step that waited for the ad. Later calls do nothing.
     */
    void onAdShown();
}
