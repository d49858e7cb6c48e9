package com.bravorio.fsds.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.config.GlobalConfig;

/**
 * Tells the ad pages when the user presses home or recent apps (the system's close-system-dialogs
 * broadcast, as LauncherActivity reads it), and remembers when the user last left through an ad
 * click, so that coming back from the ad does not pull a home-back splash.
 */
public class ResumeHelper {
    private static final String TAG = "ResumeHelper";

    /** Time of the last ad click that left the app; 0 when the user did not leave through an ad. */
    public static volatile long lastShowTime;

    private static final List<Runnable> callbacks = new CopyOnWriteArrayList<>();
    private static BroadcastReceiver receiver;

    public static void addCallback(Runnable callback) {
        if (callback == null) {
            return;
        }
        callbacks.add(callback);
        registerReceiver();
    }

    public static void removeCallback(Runnable callback) {
        callbacks.remove(callback);
    }

    /**
     * True when the return is the user coming back from an ad click; the click is used up, so
     * the next return is judged normally.
     */
    public static synchronized boolean isAdShowBlocked(Context context) {
        boolean blocked = lastShowTime > 0;
        Log.d(TAG, "isAdShowBlocked: " + blocked + ", lastShowTime = " + lastShowTime);
        lastShowTime = 0;
        return blocked;
    }

    /** Runs every registered callback; a home or recent-apps press. */
    public static void onHomeOrRecentPressed() {
        for (Runnable callback : callbacks) {
            callback.run();
        }
    }

    private static synchronized void registerReceiver() {
        if (receiver != null) {
            return;
        }
        Context app = GlobalConfig.getApplication();
        if (app == null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null || !Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                    return;
                }
                String reason = intent.getStringExtra("reason");
                if (TextUtils.equals(reason, "homekey") || TextUtils.equals(reason, "recentapps")
                        || TextUtils.equals(reason, "fs_gesture")) {
                    onHomeOrRecentPressed();
                }
            }
        };
        ContextCompat.registerReceiver(app, receiver,
                new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS), ContextCompat.RECEIVER_EXPORTED);
    }
}
