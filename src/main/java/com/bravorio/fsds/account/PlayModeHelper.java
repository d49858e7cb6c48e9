package com.bravorio.fsds.account;

import android.content.Context;

import app.config.GlobalConfig;

/**
 * How the clone being added will run: launch mode 3 runs it in this app's engine, 6 in
 * compatible mode (through the 64-bit assistant while this app runs 32-bit). Kept for the start
 * that follows the add.
 */
public final class PlayModeHelper {
    private static volatile int launchMode;
    private static volatile String launchPackage;

    private PlayModeHelper() {
    }

    /** Clones run through the 64-bit assistant: this process is 32-bit and the assistant is there. */
    public static boolean isCompatibleMode() {
        Context context = GlobalConfig.getAppContext();
        return context != null && AbiManager.canMigrateData(context);
    }

    public static void setLaunchMode(int mode) {
        launchMode = mode;
    }

    public static int getLaunchMode() {
        return launchMode;
    }

    public static void setLaunchPackage(String packageName) {
        launchPackage = packageName;
    }

    public static String getLaunchPackage() {
        return launchPackage;
    }
}
