package com.bravorio.fsds.account;

/**
 * A clone on the main screen as a pair: the package of the real app and the space (user id) the
 * clone lives in.
 */
public class AppRelation {
    public final String pkgName;
    public final int userId;

    public AppRelation(String pkgName, int userId) {
        this.pkgName = pkgName;
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "AppRelation{pkgName='" + pkgName + "', userId=" + userId + '}';
    }
}
