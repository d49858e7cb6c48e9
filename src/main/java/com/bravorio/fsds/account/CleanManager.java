package com.bravorio.fsds.account;

import android.content.Context;

import com.bravorio.version.AppInfo;
import com.bravorio.version.GameAppInfo;

import java.util.Map;

/** Removes the compiled dex files of a clone before it is repaired or updated. */
public final class CleanManager {

    private CleanManager() {
    }

    /** See TaskUtils.cleanDexFiles; dexMap (may be null) marks the packages already cleaned. */
    public static void cleanDexFiles(Context context, Map<String, Boolean> dexMap, AppInfo appInfo) {
        if (appInfo == null) {
            return;
        }
        GameAppInfo app = new GameAppInfo();
        app.packageName = appInfo.getPackageName();
        app.uid = appInfo.getUid();
        TaskUtils.cleanDexFiles(context, dexMap, app);
    }
}
