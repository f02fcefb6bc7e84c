// Stand-in for the maker's cross-promotion SDK, which no registry serves: sees each push message
// before it becomes a notification.
package com.smartcross.app;

import android.content.Context;

import com.smartcross.app.model.PushMsgContentSmartCrossList;

public interface PushInterceptor {
    /** Returns true when it consumed the message, so no notification is shown. */
    boolean intercept(Context context, PushMsgContentSmartCrossList msg);
}
