package com.bravorio.fsds.uuu.info;

import android.content.Context;

import com.bravorio.version.GUB;
import com.galtenor.kxqp.info.DualaidApkInfoUser;

/**
 * The version and channel numbers of this apk that go with requests and reports: apk version,
 * virtual-engine component version, main version, hot-update (OTA) version, channel ids and the
 * platform type.
 */
public class DAI {

    private DAI() {
    }

    public static int getApkVersion(Context context) {
        return DualaidApkInfoUser.getApkVersion(context);
    }

    public static String getApkVersionName(Context context) {
        return DualaidApkInfoUser.getApkVersionName(context);
    }

    /** Version of the virtual-engine component in use. */
    public static int getCompVersion(Context context) {
        return DualaidApkInfoUser.getCurrentUseCompVersion(context);
    }

    /** Version of the main apk, the one that hosts the spaces. */
    public static int getMainVersion(Context context) {
        return DualaidApkInfoUser.getApkVersion(context);
    }

    /** The main version now running, after an upgrade the new one. */
    public static int getCurrentMainVersion(Context context) {
        return DualaidApkInfoUser.getCurrentApkVersion(context);
    }

    /** Hot-update version. This build applies no hot update, so it is always 0. */
    public static int getOTAVersion(Context context) {
        return 0;
    }

    public static int getApkMainCh(Context context) {
        return DualaidApkInfoUser.getMainChId(context);
    }

    public static int getApkSubCh(Context context) {
        return DualaidApkInfoUser.getSubChId(context);
    }

    public static int getMainChId(Context context) {
        return DualaidApkInfoUser.getMainChId(context);
    }

    public static int getSubChId(Context context) {
        return DualaidApkInfoUser.getSubChId(context);
    }

    public static int getPlatformType(Context context) {
        return GUB.getPlatformType();
    }
}
