package com.bravorio.fsds.account;

import android.content.Context;
import android.text.TextUtils;

import com.bravorio.version.AppInfo;
import com.bravorio.version.VersionManager;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.util.ThreadUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Version-check state of one check type (1 the app itself, 3 games added as clones), on top of
 * the CkServiceManager of that type: the offered update, whether its file is downloaded, and
 * starting its installation.
 */
public class ApkVersionInfo {

    private static final Map<Integer, ApkVersionInfo> instances = new HashMap<>();

    private final Context appContext;
    private final CkServiceManager manager;
    private final int type;
    private UpdateCallback updateCallback;

    private ApkVersionInfo(Context context, int type) {
        this.appContext = context.getApplicationContext();
        this.type = type;
        this.manager = CkServiceManager.getInstance(appContext, type);
    }

    public static ApkVersionInfo getInstance(Context context) {
        return create(context, 1);
    }

    public static ApkVersionInfo create(Context context, int type) {
        synchronized (instances) {
            ApkVersionInfo info = instances.get(type);
            if (info == null) {
                info = new ApkVersionInfo(context, type);
                instances.put(type, info);
            }
            return info;
        }
    }

    public int getLocalVersionCode() {
        return manager.getApiVersion();
    }

    public Boolean compareVersion(int localVersion, int serverVersion) {
        return manager.compareVersion(localVersion, serverVersion);
    }

    /** Address of the version check for this type (the request travels in the query). */
    public String getUpdateUrl() {
        return manager.getUrlPathWithEnt(type);
    }

    public UpdateInfo getUpdateInfo() {
        return manager.getUpdateInfo();
    }

    public void setUpdateInfo(UpdateInfo updateInfo) {
        manager.setUpdateInfo(updateInfo);
    }

    /** Packages just added, sent along with the next version check (null clears them). */
    public void setAddedPackages(List<String> packages) {
        manager.setIgnoredPackages(packages);
    }

    /**
     * Asks the server again which updates apply; with notify the result is shown to the user as
     * the app's own version check does.
     */
    public void loadDownloadList(Context context, final boolean notify) {
        final Context app = context.getApplicationContext();
        ThreadUtil.runOnSubThread(() -> manager.checkIsNewVersion(app, notify));
    }

    /**
     * The same check as {@link #loadDownloadList}, run on the calling (background) thread: true when
     * the server offers a newer version.
     */
    public boolean checkNewVersion(Context context, boolean notify) {
        return manager.checkIsNewVersion(context.getApplicationContext(), notify);
    }

    /** Whether the update carries a rule for this game and the game's version matches it. */
    public boolean matchesGame(UpdateInfo info, AppInfo game) {
        return info != null && game != null && manager.checkAddGameUpdate(info, game);
    }

    /** Updates are offered unless the user chose to ignore them. */
    public boolean isUpdateEnabled(Context context) {
        return !SpUtils.getInstance(context).getBoolean("update_ignore", false);
    }

    /** The local file a download of url is saved to. */
    public File getDownloadFile(String url) {
        String name = url.substring(url.lastIndexOf('/') + 1);
        return new File(VersionManager.getApkDir(appContext), name);
    }

    public boolean isDownloaded(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        File file = getDownloadFile(url);
        return file.isFile() && file.length() > 0;
    }

    /** Whether this app already runs version (a version code) or a newer one. */
    public boolean isVersionInstalled(Context context, String version) {
        if (TextUtils.isEmpty(version)) {
            return true;
        }
        try {
            return DualaidApkInfoUser.getApkVersion(context) >= Integer.parseInt(version.trim());
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public void setUpdateCallback(UpdateCallback callback) {
        this.updateCallback = callback;
    }

    /**
     * Installs the downloaded update. Without a downloaded file the callback is told to go on
     * (onProceed); while the installer starts it is told onLoading.
     */
    public void startUpdate(Context context, boolean startNow) {
        UpdateInfo info = getUpdateInfo();
        UpdateCallback callback = updateCallback;
        if (info == null || !isDownloaded(info.getDownloadUrl())) {
            if (callback != null) {
                callback.onProceed();
            }
            return;
        }
        if (callback != null) {
            callback.onLoading();
        }
        boolean started = manager.installApk(getDownloadFile(info.getDownloadUrl()).getAbsolutePath(), startNow);
        if (!started && callback != null) {
            callback.onProceed();
        }
    }

    /**
     * Events of the update step before a game starts or of the update dialog's buttons; each
     * user implements the ones it needs.
     */
    public interface UpdateCallback {
        /** No update has to be installed: go on with the start. */
        default void onProceed() {
        }

        /** The update is being installed. */
        default void onLoading() {
        }

        default void onClickLeft() {
        }

        default void onClickRight() {
        }
    }
}
