package com.bravorio.version;

import android.content.Context;
import android.net.ConnectivityManager;

import app.config.GlobalConfig;

/**
 * When update files may be fetched. Small files and full packages always are; large ones only on
 * an unmetered network (Wi-Fi).
 */
public class DownloadPolicy {
    private DownloadPolicy() {
    }

    /** True on an unmetered network. */
    public static boolean allowLargeDownload() {
        Context context = GlobalConfig.getAppContext();
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null && cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected()
                && !cm.isActiveNetworkMetered();
    }

    /** Same rule as {@link #allowLargeDownload()}. */
    public static boolean allowLargeFiles() {
        return allowLargeDownload();
    }
}
