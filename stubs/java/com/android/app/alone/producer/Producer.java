// Stand-in for the mirror packaging tool (com.android.app.alone.producer): it would build a
// repackaged APK of an app under a new package name. That tool is not part of this build, so
// produce() reports that packaging is unavailable and no APK file is ever made.
package com.android.app.alone.producer;

import java.io.File;
import java.io.IOException;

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
     * Would build the mirror APK with the given icon, title and ABI. Always fails here.
     */
    public void produce(File icon, int iconRes, int frontIconRes, String title, String label, int uid,
                        String abi, boolean hasObb) throws IOException {
        targetPackageName = getAlonePkgName(sourcePackageName, uid);
        throw new IOException("mirror packaging is not available in this build");
    }

    /** The built APK; null because the stand-in builds none. */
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
