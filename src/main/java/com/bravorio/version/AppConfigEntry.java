package com.bravorio.version;

import java.io.Serializable;

/**
 * One app record of the app list config: the attributes of a {@code <ginfo>}/{@code <glist>}
 * element (gid, glib, gname, gtype, dstatus, paths, md5s, notify texts ...). It is passed between
 * components as the serializable "game" extra.
 */
public class AppConfigEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    /** "gid"/"id": the record id. */
    public String gameId = "";
    /** "glib"/"abbr": the library name, which is the package name of the app. */
    public String gameLib = "";
    /** Package name of the app; the same value as {@link #gameLib}. */
    public String packageName = "";
    /** "gname"/"name": display name. */
    public String gameName = "";
    /** "url": where the package is downloaded from. */
    public String url;
    public String gameVersion = "";
    public String gameLevel = "1";
    /** "gfup": "1" when the update is forced. */
    public String forceUpdate = "0";
    /** "icon"/"ppath": icon file path. */
    public String iconPath;
    /** "savepath": where the package file is kept. */
    public String savePath;
    /** The config file this record was read from. */
    public String filePath;
    /** "gpath": the installed game folder. */
    public String gamePath;
    /** Path of the package the app is started from. */
    public String path;
    /** Key of the download guide shown before the first start; empty when none. */
    public String guideKey;
    /** "ppath": plugin path, and "ppath1" the second plugin path. */
    public String pluginPath;
    public String pluginPath1;
    public String oldMd5 = "";
    public String newMd5 = "";
    public String diffMd5 = "";
    public String notifyTitle = "";
    public String notifyMsg = "";
    /** "tm": time mark, written only when set. */
    public String tm;
    /** "ffhpkg": the package of the helper process the app belongs to. */
    public String ffhPkg;
    /** "gtype". */
    public int gameType;
    /** "gnet"; gameNet is the name the list writer uses. */
    public int netType = 1;
    public int gameNet = 1;
    /** "cid"/"gcid". */
    public int cid;
    public int gameCid;
    /** "gsid". */
    public int gameSid;
    public int sid;
    public int flag;
    /** "dstatus": download state of the package. */
    public int downloadStatus;
    /** "gtime". */
    public int gameTime;
    /** Where the record came from (list file, local package, ...). */
    public int sourceType;
    /** Which list file the record belongs to. */
    public int configType;
    /** Adding mode and function code the record was added with. */
    public int mod;
    public int funcCode;
    /** Space uid the app is added in. */
    public int userId;
    public long gameSize;
    /** "patch": multi open is enabled. */
    public boolean multiEnable;
    /** "adl". */
    public boolean supportAdl;
    public boolean importFromSdCard;
    public boolean inAssistant;
    /** "apptype". */
    public int appType;
    /** "adt": ad type. */
    public String adType = "";

    public AppConfigEntry() {
    }

    public AppConfigEntry(String gameId, String gameLib, String gameName, String url, int gameType,
                          int netType, String savePath, String filePath, long gameSize,
                          String gameVersion, String gameLevel, String forceUpdate, String iconPath,
                          int cid, boolean multiEnable, String oldMd5, String newMd5, String diffMd5,
                          boolean supportAdl, int flag, String notifyTitle, String notifyMsg) {
        this.gameId = gameId;
        this.gameLib = gameLib;
        this.packageName = gameLib;
        this.gameName = gameName;
        this.url = url;
        this.gameType = gameType;
        this.funcCode = gameType;
        this.netType = netType;
        this.gameNet = netType;
        this.savePath = savePath;
        this.filePath = filePath;
        this.gameSize = gameSize;
        this.gameVersion = gameVersion;
        this.gameLevel = gameLevel;
        this.forceUpdate = forceUpdate;
        this.iconPath = iconPath;
        this.cid = cid;
        this.gameCid = cid;
        this.multiEnable = multiEnable;
        this.oldMd5 = oldMd5;
        this.newMd5 = newMd5;
        this.diffMd5 = diffMd5;
        this.supportAdl = supportAdl;
        this.flag = flag;
        this.notifyTitle = notifyTitle;
        this.notifyMsg = notifyMsg;
    }

    public int getAppType() {
        return appType;
    }

    public String getAdt() {
        return adType;
    }
}
