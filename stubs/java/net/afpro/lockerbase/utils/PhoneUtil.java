// Stand-in for the maker's locker SDK, which no registry serves: the system status bar height.
package net.afpro.lockerbase.utils;

import android.content.Context;

public class PhoneUtil {

    /** The status bar height in px, or 0 when the system does not say. */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id == 0 ? 0 : context.getResources().getDimensionPixelSize(id);
    }
}
