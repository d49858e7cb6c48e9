package com.android.app.alone;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.android.app.alone.producer.Producer;
import com.bravorio.fsds.account.AppEntry;
import com.bravorio.version.AppInfo;

import app.config.GlobalConfig;

/**
 * Clones run either inside the app's virtual space or as an independent ("alone") mirror app made
 * by the mirror producer. This class keeps which install type each app uses and starts mirrors.
 */
public class AloneManager {
    private static final String TAG = "AloneManager";
    private static final String PREFS = "alone_install_type";
    /** Package of this app; a mirror made from it runs under another package. */
    private static final String MAIN_PACKAGE = "com.bravorio.fsds";

    /** The clone runs in the virtual space. */
    public static final int INSTALL_TYPE_VIRTUAL = 0;
    /** The clone is an independent mirror app. */
    public static final int INSTALL_TYPE_ALONE = 1;

    public static final AloneManager INSTANCE = new AloneManager();
    /** The same object as {@link #INSTANCE}. */
    public static final AloneManager instance = INSTANCE;
    public static final Companion Companion = new Companion();

    private AloneManager() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String key(String pkg, int uid) {
        return pkg + "_" + uid;
    }

    /** Stored install type lookups. */
    public static final class Companion {
        private Companion() {
        }

        /** The saved install type of pkg in space uid; the virtual space when none is saved. */
        public int getAppType(Context context, String pkg, int uid) {
            return prefs(context).getInt(key(pkg, uid), INSTALL_TYPE_VIRTUAL);
        }

        /** The install type the user chose for pkg in space uid; -1 while none was chosen. */
        public int getChosenType(Context context, String pkg, int uid) {
            return prefs(context).getInt(key(pkg, uid), -1);
        }
    }

    /** Saves the install type the user chose for the app. */
    public void setInstallType(Context context, AppInfo appInfo, int type) {
        prefs(context).edit().putInt(key(appInfo.getPackageName(), appInfo.getUid()), type).apply();
        appInfo.appType = type;
    }

    public void saveInstallType(Context context, AppInfo appInfo, int type) {
        setInstallType(context, appInfo, type);
    }

    /** Report name of the app's install type. */
    public String getAppTypeName(AppInfo appInfo) {
        int type = appInfo instanceof AppEntry && ((AppEntry) appInfo).getInstallType() != -1
                ? ((AppEntry) appInfo).getInstallType() : appInfo.appType;
        return type == INSTALL_TYPE_ALONE ? "独立分身" : "普通分身";
    }

    public String getAppType(AppInfo appInfo) {
        return getAppTypeName(appInfo);
    }

    /** True when this process is a mirror app, i.e. runs under a package other than the main one. */
    public boolean isAloneMode() {
        Context context = GlobalConfig.getAppContext();
        return context != null && !MAIN_PACKAGE.equals(context.getPackageName());
    }

    /** Starts the mirror of the app; false when no mirror of it is installed. */
    public boolean launch(Context context, AppInfo appInfo, int type) {
        String mirror = Producer.getAlonePkgName(appInfo.getPackageName(), appInfo.getUid());
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(mirror);
        if (intent == null) {
            Log.w(TAG, "launch: no mirror " + mirror);
            return false;
        }
        return launchApp(context, appInfo.getPackageName(), appInfo.getUid(), type, intent);
    }

    /** Starts an installed mirror by its launch intent. */
    public static boolean launchApp(Context context, String pkg, int uid, int type, Intent launchIntent) {
        Log.d(TAG, "launchApp: " + pkg + ", uid = " + uid + ", type = " + type);
        if (launchIntent == null) {
            return false;
        }
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(launchIntent);
        return true;
    }

    /** Package information for an app that is not installed, with the given label. */
    public static PackageInfo createPackageInfo(Context context, String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.0";
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = pkg;
        app.nonLocalizedLabel = label;
        app.targetSdkVersion = context.getApplicationInfo().targetSdkVersion;
        info.applicationInfo = app;
        return info;
    }
}
