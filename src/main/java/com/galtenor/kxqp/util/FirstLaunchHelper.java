package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.bravorio.fsds.account.SpUtils;

/**
 * First-launch set-up, run by the launcher while the guide has not been viewed yet: it keeps the
 * time of the first launch (kept once, never overwritten) and records the version the user started
 * with. Runs at most once per process.
 */
public class FirstLaunchHelper {
    private static final String TAG = "FirstLaunchHelper";
    private static final String KEY_FIRST_LAUNCH_TIME = "first_launch_time";

    private static final FirstLaunchHelper INSTANCE = new FirstLaunchHelper();

    private boolean initialized;

    private FirstLaunchHelper() {
    }

    public static FirstLaunchHelper getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        if (initialized || context == null) {
            return;
        }
        initialized = true;
        SharedPreferences sp = context.getSharedPreferences("hello", Context.MODE_PRIVATE);
        long first = sp.getLong(KEY_FIRST_LAUNCH_TIME, 0L);
        if (first == 0L) {
            first = System.currentTimeMillis();
            sp.edit().putLong(KEY_FIRST_LAUNCH_TIME, first).apply();
        }
        SpUtils.saveVersionCode(context);
        Log.d(TAG, "init: firstLaunchTime = " + first);
    }

    /** Time of the first launch, 0 before init ever ran. */
    public long getFirstLaunchTime(Context context) {
        return context.getSharedPreferences("hello", Context.MODE_PRIVATE)
                .getLong(KEY_FIRST_LAUNCH_TIME, 0L);
    }
}
