package com.bravorio.fsds.account;

import android.content.Context;

import com.bravorio.fsds.wra.PMW;

import java.io.File;

/**
 * Where package files are kept: downloaded or imported packages under
 * files/packages/downloadDir/&lt;package&gt;/ (an xapk under its helper package's folder), and the
 * apk a clone runs from.
 */
public class PathUtil {
    private static volatile PathUtil instance;

    private final Context context;

    private PathUtil(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static PathUtil getInstance(Context context) {
        if (instance == null) {
            synchronized (PathUtil.class) {
                if (instance == null) {
                    instance = new PathUtil(context);
                }
            }
        }
        return instance;
    }

    private static String downloadDir(Context context) {
        return context.getFilesDir() + File.separator + "packages/downloadDir" + File.separator;
    }

    /** Folder of the downloaded or imported package of glib. */
    public static String getGamePackPath(Context context, String glib) {
        return downloadDir(context) + glib + File.separator;
    }

    /** Folder of the xapk of glib that belongs to the helper package ffhPkg. */
    public static String getXapkPackPath(Context context, String glib, String ffhPkg) {
        return downloadDir(context) + ffhPkg + File.separator + glib + File.separator;
    }

    /** Path of the apk the clone of pkg in space uid runs from; null when it is not in the space. */
    public String getPath(int uid, String pkg) {
        return PMW.getInstance(context).getPackagePath(uid, pkg, 0);
    }
}
