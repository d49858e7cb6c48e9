package com.android.app.content.avds;

/**
 * Statistics record carried with ad callbacks: the ad type, the supplying platform id and the ad
 * slot id of the request.
 */
public class Avds_TongjiData {
    public int adType;
    public int supplier;
    public String splashId;

    public Avds_TongjiData(int adType, int supplier) {
        this.adType = adType;
        this.supplier = supplier;
    }

    @Override
    public String toString() {
        return "Avds_TongjiData{adType=" + adType + ", supplier=" + supplier + ", splashId=" + splashId + "}";
    }
}
