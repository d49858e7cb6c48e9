package com.bravorio.fsds.account;

import android.content.Context;

import com.bravorio.version.AppInfo;
import com.bravorio.version.VirtualAppManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A clone as MultiSyncService reports it to a sibling multi-open app: package, space uid, the
 * optimisation package it belongs to, and whether the app behind it is installed.
 */
public class MultiAppInfo {
    private final String packageName;
    private final int uid;
    private final String ownerPackage;
    private final boolean installed;

    public MultiAppInfo(String packageName, int uid, String ownerPackage, boolean installed) {
        this.packageName = packageName;
        this.uid = uid;
        this.ownerPackage = ownerPackage;
        this.installed = installed;
    }

    /** The clones of one space as MultiAppInfo, in the same order. */
    public static ArrayList<MultiAppInfo> of(Context context, List<? extends AppInfo> apps) {
        ArrayList<MultiAppInfo> list = new ArrayList<>();
        if (apps == null) {
            return list;
        }
        for (AppInfo app : apps) {
            if (app == null) {
                continue;
            }
            boolean installed = VirtualAppManager.getInstance().isAppInstalled(context, app.getPackageName());
            list.add(new MultiAppInfo(app.getPackageName(), app.getUid(), app.getBelongFfhPkg(), installed));
        }
        return list;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getUid() {
        return uid;
    }

    public String getOwnerPackage() {
        return ownerPackage;
    }

    public boolean isInstalled() {
        return installed;
    }

    @Override
    public String toString() {
        return "MultiAppInfo{" + packageName + ", uid=" + uid + ", owner=" + ownerPackage + ", installed=" + installed + "}";
    }
}
