package com.galtenor.kxqp.splash.bean;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the ad blacklist: an app package whose ads are not shown.
 */
public class BpkgBean {
    @SerializedName("pkg")
    private String pkg;

    public String getPkg() {
        return pkg;
    }

    @Override
    public String toString() {
        return "BpkgBean{pkg='" + pkg + "'}";
    }
}
