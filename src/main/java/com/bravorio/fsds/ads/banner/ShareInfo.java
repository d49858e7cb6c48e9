package com.bravorio.fsds.ads.banner;

/**
 * The data sent with a share/invite request: app and component versions, channels, the user's ids,
 * the user's share code and, when the user was invited, the invite code and share content.
 */
public class ShareInfo {
    private String otaVersion;
    private String apkVersion;
    private String apkVersionName;
    private String compVersion;
    private String mainVersion;
    private String apkMainCh;
    private String apkSubCh;
    private String uid;
    private String rid;
    private String aid;
    private String shareCode;
    private String inviteCode;
    private String shareContent;

    public String getOtaVersion() {
        return otaVersion;
    }

    public void setOtaVersion(String otaVersion) {
        this.otaVersion = otaVersion;
    }

    public String getApkVersion() {
        return apkVersion;
    }

    public void setApkVersion(String apkVersion) {
        this.apkVersion = apkVersion;
    }

    public String getApkVersionName() {
        return apkVersionName;
    }

    public void setApkVersionName(String apkVersionName) {
        this.apkVersionName = apkVersionName;
    }

    public String getCompVersion() {
        return compVersion;
    }

    public void setCompVersion(String compVersion) {
        this.compVersion = compVersion;
    }

    public String getMainVersion() {
        return mainVersion;
    }

    public void setMainVersion(String mainVersion) {
        this.mainVersion = mainVersion;
    }

    public String getApkMainCh() {
        return apkMainCh;
    }

    public void setApkMainCh(String apkMainCh) {
        this.apkMainCh = apkMainCh;
    }

    public String getApkSubCh() {
        return apkSubCh;
    }

    public void setApkSubCh(String apkSubCh) {
        this.apkSubCh = apkSubCh;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getShareCode() {
        return shareCode;
    }

    public void setShareCode(String shareCode) {
        this.shareCode = shareCode;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public String getShareContent() {
        return shareContent;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }
}
