package com.bravorio.fsds.account;

import android.graphics.drawable.Drawable;

/**
 * A running clone in the memory manager: package, space uid, label, icon and memory in MB.
 */
public class TaskInfo {
    private String packageName;
    private int uid;
    private String label;
    private Drawable icon;
    private float memory;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public float getMemory() {
        return memory;
    }

    public void setMemory(float memory) {
        this.memory = memory;
    }
}
