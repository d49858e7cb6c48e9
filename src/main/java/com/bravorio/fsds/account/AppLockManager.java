package com.bravorio.fsds.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.app.alone.producer.Producer;
import com.bravorio.version.AppInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Which clones are locked with the PIN: a comma-joined list of "package_uid" keys in the
 * preference "lock_app"/"lock_app_package", the list LockAppActivity shows.
 */
public class AppLockManager {
    private static final String PREFS = "lock_app";
    private static final String KEY = "lock_app_package";
    private static final AppLockManager INSTANCE = new AppLockManager();

    private AppLockManager() {
    }

    public static AppLockManager getInstance() {
        return INSTANCE;
    }

    /** The lock key of the clone; "" when it has no package. */
    public String getLockKey(AppInfo app) {
        if (app == null || TextUtils.isEmpty(app.getPackageName())) {
            return "";
        }
        return app.getPackageName() + "_" + app.getUid();
    }

    private static List<String> load(SharedPreferences sp) {
        List<String> keys = new ArrayList<>();
        for (String key : Arrays.asList(sp.getString(KEY, "").split(","))) {
            if (key.length() == 0) {
                break;
            }
            keys.add(key);
        }
        return keys;
    }

    public synchronized void lockApp(Context context, AppInfo app) {
        String key = getLockKey(app);
        if (key.isEmpty()) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        List<String> keys = load(sp);
        if (!keys.contains(key)) {
            keys.add(key);
            sp.edit().putString(KEY, TextUtils.join(",", keys)).commit();
        }
    }

    /** True when the clone is locked: it starts only after the PIN (LockAppActivity2). */
    public boolean isLocked(Context context, AppInfo app) {
        String key = getLockKey(app);
        return !key.isEmpty() && load(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)).contains(key);
    }

    public void unlockApp(Context context, AppInfo app) {
        unlockKey(context, getLockKey(app));
    }

    public synchronized void unlockKey(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        List<String> keys = load(sp);
        if (keys.remove(key)) {
            sp.edit().putString(KEY, TextUtils.join(",", keys)).commit();
        }
    }


    /**
     * True when the independent mirror of the clone is installed, so it can be started directly;
     * otherwise it has to be installed first.
     */
    public boolean isReady(Context context, AppInfo app) {
        String mirror = Producer.getAlonePkgName(app.getPackageName(), app.getUid());
        return context.getPackageManager().getLaunchIntentForPackage(mirror) != null;
    }
}
