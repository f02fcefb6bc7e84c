// Stand-in for the maker's utility SDK, which no registry serves: string resources by name.
package com.common.util;

import android.content.Context;

public class ResUtils {

    /** The app's string resource of that name, or null when there is none. */
    public static String getString(Context context, String resName) {
        int id = context.getResources().getIdentifier(resName, "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }
}
