// Stand-in for the maker's cross-promotion and push SDK, which no registry serves: push messages
// arrive through onPushReceived (no push server); the promoted app is shown in a popup and its
// store page is opened.
package com.smartcross.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.common.util.LOG;
import com.common.util.PackageUtil;
import com.google.gson.Gson;
import com.smartcross.app.model.PushMsgContentSmartCrossList;

import java.util.ArrayList;
import java.util.List;

public class SmartCross {

    private static final String CHANNEL = "smart_cross";

    private static final List<PushInterceptor> sInterceptors = new ArrayList<>();

    public static void init(Context context) {
        sInterceptors.clear();
    }

    public static void addPushInterceptor(PushInterceptor interceptor) {
        sInterceptors.add(interceptor);
    }

    /**
     * A push message as the push server delivers it. The interceptors see it first; when none
     * consumes it, it becomes a notification that opens the app with the message.
     */
    public static void onPushReceived(Context context, String json) {
        PushMsgContentSmartCrossList msg = new Gson().fromJson(json, PushMsgContentSmartCrossList.class);
        if (msg == null) {
            return;
        }
        for (PushInterceptor interceptor : sInterceptors) {
            if (interceptor.intercept(context, msg)) {
                return;
            }
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                .putExtra("openType", "SmartCross")
                .putExtra("data", json)
                .putExtra("showAlert", true);
        PendingIntent pending = PendingIntent.getActivity(context, msg.getSmart_cross_id(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, CHANNEL, NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(msg.getTitle())
                .setContentText(msg.getDescription())
                .setContentIntent(pending)
                .setAutoCancel(true);
        manager.notify(CHANNEL, msg.getSmart_cross_id(), builder.build());
    }

    /** A popup of the promoted app over the anchor; its button opens the app's store page. */
    public static void show(final Context context, final PushMsgContentSmartCrossList msg, final View anchor) {
        if (msg == null || anchor == null) {
            return;
        }
        if (anchor.getWindowToken() == null) {
            anchor.post(new Runnable() {
                @Override
                public void run() {
                    if (anchor.getWindowToken() != null) {
                        show(context, msg, anchor);
                    }
                }
            });
            return;
        }
        View content = LayoutInflater.from(context).inflate(R.layout.smart_cross_popup, null);
        ((TextView) content.findViewById(R.id.nativeAdTitle)).setText(msg.getTitle());
        final PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        content.findViewById(R.id.nativeAdCallToAction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                openAd(context, msg, "popup");
            }
        });
        popup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    /** Opens the store page of the promoted app. */
    public static void openAd(Context context, PushMsgContentSmartCrossList msg, String source) {
        LOG.d("open " + msg.getPackage_name() + " from " + source);
        PackageUtil.gotoGooglePlay(context, msg.getPackage_name(), source);
    }
}
