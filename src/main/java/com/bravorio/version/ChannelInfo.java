package com.bravorio.version;

import android.content.Context;

import com.galtenor.kxqp.info.DualaidApkInfoUser;

import app.config.GlobalConfig;

/** The apk's channel ids and version, for crash files and provider answers. */
public class ChannelInfo {

    public static int getMainChId(Context context) {
        return DualaidApkInfoUser.getMainChId(context);
    }

    public static int getSubChId(Context context) {
        return DualaidApkInfoUser.getSubChId(context);
    }

    public static int getApkVersion(Context context) {
        return DualaidApkInfoUser.getApkVersion(context);
    }

    /** "mainChId-subChId" of this apk, "" before the application context is known. */
    public static String getChannel() {
        Context context = GlobalConfig.getAppContext();
        if (context == null) {
            return "";
        }
        return getMainChId(context) + "-" + getSubChId(context);
    }
}
