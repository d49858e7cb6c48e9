package com.galtenor.kxqp.push.bean;

/** The push channel registration of this device: token, push vendor and that vendor's SDK version. */
public class PushBean {
    private String pushId;
    private String pushManufacturer;
    private String pushVersion;

    public PushBean() {
    }

    public PushBean(String pushId, String pushManufacturer, String pushVersion) {
        this.pushId = pushId;
        this.pushManufacturer = pushManufacturer;
        this.pushVersion = pushVersion;
    }

    public String getPushId() {
        return pushId;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    public String getPushManufacturer() {
        return pushManufacturer;
    }

    public void setPushManufacturer(String pushManufacturer) {
        this.pushManufacturer = pushManufacturer;
    }

    public String getPushVersion() {
        return pushVersion;
    }

    public void setPushVersion(String pushVersion) {
        this.pushVersion = pushVersion;
    }

    @Override
    public String toString() {
        return "PushBean{pushId=" + pushId + ", pushManufacturer=" + pushManufacturer
                + ", pushVersion=" + pushVersion + "}";
    }
}
