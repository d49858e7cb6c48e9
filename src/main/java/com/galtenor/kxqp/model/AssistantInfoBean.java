package com.galtenor.kxqp.model;

/**
 * The update information of the assistant app (the separately installed helper package) as the
 * server sends it, kept by AbiManager. apkInfo holds the offered apk: version, download url,
 * description and is_force ("1" the user may skip it, "2" it must be installed).
 */
public class AssistantInfoBean {
    private ApkInfo apkInfo;

    public ApkInfo getApkInfo() {
        return apkInfo;
    }

    public void setApkInfo(ApkInfo apkInfo) {
        this.apkInfo = apkInfo;
    }

    @Override
    public String toString() {
        return "AssistantInfoBean{apkInfo=" + apkInfo + "}";
    }

    public static class ApkInfo {
        private String versionCode;
        private String versionName;
        private String url;
        private String description;
        private String isForce;

        public String getVersionCode() {
            return versionCode;
        }

        public void setVersionCode(String versionCode) {
            this.versionCode = versionCode;
        }

        public String getVersionName() {
            return versionName;
        }

        public void setVersionName(String versionName) {
            this.versionName = versionName;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getIsForce() {
            return isForce;
        }

        public void setIsForce(String isForce) {
            this.isForce = isForce;
        }

        @Override
        public String toString() {
            return "ApkInfo{versionCode=" + versionCode + ", versionName=" + versionName + ", url=" + url
                    + ", isForce=" + isForce + "}";
        }
    }
}
