package com.bravorio.version;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.Log;

import com.bravorio.fsds.wra.PMW;
import com.example.bytedancebi.BiReport;

import java.io.File;
import java.util.Map;

/**
 * What the home page needs to know about the apps it adds: the apk of an app on the device, whether
 * a clone is in a space, and the install report.
 */
public class AppInfoManager {
    private static final String TAG = "AppInfoManager";
    private static final AppInfoManager INSTANCE = new AppInfoManager();

    private Context context;

    public static AppInfoManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        if (this.context == null && context != null) {
            Context app = context.getApplicationContext();
            this.context = app != null ? app : context;
        }
    }

    /** The folder of the app's own files, ending with a separator. */
    public String getBasePath() {
        return context == null ? "" : context.getFilesDir().getAbsolutePath() + File.separator;
    }

    /**
     * The apk of the package on the device, or null when it is not installed there.
     *
     * @param uid the space the clone is added to (the device apk is the same for every space)
     */
    public InstalledAppInfo getInstalledInfo(String pkg, int uid) {
        if (context == null || TextUtils.isEmpty(pkg)) {
            return null;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(pkg, 0);
            return new InstalledAppInfo(pkg, info.sourceDir, info.splitSourceDirs);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "getInstalledInfo: not on the device: " + pkg);
            return null;
        }
    }

    /**
     * An app made of split apks needs its splits prepared in the space after the base apk was
     * added.
     */
    public static boolean needsExtraSetup(String pkg) {
        InstalledAppInfo info = INSTANCE.getInstalledInfo(pkg, 0);
        return info != null && info.splitPaths.length > 0;
    }

    /**
     * Called after an add: true when the package is now in space uid.
     *
     * @param type  the game type of the entry (-1: any)
     * @param state the state the entry had before the add
     */
    public boolean updateAppState(String pkg, int type, int state, int uid) {
        if (context == null || TextUtils.isEmpty(pkg)) {
            return false;
        }
        return PMW.getInstance(context).isInstalled(uid, pkg);
    }

    public UserHandle getUserHandle(int uid) {
        return UserHandle.getUserHandleForUid(uid);
    }

    /** Reports the add of the package with the given details (save path, status, source ...). */
    public void reportInstall(String gameId, String pkg, Map<String, String> details, UserHandle user,
                              boolean success) {
        BiReport report = BiReport.builder()
                .putKey("da_pkg", pkg)
                .putKey("da_game_id", gameId)
                .putKey("da_user", String.valueOf(user))
                .putKey("da_success", success);
        if (details != null) {
            for (Map.Entry<String, String> entry : details.entrySet()) {
                report.putKey("da_" + entry.getKey(), entry.getValue());
            }
        }
        report.apply("da_app_install");
    }
}
