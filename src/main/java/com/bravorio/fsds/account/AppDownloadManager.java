package com.bravorio.fsds.account;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.bravorio.version.GameUtil;
import com.bravorio.version.VersionManager;

import java.io.File;

import device.DeviceInfo;
import download.DownloadManager;

/**
 * The apk copies the app keeps for its clones (under VersionManager.getApkDir): the current one,
 * a backup, and newer builds fetched for the long-press "check update".
 */
public final class AppDownloadManager {

    /** Told when a download has ended. */
    public interface DownloadListener extends DownloadUtil.DownloadListener {
    }

    private AppDownloadManager() {
    }

    public static String getApkPath(Context context, String packageName) {
        return VersionManager.getApkDir(context) + File.separator + packageName + ".apk";
    }

    public static String getBackupApkPath(Context context, String packageName) {
        return VersionManager.getApkDir(context) + File.separator + "backup" + File.separator + packageName + ".apk";
    }

    /** The file at path is an apk of packageName. */
    public static boolean isApkMatched(Context context, String packageName, String path) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return false;
        }
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, 0);
        return info != null && TextUtils.equals(info.packageName, packageName);
    }

    /** Newer builds are fetched only for 64-bit devices, which run them in this process. */
    public static boolean isArm64Device(Context context, String packageName) {
        return AbiManager.is64Bit();
    }

    /**
     * The build the app can fetch for packageName: a built-in entry that has a download address;
     * null when there is none.
     */
    public static AppEntry getRemoteEntry(Context context, String packageName) {
        for (AppItem item : BuiltinAppResources.apps) {
            if (TextUtils.equals(item.getPackageName(), packageName) && !TextUtils.isEmpty(item.downloadUrl)) {
                AppEntry entry = new AppEntry();
                entry.packageName = packageName;
                entry.appName = item.appName;
                entry.versionCode = item.versionCode;
                entry.md5 = item.md5;
                entry.downloadUrl = item.downloadUrl;
                return entry;
            }
        }
        return null;
    }

    /**
     * Fetches remote's build as the update apk of its package (GameUtil.getUpdateApkPath); with
     * install, the clone target is then added again from it. With wifiOnly it is fetched only over
     * Wi-Fi; on another network the listener is told "wifi_only".
     */
    public static void startDownload(Context context, AppEntry remote, boolean wifiOnly, AppEntry target, boolean install,
                                     DownloadListener listener) {
        if (wifiOnly && !"wifi".equals(DeviceInfo.getNetworkType(context))) {
            if (listener != null) {
                listener.onFailed("wifi_only");
            }
            return;
        }
        File out = new File(GameUtil.getUpdateApkPath(context, remote.getPackageName()));
        File parent = out.getParentFile();
        if (parent != null && !parent.isDirectory()) {
            parent.mkdirs();
        }
        DownloadManager.downloadFile(context, remote.downloadUrl, out, new DownloadManager.DownloadCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int percent) {
            }

            @Override
            public void onSuccess(String path) {
                boolean ok = true;
                if (install && target != null) {
                    AppStateHelper.setState(context, target.getPackageName(), true);
                    CleanManager.cleanDexFiles(context, null, target);
                    ok = GameUtil.installApk(context, target);
                    AppStateHelper.setState(context, target.getPackageName(), false);
                }
                if (listener != null) {
                    if (ok) {
                        listener.onSuccess();
                    } else {
                        listener.onFailed("install_failed");
                    }
                }
            }

            @Override
            public void onFailed(String errorMessage) {
                if (listener != null) {
                    listener.onFailed(errorMessage);
                }
            }
        });
    }
}
