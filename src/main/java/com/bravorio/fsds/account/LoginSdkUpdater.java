/*
 * Holds a queue of package names and, when asked, runs an associated update check for each one
 * whose APK is present, then empties the queue. Callers fill pkgNames and later call updatePkgs on
 * the shared instance. shouldUpdate answers false for every input.
 */
package com.bravorio.fsds.account;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bravorio.version.GameUtil;
import com.bravorio.version.PkgUpdateChecker;

import java.io.File;
import java.util.ArrayList;

/**
 * 更新登录sdk相关pkg
 */
public class LoginSdkUpdater {

    public static LoginSdkUpdater instance;
    public ArrayList<String> pkgNames = new ArrayList<>();

    public static LoginSdkUpdater getInstance() {
        if (instance == null) {
            synchronized (LoginSdkUpdater.class) {
                if (instance == null) {
                    instance = new LoginSdkUpdater();
                }
            }
        }
        return instance;
    }

    public boolean shouldUpdate(Context context, AppItem hostInfo) {
        return false;
    }

    public void updatePkgs(Context context,int type){
        Log.d("StartCheckUtil", "updateLoginSdkPkg: ");
        if (!pkgNames.isEmpty()){
            GameUtil gameUtil = GameUtil.getInstance();
            gameUtil.setContext(context);
            for (String packageName : pkgNames) {
                String path = gameUtil.getApkPath(packageName);
                if (!TextUtils.isEmpty(path) && new File(path).exists()){
                    // The static fields tell PkgUpdateChecker which package and type the current
                    // check belongs to, so they are set before each check runs.
                    PkgUpdateChecker.currentPkg = packageName;
                    PkgUpdateChecker.currentType = type;
                    Log.d("StartCheckUtil", "updateLoginSdkPkg: PlatSdk ");
                    int ret = new PkgUpdateChecker.Builder().setPath(path).setType(type).setAssociated(true).check(context);
                    // The check result is only logged; it does not change what happens to the
                    // queue.
                    Log.d("StartCheckUtil", "checkPkgUpdate: ret = "+ret);
                }
            }
            // Cleared after the loop, so each queued name is checked at most once, and names whose
            // APK path is empty or missing are dropped too.
            pkgNames.clear();
        }
    }
}
