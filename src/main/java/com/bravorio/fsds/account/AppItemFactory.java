package com.bravorio.fsds.account;

import android.content.Context;
import android.text.TextUtils;

import com.bravorio.version.AppConfigEntry;
import com.bravorio.version.AppInfo;

/**
 * Builds the grid item of an app that the add page hands to the home page (the "game" extra of
 * the install result). The item is an {@link AppEntry}, like the items the grids read from
 * InitialData.
 */
public class AppItemFactory {

    /**
     * @return the item, or null when the entry names no package
     */
    public static AppItem create(Context context, AppConfigEntry entry, boolean arm64) {
        if (entry == null || TextUtils.isEmpty(entry.packageName)) {
            return null;
        }
        AppEntry item = new AppEntry();
        item.gameId = entry.gameId;
        item.gameLib = entry.gameLib;
        item.packageName = entry.packageName;
        item.gameName = entry.gameName;
        item.url = entry.url;
        item.gameVersion = entry.gameVersion;
        item.gameLevel = entry.gameLevel;
        item.iconPath = entry.iconPath;
        item.savePath = entry.savePath;
        item.filePath = entry.filePath;
        item.gamePath = entry.gamePath;
        item.path = entry.path;
        item.guideKey = entry.guideKey;
        item.ffhPkg = entry.ffhPkg;
        item.gameType = entry.gameType;
        item.cid = entry.cid;
        if (entry instanceof AppInfo) {
            AppInfo info = (AppInfo) entry;
            item.appName = info.appName;
            item.apkPath = info.apkPath;
            item.uid = info.uid;
            item.type = info.type;
            item.versionCode = info.versionCode;
        }
        if (TextUtils.isEmpty(item.appName)) {
            item.appName = entry.gameName;
        }
        item.setRalArm64(arm64);
        item.cpuAbi = arm64 ? "arm64-v8a" : "armeabi-v7a";
        return item;
    }
}
