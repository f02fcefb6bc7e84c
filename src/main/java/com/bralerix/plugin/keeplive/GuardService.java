package com.bralerix.plugin.keeplive;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * A started service that keeps the process, and with it the battery receivers App registers,
 * running. START_STICKY has the system start it again after the process is killed, which runs
 * App.onCreate and so registers the receivers again.
 */
public class GuardService extends Service {

    /**
     * From Android O, a started service can only be started while the app is in the foreground; a
     * background start throws.
     */
    public static void start(Context context) {
        context.startService(new Intent(context, GuardService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // On a sticky restart the intent can be null; it is not read.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A null binder means the service can only be started, not bound.
        return null;
    }
}
