package com.bravorio.version;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.bravorio.fsds.wra.PMW;

import java.util.List;

/**
 * Adds a package to a space through the engine. {@link #isAdding} is true while an add runs.
 */
public class AppInstaller {
    private static final String TAG = "AppInstaller";
    private static final AppInstaller INSTANCE = new AppInstaller();

    /** True while an install is in progress. */
    public static volatile boolean isAdding;

    /** Receives the result of an install. */
    public abstract static class Callback {
        public abstract void onResult(int data);
    }

    private AppInstaller() {
    }

    public static AppInstaller getInstance() {
        return INSTANCE;
    }

    /** Adds the package again to space uid, e.g. after the app was updated on the device. */
    public static boolean install(Context context, String pkg, int uid) {
        isAdding = true;
        try {
            return PMW.getInstance(context).installPackage(uid, pkg);
        } finally {
            isAdding = false;
        }
    }

    /**
     * Adds the package whose apk is at savePath to space uid. The flags say how the apk got here
     * (imported from storage, copied, downloaded); the engine stand-in adds every kind the same way.
     */
    public boolean install(Context context, String savePath, boolean importFromSdCard, int uid, boolean notify,
                           boolean createShortcut, boolean reportAdd, boolean checkAbi, boolean fromCopy,
                           boolean silent, boolean downloaded) {
        String pkg = packageOf(context, savePath);
        Log.d(TAG, "install: " + savePath + " -> " + pkg + ", uid = " + uid + ", sd = " + importFromSdCard
                + ", copy = " + fromCopy + ", downloaded = " + downloaded);
        if (pkg == null) {
            return false;
        }
        return install(context, pkg, uid);
    }

    /** Makes sure the package is in space uid before its first start. */
    public boolean prepareApp(Context context, String savePath, String pkg, int uid) {
        PMW pmw = PMW.getInstance(context);
        return pmw.isInstalled(uid, pkg) || install(context, pkg, uid);
    }

    /** The package name of an apk: read from the file, else the installed app whose apk it is. */
    private static String packageOf(Context context, String apkPath) {
        if (apkPath == null) {
            return null;
        }
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, 0);
        if (info != null) {
            return info.packageName;
        }
        List<ApplicationInfo> apps = pm.getInstalledApplications(0);
        for (ApplicationInfo app : apps) {
            if (apkPath.equals(app.sourceDir) || apkPath.equals(app.publicSourceDir)) {
                return app.packageName;
            }
        }
        return null;
    }
}
