package com.bravorio.fsds.ads.banner;

import android.content.Context;
import android.text.TextUtils;

/**
 * A vendor settings screen: its package and activity, the key of the string that tells the user
 * what to switch on there, and an extra value passed with the launch.
 */
public class ComponentInfo {
    private final String packageName;
    private final String className;
    private final String actionKey;
    private final String extra;

    public ComponentInfo(String packageName, String className, String actionKey, String extra) {
        this.packageName = packageName;
        this.className = className;
        this.actionKey = actionKey;
        this.extra = extra;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getClassName() {
        return className;
    }

    /**
     * The text of the app's string resource named by the key; the key itself when the app has no
     * such string.
     */
    public String getAction(Context context) {
        if (context == null || TextUtils.isEmpty(actionKey)) {
            return actionKey;
        }
        int id = context.getResources().getIdentifier(actionKey, "string", context.getPackageName());
        return id != 0 ? context.getString(id) : actionKey;
    }

    public String getExtra() {
        return extra;
    }

    @Override
    public String toString() {
        return packageName + "/" + className + " (" + actionKey + ")";
    }
}
