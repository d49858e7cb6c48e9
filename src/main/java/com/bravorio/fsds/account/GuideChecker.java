package com.bravorio.fsds.account;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Whether the permission guide has to come before a clone is started: the launch window is drawn
 * over other apps, which needs the overlay permission.
 */
public class GuideChecker {

    public static boolean shouldShowGuide(Context context) {
        return context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context);
    }
}
