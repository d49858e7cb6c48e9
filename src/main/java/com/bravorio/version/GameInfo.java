package com.bravorio.version;

/**
 * An app entry made for the add-game list and for custom (local) entries.
 */
public class GameInfo extends AppInfo {

    private static final long serialVersionUID = 1L;

    public boolean isUpdate;
    public boolean isRunning;
    public String imageUrl = "";
    public String thumbUrl = "";
    public int category;
    public boolean hidden;
    public String sortOrder = "0";
    /** Package size in bytes. */
    public long size;
    public int errorCode;
    public boolean selected;
    public String sign = "";
    public int channel;
    public String installFlag = "0";
    public transient Object extraData;
    public int requestCode;
    public boolean is64Bit;

    public GameInfo() {
    }

    public GameInfo(String gid, String gameVersion, String gameLevel, String appName, String packageName,
                    int gameType, int downloadStatus, int cid, int sourceType) {
        super(gid, gameVersion, gameLevel, appName, packageName, gameType, downloadStatus, cid, sourceType);
    }

    public GameInfo(String gameId, String gameLib, String gameName, String url, int gameType,
                    int netType, String savePath, String filePath, long gameSize,
                    String gameVersion, String gameLevel, String forceUpdate, String iconPath,
                    int cid, boolean multiEnable, String oldMd5, String newMd5, String diffMd5,
                    boolean supportAdl, int flag, String notifyTitle, String notifyMsg) {
        super(gameId, gameVersion, gameLevel, gameName, gameLib, gameType, 0, cid, 0);
        this.url = url;
        this.netType = netType;
        this.gameNet = netType;
        this.savePath = savePath;
        this.filePath = filePath;
        this.gameSize = gameSize;
        this.size = gameSize;
        this.forceUpdate = forceUpdate;
        this.iconPath = iconPath;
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

    /** Function flags the entry was added with. */
    public void setFlags(int flags) {
        this.funcCode = flags;
    }
}
