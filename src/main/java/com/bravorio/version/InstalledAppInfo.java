package com.bravorio.version;

/** The apk of an app on the device from which a clone is added. */
public class InstalledAppInfo {
    public final String packageName;
    /** The path of the base apk. */
    public final String apkPath;
    /** Paths of split apks, empty when the app has none. */
    public final String[] splitPaths;

    public InstalledAppInfo(String packageName, String apkPath, String[] splitPaths) {
        this.packageName = packageName;
        this.apkPath = apkPath;
        this.splitPaths = splitPaths != null ? splitPaths : new String[0];
    }
}
