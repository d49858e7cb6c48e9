package com.galtenor.kxqp.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravorio.fsds.common.SpM;

/**
 * Hears that the update check found a newer version of the app ("&lt;package&gt;.action.have_new_version")
 * and records it, so that the page can show its update mark; the page is told through the listener.
 */
public class HaveNewVersionReceiver extends BroadcastReceiver {
    public static final String ACTION_SUFFIX = ".action.have_new_version";

    public interface Listener {
        void onNewVersion(String versionName);
    }

    private final Listener listener;

    public HaveNewVersionReceiver(Listener listener) {
        this.listener = listener;
    }

    public static String action(Context context) {
        return context.getPackageName() + ACTION_SUFFIX;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !action(context).equals(intent.getAction())) {
            return;
        }
        String version = intent.getStringExtra("version");
        SpM.putBoolean(context, "app_info", "have_new_version", true);
        if (listener != null) {
            listener.onNewVersion(version);
        }
    }
}
