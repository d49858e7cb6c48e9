package com.bravorio.fsds.account;

/**
 * What a permission check before a start is about: the package to start and the kind of start.
 */
public class LaunchInfo {
    public String packageName;
    public int type;

    public LaunchInfo(String packageName, int type) {
        this.packageName = packageName;
        this.type = type;
    }
}
