package com.bralerix.plugin.manager;

import android.content.Context;

import com.kikatech.theme.ImeStateManager;

/**
 * Names the keyboard app this theme needs, as the keyboard state's configs give it.
 */
public enum KeyboardInstallManager {
    INSTANCE;

    /**
     * Nothing is kept here, so each call asks ImeStateManager again.
     */
    public String getKeyboardPkgName(Context context) {
        return ImeStateManager.getInstance().getState(context).getPackageName();
    }
}
