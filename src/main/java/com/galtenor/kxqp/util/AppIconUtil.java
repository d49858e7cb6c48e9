package com.galtenor.kxqp.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.bravorio.version.GameUtil;

/**
 * Icons of the apps shown in the grid.
 */
public class AppIconUtil {
    /** Drawable shown while a clone's own icon is not loaded yet. */
    private static final String DEFAULT_ICON = "default_icon";

    private AppIconUtil() {
    }

    /** Name of the drawable used as placeholder for the package's icon. */
    public static String getDefaultIconName(String packageName) {
        return DEFAULT_ICON;
    }

    public static Drawable getAppIcon(ApplicationInfo applicationInfo, PackageManager packageManager) {
        return GameUtil.getAppIcon(applicationInfo, packageManager);
    }

    /** This build shows the download guide of every entry that has one. */
    public static boolean isGuideEnabled() {
        return true;
    }
}
