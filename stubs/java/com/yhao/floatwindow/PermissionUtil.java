// Stand-in for the FloatWindow library (com.yhao.floatwindow): checks the "draw over other apps" permission.
package com.yhao.floatwindow;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class PermissionUtil {

    /**
     * True when the app may draw over other apps.
     */
    public static boolean hasPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return Settings.canDrawOverlays(context);
    }

    /**
     * As {@link #hasPermission(Context)}, for use right after the settings page returns: on
     * Android 8.0/8.1 Settings.canDrawOverlays lags behind, so the app-op is read as well.
     */
    public static boolean hasPermissionOnActivityResult(Context context) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O || Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            if (appOps != null) {
                int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW,
                        context.getApplicationInfo().uid, context.getPackageName());
                if (mode == AppOpsManager.MODE_ALLOWED) {
                    return true;
                }
            }
        }
        return hasPermission(context);
    }
}
