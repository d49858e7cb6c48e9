package com.bravorio.version;

import android.content.Context;
import android.util.Log;

/**
 * Starts a clone from a shortcut or notification: the apk path, package and space uid come with
 * the intent of the forwarding activity.
 */
public class DownloadManager {
    private static final String TAG = "DownloadManager";
    private static final DownloadManager INSTANCE = new DownloadManager();

    private DownloadManager() {
    }

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    /**
     * Starts the clone of pkgName in space uid from apkPath. The flags tell where the start came
     * from; they are logged.
     */
    public boolean startDownload(Context context, String apkPath, String pkgName, int uid, boolean silent,
                                 boolean ignoreLimit, boolean fromNotification, boolean isFromShortcut) {
        Log.d(TAG, "startDownload: " + pkgName + ", uid = " + uid + ", silent = " + silent + ", ignoreLimit = "
                + ignoreLimit + ", notification = " + fromNotification + ", shortcut = " + isFromShortcut);
        return AppLauncher.getInstance().startApp(context, apkPath, pkgName, uid);
    }
}
