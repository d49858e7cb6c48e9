package com.bravorio.fsds.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.bravorio.fsds.account.VipUtil;

/**
 * VIP state for the pay page: the stored level with an end-time check, and whether this copy of
 * the app came preinstalled on the device (such users are not offered the free trial).
 */
public class VipStatusUtil extends VipUtil {

    /**
     * The stored level; with checkTime a paid level whose end time has passed counts as 0.
     */
    public static int getVipType(Context context, boolean checkTime) {
        int type = getVipType(context);
        if (!checkTime) {
            return type;
        }
        if (type == VIP_NO_AD) {
            return isAdFreeVip(context, true) ? type : VIP_NONE;
        }
        if (type > 1 && type != VIP_EXPIRED) {
            return isVip(context, true) ? type : VIP_NONE;
        }
        return type;
    }

    /** The app is installed as part of the system image (preinstalled by the device maker). */
    public static boolean isPreinstallUser(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return info != null && (info.flags & (ApplicationInfo.FLAG_SYSTEM
                | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;
    }

    /** A preinstalled copy whose account holds a paid level that has not ended. */
    public static boolean isPreinstallVip(Context context) {
        return isPreinstallUser(context) && isVipType(context, true);
    }
}
