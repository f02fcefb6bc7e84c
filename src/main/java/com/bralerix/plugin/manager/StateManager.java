package com.bralerix.plugin.manager;

import android.content.Context;

import com.kikatech.theme.ImeStateManager;
import com.kikatech.theme.StateHolder;
import com.bralerix.plugin.state.ActivateState;
import com.bralerix.plugin.state.State;

/**
 * Gives the activation step for the keyboard's current status.
 */
public class StateManager {

    /**
     * A null context means the application context.
     */
    public static State getState(Context context) {
        StateHolder holder = ImeStateManager.getInstance().getState(context != null ? context : App.getContext());
        // A new ActivateState on every call, so it acts on the status read now, not an earlier
        // one.
        return new ActivateState(holder.getStatus(), holder.getPackageName());
    }
}
