package com.bravorio.fsds.account;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.util.Log;

/**
 * Registers the receivers that can only be registered at run time, once per process, after the
 * user agreed to the privacy terms: NotificationReceiver for network changes (which apps no longer
 * get through the manifest) and for the app's own resource-download broadcast
 * ("&lt;package&gt;.action.phone_res_download").
 */
public final class ReceiverRegistry {
    private static final String TAG = "ReceiverRegistry";
    private static NotificationReceiver notificationReceiver;

    private ReceiverRegistry() {
    }

    public static synchronized void registerReceiver(Context context) {
        if (notificationReceiver != null || context == null) {
            return;
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(app.getPackageName() + ".action.phone_res_download");
        NotificationReceiver receiver = new NotificationReceiver();
        try {
            // Network changes are system broadcasts and the download broadcast comes from this
            // app, so the receiver is not exported.
            if (Build.VERSION.SDK_INT >= 33) {
                app.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                app.registerReceiver(receiver, filter);
            }
            notificationReceiver = receiver;
            Log.d(TAG, "registerReceiver: done");
        } catch (Exception e) {
            Log.e(TAG, "registerReceiver: " + e.getMessage());
        }
    }

    public static synchronized void unregisterReceiver(Context context) {
        if (notificationReceiver == null || context == null) {
            return;
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        try {
            app.unregisterReceiver(notificationReceiver);
        } catch (Exception e) {
            Log.e(TAG, "unregisterReceiver: " + e.getMessage());
        }
        notificationReceiver = null;
    }
}
