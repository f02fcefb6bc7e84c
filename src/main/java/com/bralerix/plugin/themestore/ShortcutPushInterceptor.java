package com.bralerix.plugin.themestore;

import android.content.Context;

import com.smartcross.app.PushInterceptor;
import com.smartcross.app.model.PushMsgContentSmartCrossList;

/**
 * Takes the theme store's pushes: they create the store's home-screen shortcut (once) and add the
 * push's count to the store's launcher badge, instead of showing a notification.
 */
public class ShortcutPushInterceptor implements PushInterceptor {
    public static final String PUSH_TYPE_THEME_STORE = "theme_store";

    @Override
    public boolean intercept(Context context, PushMsgContentSmartCrossList msg) {
        // Returning false leaves every other push type to normal handling.
        if (!PUSH_TYPE_THEME_STORE.equals(msg.getPush_type())) {
            return false;
        }
        StoreShortCutManager.createShortcut();
        StoreShortCutManager.showBadger(msg.getCount());
        // True consumes the push, so no notification is shown for it.
        return true;
    }
}
