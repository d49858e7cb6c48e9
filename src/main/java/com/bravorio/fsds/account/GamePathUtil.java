package com.bravorio.fsds.account;

import android.content.Context;

/**
 * Paths of downloaded game packages; see {@link PathUtil}.
 */
public class GamePathUtil {
    private GamePathUtil() {
    }

    /** Prefix of every file of the downloaded package of glib. */
    public static String getGamePathPrefix(Context context, String glib) {
        return PathUtil.getGamePackPath(context, glib);
    }

    public static String getGamePathPrefix(Context context, String glib, String ffhPkg) {
        return PathUtil.getXapkPackPath(context, glib, ffhPkg);
    }

    /** The apk of the downloaded package. */
    public static String getGameApkPath(Context context, String packageName) {
        return PathUtil.getGamePackPath(context, packageName) + "base.apk";
    }
}
