package com.bravorio.fsds.account;

import android.net.Uri;

import com.bravorio.version.AppInfo;

/**
 * An item shown in a grid or list: an added clone, a special entry (recommended app, placeholder,
 * ad slot) or a picked image. It carries the clone fields of {@link AppInfo} plus the display
 * fields of the item.
 */
public class AppItem extends AppInfo {

    private static final long serialVersionUID = 1L;

    /** Item kind in the grid; -2 marks a placeholder cell. */
    public int itemType;
    /** Position in its list. */
    public int position;
    /** Intent flags used when the clone is started. */
    public int launchFlag;
    /** A picked image: its uri and size. */
    public transient Uri uri;
    public int width;
    public int height;
    /** ABI the clone was installed for; empty while unknown. */
    public String cpuAbi = "";
    /** Special entry kind ("2": limited free entry) and its limit value. */
    public String specialType;
    public String limitValue;
    /** Link of the package of a download entry. */
    public String urlPath;
    public boolean arm64;
    public boolean newlyAdded;
    /** State of the item in the install queue. */
    public int installState;

    public AppItem() {
    }

    public AppItem(String gid, String gameVersion, String gameLevel, String appName, String packageName,
                   int gameType, int downloadStatus, int cid, int sourceType) {
        super(gid, gameVersion, gameLevel, appName, packageName, gameType, downloadStatus, cid, sourceType);
    }

    /** The clone this item shows. */
    public AppInfo getAppInfo() {
        return this;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCpuAbi() {
        return cpuAbi;
    }

    public String getSpecialType() {
        return specialType;
    }

    public String getLimitValue() {
        return limitValue;
    }

    public String getUrlPath() {
        return urlPath;
    }

    public boolean isArm64() {
        return arm64;
    }

    /** Sets whether the clone really runs as a 64-bit app. */
    public void setRalArm64(boolean arm64) {
        this.arm64 = arm64;
    }

    public boolean isPlaceholder() {
        return itemType == -2;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public void setInstallState(int installState) {
        this.installState = installState;
    }

    public void setNewlyAdded(boolean newlyAdded) {
        this.newlyAdded = newlyAdded;
    }
}
