package com.bravorio.fsds.account;

import android.content.Context;

/**
 * One app entry read back from the app list file (VersionManager.loadGameInfo): its library
 * (package) name, label, paths and the state flags stored with it.
 */
public class GaltenorAppInfo {
    public final Context context;
    public final String packageName;
    public final String appName;
    public final String iconPath;
    public final String pluginPath;
    public final String savePath;
    public final String flag;
    public final String gameType;
    public final String gameId;
    public final long gameSid;

    /** 1 when the app's files were not found and it must be downloaded again. */
    public int needRedownload;

    private int gameTime;
    private int downloadStatus;
    private int downloadProgress = -1;
    private boolean multiEnabled;
    private String ffhPkg;
    private int index;
    private int appType;
    private boolean external;
    private boolean importFromSdCard;
    private boolean inAssistant;

    public GaltenorAppInfo(Context context, String packageName, String appName, String iconPath, String pluginPath,
                           String savePath, String flag, String gameType, String gameId, long gameSid) {
        this.context = context;
        this.packageName = packageName;
        this.appName = appName;
        this.iconPath = iconPath;
        this.pluginPath = pluginPath;
        this.savePath = savePath;
        this.flag = flag;
        this.gameType = gameType;
        this.gameId = gameId;
        this.gameSid = gameSid;
    }

    public int getGameTime() {
        return gameTime;
    }

    public void setGameTime(int gameTime) {
        this.gameTime = gameTime;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public boolean isMultiEnabled() {
        return multiEnabled;
    }

    public void setMultiEnabled(boolean multiEnabled) {
        this.multiEnabled = multiEnabled;
    }

    public String getFfhPkg() {
        return ffhPkg;
    }

    public void setFfhPkg(String ffhPkg) {
        this.ffhPkg = ffhPkg;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getAppType() {
        return appType;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }

    public boolean isExternal() {
        return external;
    }

    public void setExternal(boolean external) {
        this.external = external;
    }

    public boolean isImportFromSdCard() {
        return importFromSdCard;
    }

    public void setImportFromSdCard(boolean importFromSdCard) {
        this.importFromSdCard = importFromSdCard;
    }

    public boolean isInAssistant() {
        return inAssistant;
    }

    public void setInAssistant(boolean inAssistant) {
        this.inAssistant = inAssistant;
    }
}
