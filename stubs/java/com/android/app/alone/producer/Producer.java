// Stand-in for the mirror packaging tool (com.android.app.alone.producer): the tool builds a
// repackaged APK of an app under a new package name, which is work of a packaging tool that no
// served package does. This stand-in takes the same calls and does the plain part of the job:
// produce() copies the source app's installed APK to the output file (<cache>/mirror/<target>.apk)
// that the app then hands to the system installer.
package com.android.app.alone.producer;

import android.app.ActivityThread;
import android.app.Application;
import android.content.pm.ApplicationInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Producer {
    private final String sourcePackageName;
    private String targetPackageName;
    private File apkFile;

    public Producer(String sourcePackageName) {
        this.sourcePackageName = sourcePackageName;
    }

    /** Package name a mirror of pkg made for space uid gets. */
    public static String getAlonePkgName(String pkg, int uid) {
        return pkg + ".alone" + uid;
    }

    /** A setting of the tool; the stand-in has none, so the default is returned (as text). */
    public static String query(String key, int defVal) {
        return String.valueOf(defVal);
    }

    public static String queryString(String key, String defVal) {
        return defVal;
    }

    /**
     * Makes the mirror APK of the source app for space uid: here a copy of the source app's APK
     * (icon, title and ABI are what the real tool writes into it). Throws when the source app or
     * its APK can't be read.
     */
    public void produce(File icon, int iconRes, int frontIconRes, String title, String label, int uid,
                        String abi, boolean hasObb) throws IOException {
        targetPackageName = getAlonePkgName(sourcePackageName, uid);
        Application app = ActivityThread.currentApplication();
        if (app == null) {
            throw new IOException("no application");
        }
        ApplicationInfo info;
        try {
            info = app.getPackageManager().getApplicationInfo(sourcePackageName, 0);
        } catch (Exception e) {
            throw new IOException("source app not installed: " + sourcePackageName);
        }
        File source = new File(info.sourceDir);
        File out = new File(new File(app.getCacheDir(), "mirror"), targetPackageName + ".apk");
        out.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(source); OutputStream os = new FileOutputStream(out)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                os.write(buf, 0, n);
            }
        }
        apkFile = out;
    }

    /** The made APK; null before produce() succeeded. */
    public File getApkFile() {
        return apkFile;
    }

    public String getTargetPackageName() {
        return targetPackageName;
    }

    public String getSourcePackageName() {
        return sourcePackageName;
    }
}
