package com.bravorio.fsds.account;

/** An app installed on the device, as the white list request sends it. */
public class InstalledApp {
    public final String packageName;
    public final String sourceDir;

    public InstalledApp(String packageName, String sourceDir) {
        this.packageName = packageName;
        this.sourceDir = sourceDir;
    }

    public String getPackageName() {
        return packageName;
    }
}
