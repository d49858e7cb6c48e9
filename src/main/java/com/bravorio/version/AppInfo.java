package com.bravorio.version;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bravorio.fsds.uuu.info.DAI;

/**
 * An app in the clone list: the config record plus what the list and the launcher need at run time
 * (space uid, icon, apk path, running state, display order). The static methods give the version
 * numbers sent with requests.
 */
public class AppInfo extends AppConfigEntry {

    private static final long serialVersionUID = 1L;

    /** Record id, the same value as gameId. */
    public String gid = "";
    /** Display name, the same value as gameName. */
    public String appName = "";
    public String versionCode = "0";
    public transient Drawable icon;
    private transient Bitmap iconBitmap;
    /** Sort key of the name, worked out on first use (see getSortLetters). */
    private transient String sortLetters;
    /** Path of the apk the clone runs from. */
    public String apkPath;
    /** Folder of the unpacked package. */
    public String packPath;
    public String downloadUrl = "";
    public String md5 = "";
    public String desc = "";
    public String updateDesc = "";
    public String extra = "";
    public String size = "0";
    public String type = "1";
    public String timeMark;
    public String endTime;
    /** Package name obfuscated for the helper process ("ffhpkg"). */
    public String obfuscatedPkg;
    /** Config attached by the app config service; null when none. */
    public transient Object config;
    public int downloadState;
    public long downloadedSize;
    public int progress;
    public int status;
    public int state;
    public int zIndex;
    public int price;
    public int marketMode;
    public boolean hasUpdate;
    public boolean isNew;
    /** Space uid the clone lives in. */
    public int uid;
    /** Position in the grid; -1 for a standalone mirror entry. */
    public int index;
    public int count;
    /** The clone runs with the engine plugin. */
    public boolean withPlugin;
    /** A simple start report leaves out the type field. */
    public boolean simpleReport;
    /** Logged-in state is checked through the helper process. */
    public boolean safe;
    public boolean running;
    /** 1 when the clone runs as an independent (separately grouped) copy. */
    public int independentFlag;

    /** Channel fields sent with account requests. */
    public int mainChannel;
    public int subChannel;
    public int channelId;
    public int subChannelId;

    public AppInfo() {
    }

    public AppInfo(String gid, String gameVersion, String gameLevel, String appName, String packageName,
                   int gameType, int downloadStatus, int cid, int sourceType) {
        this.gid = gid;
        this.gameId = gid;
        this.gameVersion = gameVersion;
        this.gameLevel = gameLevel;
        this.appName = appName;
        this.gameName = appName;
        this.packageName = packageName;
        this.gameLib = packageName;
        this.gameType = gameType;
        this.downloadStatus = downloadStatus;
        this.cid = cid;
        this.sourceType = sourceType;
    }

    public static int getApkVersion(Context context) {
        return DAI.getApkVersion(context);
    }

    public static int getCompVersion(Context context) {
        return DAI.getCompVersion(context);
    }

    public static int getMainVersion(Context context) {
        return DAI.getMainVersion(context);
    }

    public static int getOTAVersion(Context context) {
        return DAI.getOTAVersion(context);
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }

    public String getName() {
        return appName;
    }

    public int getUid() {
        return uid;
    }

    public int getUserId() {
        return uid;
    }

    public String getApkPath() {
        return apkPath;
    }

    public String getPath() {
        return apkPath;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getAppIconPath() {
        return iconPath;
    }

    public Bitmap getAppIcon() {
        return iconBitmap;
    }

    public void setIcon(Bitmap bitmap) {
        this.iconBitmap = bitmap;
    }

    public Bitmap getIconBitmap() {
        return iconBitmap;
    }

    public void setIconBitmap(Bitmap bitmap) {
        this.iconBitmap = bitmap;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getBelongFfhPkg() {
        return ffhPkg;
    }

    public void setBelongFfhPkg(String pkg) {
        this.ffhPkg = pkg;
    }

    public int getStatus() {
        return status;
    }

    /** A download guide is shown before the first start when the app has a guide key. */
    public boolean needsGuide() {
        return guideKey != null && guideKey.length() > 0;
    }

    public int getIndependentFlag() {
        return independentFlag;
    }

    public int getIndex() {
        return index;
    }

    public boolean getSafe() {
        return safe;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public boolean isAssist() {
        return inAssistant;
    }

    public boolean isSimpleReport() {
        return simpleReport;
    }

    /**
     * The name spelled in Latin letters for the A-Z grouping of the add-app list: Chinese
     * characters as pinyin, upper case; "#" when the name does not start with a letter.
     */
    public String getSortLetters() {
        if (sortLetters == null) {
            String name = appName == null ? "" : appName.trim();
            String latin = name;
            try {
                latin = android.icu.text.Transliterator.getInstance("Han-Latin; Latin-ASCII").transliterate(name);
            } catch (RuntimeException e) {
                // no transliteration data: keep the name as it is
            }
            latin = latin.trim().toUpperCase(java.util.Locale.ROOT);
            sortLetters = latin.length() > 0 && latin.charAt(0) >= 'A' && latin.charAt(0) <= 'Z' ? latin : "#" + latin;
        }
        return sortLetters;
    }
}
