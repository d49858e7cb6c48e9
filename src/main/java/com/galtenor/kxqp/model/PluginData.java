package com.galtenor.kxqp.model;

/** What a plugin is loaded with: its package, the file it lives in and its version. */
public class PluginData {
    public String packageName;
    public String path;
    public int versionCode;

    public PluginData() {
    }

    public PluginData(String packageName, String path, int versionCode) {
        this.packageName = packageName;
        this.path = path;
        this.versionCode = versionCode;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPath() {
        return path;
    }

    public int getVersionCode() {
        return versionCode;
    }
}
