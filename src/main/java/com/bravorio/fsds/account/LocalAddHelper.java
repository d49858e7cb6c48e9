package com.bravorio.fsds.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Records the apps added from the device (local add) while the add is running: the package that
 * is pending (one at a time) and, per space uid and package, the path of the apk that is added.
 * The record is dropped when the home page hears that the add is done.
 */
public class LocalAddHelper {
    private static final String FILE = "local_add_record";
    private static volatile String pendingPkg = "";
    private static LocalAddHelper instance;

    private final SharedPreferences prefs;

    private LocalAddHelper(Context context) {
        Context app = context.getApplicationContext();
        prefs = (app != null ? app : context).getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static synchronized LocalAddHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LocalAddHelper(context);
        }
        return instance;
    }

    public static String getPendingPkg() {
        return pendingPkg;
    }

    public static void setPendingPkg(String pkg) {
        pendingPkg = pkg == null ? "" : pkg;
    }

    private static String key(int uid, String pkg) {
        return uid + "_" + pkg;
    }

    /** Remembers that the apk at path is being added to space uid. */
    public void record(int uid, String pkg, String path) {
        prefs.edit().putString(key(uid, pkg), path).apply();
    }

    /** The apk path recorded for the package in space uid, "" when none. */
    public String getPath(int uid, String pkg) {
        return prefs.getString(key(uid, pkg), "");
    }

    /** The add of the package to space uid is done: its record is dropped. */
    public void onAdded(int uid, String pkg) {
        prefs.edit().remove(key(uid, pkg)).apply();
    }

    /** The label of the app on the device, else the package name. */
    public static String getLabel(Context context, String pkg, int uid) {
        if (pkg == null) {
            return "";
        }
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
            CharSequence label = pm.getApplicationLabel(info);
            return label != null ? label.toString() : pkg;
        } catch (PackageManager.NameNotFoundException e) {
            return pkg;
        }
    }
}
