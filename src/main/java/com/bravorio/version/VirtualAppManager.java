package com.bravorio.version;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;

/** Where a clone keeps its data, and whether an app is installed on the device. */
public class VirtualAppManager {
    private static final VirtualAppManager INSTANCE = new VirtualAppManager();

    public static VirtualAppManager getInstance() {
        return INSTANCE;
    }

    /** The data folder of the clone of pkg in space uid (files/virtual/data/user/&lt;uid&gt;/&lt;pkg&gt;). */
    public static String getAppDataPath(Context context, String pkg, int uid) {
        return context.getFilesDir().getAbsolutePath() + File.separator + "virtual" + File.separator + "data"
                + File.separator + "user" + File.separator + uid + File.separator + pkg;
    }

    /** The app is installed on the device itself. */
    public boolean isAppInstalled(Context context, String pkg) {
        if (pkg == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
