package com.bravorio.version;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bravorio.fsds.wra.PMW;

/**
 * Starts apps: a clone in its space through the engine (added to the space first when it is not
 * there yet), or an app of the device by its launch intent.
 */
public class AppLauncher {
    private static final String TAG = "AppLauncher";
    private static final AppLauncher INSTANCE = new AppLauncher();

    private AppLauncher() {
    }

    public static AppLauncher getInstance() {
        return INSTANCE;
    }

    /** Starts an app of the device; false when it has no launch intent. */
    public static boolean launch(Context context, String pkg) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
        if (intent == null) {
            Log.w(TAG, "launch: no launch intent for " + pkg);
            return false;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    /** Starts the clone of pkg in space uid; launchFlag is the caller's start mode, kept in the log. */
    public boolean startApp(Context context, String pkg, String apkPath, int uid, int launchFlag) {
        Log.d(TAG, "startApp: " + pkg + ", uid = " + uid + ", path = " + apkPath + ", flag = " + launchFlag);
        return start(context, pkg, uid);
    }

    public boolean startApp(Context context, String path, String pkg, int uid) {
        Log.d(TAG, "startApp: " + pkg + ", uid = " + uid + ", path = " + path);
        return start(context, pkg, uid);
    }

    /** withPlugin asks for the engine plugin; the clone is started the same way either way. */
    public boolean startAppWithPlugin(Context context, String path, String pkg, int uid, boolean withPlugin) {
        Log.d(TAG, "startAppWithPlugin: " + pkg + ", uid = " + uid + ", path = " + path + ", plugin = " + withPlugin);
        return start(context, pkg, uid);
    }

    public boolean isAppRunning(Context context, String pkg, int uid) {
        return PMW.getInstance(context).isAppRunning(uid, pkg);
    }

    private boolean start(Context context, String pkg, int uid) {
        PMW pmw = PMW.getInstance(context);
        if (!pmw.isInstalled(uid, pkg) && !pmw.installPackage(uid, pkg)) {
            Log.w(TAG, "start: " + pkg + " cannot be added to space " + uid);
            return false;
        }
        return pmw.startApp(context, uid, pkg);
    }
}
