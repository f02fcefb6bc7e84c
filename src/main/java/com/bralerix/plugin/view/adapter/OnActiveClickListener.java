package com.bralerix.plugin.view.adapter;

/**
 * Hears a tap that asks to activate the theme.
 */
public interface OnActiveClickListener {
    /**
     * Called for a tap on the activate card of the preview stack.
     */
    void onActiveClick();
}
