package com.bravorio.fsds.account;

import android.content.Context;

import com.bravorio.version.GameUtil;

/** Whether the clone of an app is older than the copy installed on the phone. */
public class PluginChecker {

    /**
     * @param clonePath apk path of the clone in the virtual space
     * @return true when pkg is installed on the phone with a higher versionCode than the clone's apk
     */
    public static boolean needsUpdate(Context context, String pkg, String clonePath) {
        int deviceVersion = GameUtil.getLocalVersion(context, pkg);
        if (deviceVersion <= 0) {
            return false;
        }
        int cloneVersion = GameUtil.getApkVersion(context, clonePath);
        return deviceVersion > cloneVersion;
    }
}
