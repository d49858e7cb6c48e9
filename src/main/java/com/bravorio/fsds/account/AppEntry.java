package com.bravorio.fsds.account;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * An entry of the home grid or of a remote app list: an app that can be downloaded, added and
 * started, an activity icon or an ad slot. adType "0" is an editable entry, "3" an ad entry.
 */
public class AppEntry extends AppItem {

    private static final long serialVersionUID = 1L;

    public String id = "";
    public String adType;
    public String actionType;
    public String source = "0";
    public String iconUrl;
    public String resourceUrl;
    public String vipLevel;
    public String entryFlag;
    /** Kind within the type, e.g. "2" for a download recommendation. */
    public String subType;
    /** Order among entries of the same kind. */
    public int sort;
    public int tagType;
    /** How the app is installed: -1 not chosen yet, else an AloneManager install type. */
    public int installType = -1;
    public int category;
    public long apkSize;
    public int launchMode;
    public boolean hasSuperscript;
    public boolean exposed;
    public boolean launched;
    public boolean silentLaunch;
    public boolean deletable = true;
    /** The name was changed by the user (for a shortcut) and differs from the label of the app. */
    public boolean nameEdited;
    /** Native ad object of an ad slot. */
    public transient Object adData;
    public transient Bitmap clickedIcon;
    public String clickedIconUrl;

    public AppEntry() {
    }

    public AppEntry(Context context) {
    }

    /**
     * @param packageName package of the app
     * @param name        display name
     * @param icon        icon bitmap, may be null
     * @param iconUrl     icon link
     * @param url         download link
     * @param adType      entry kind
     * @param source      where the entry comes from
     * @param id          entry id
     * @param apkSize     package size in bytes
     */
    public AppEntry(Context context, String packageName, String name, Bitmap icon, String iconUrl, String url,
                    String adType, String source, String id, long apkSize) {
        this.packageName = packageName;
        this.gameLib = packageName;
        this.appName = name;
        this.gameName = name;
        setIcon(icon);
        this.iconUrl = iconUrl;
        this.url = url;
        this.adType = adType;
        this.source = source;
        this.id = id;
        this.gid = id;
        this.gameId = id;
        this.apkSize = apkSize;
    }

    /** Download state; 2 when the package is downloaded. */
    public int getState() {
        return state;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public void setLabel(String label) {
        setName(label);
    }

    public void setName(String name) {
        this.appName = name;
        this.gameName = name;
    }

    /** Sets the icon link. */
    public void setIcon(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
        this.url = downloadUrl;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
        this.gameLib = packageName;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getId() {
        return id;
    }

    public String getAdType() {
        return adType;
    }

    public String getActionType() {
        return actionType;
    }

    public String getSource() {
        return source;
    }

    public String getUrl() {
        return url;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getResourceUrl() {
        return resourceUrl;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    /** "new" marks a newly offered entry. */
    public String getFlag() {
        return entryFlag;
    }

    public int getTagType() {
        return tagType;
    }

    public int getInstallType() {
        return installType;
    }

    public void setInstallType(int installType) {
        this.installType = installType;
    }

    public int getAppInstallType() {
        return installType;
    }

    public void setAppInstallType(int installType) {
        this.installType = installType;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public Bitmap getIcon() {
        return getAppIcon();
    }

    public String getIconName() {
        return iconPath;
    }

    public String getLabel() {
        return appName;
    }

    public String getMd5() {
        return md5;
    }

    public boolean hasSuperscript() {
        return hasSuperscript;
    }

    public void setHasSuperscript(boolean hasSuperscript) {
        this.hasSuperscript = hasSuperscript;
    }

    public boolean isExposed() {
        return exposed;
    }

    public void setExposed(boolean exposed) {
        this.exposed = exposed;
    }

    public boolean isLaunched() {
        return launched;
    }

    public boolean isSilentLaunch() {
        return silentLaunch;
    }

    public boolean isDeletable() {
        return deletable;
    }

    /** Before an entry is edited, its superscript and exposure marks are cleared. */
    public void prepareEdit() {
        hasSuperscript = false;
        exposed = false;
    }

    /** The version code as a number; 0 when it is not one. */
    public int getVersionNumber() {
        try {
            return Integer.parseInt(versionCode == null ? "" : versionCode.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    /** The clone was added from an apk on local storage rather than from an installed app. */
    public boolean isLocal() {
        return importFromSdCard;
    }
}
