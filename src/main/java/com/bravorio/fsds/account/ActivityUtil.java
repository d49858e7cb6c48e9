/*
 * Checks whether a context is an Activity that is neither finishing nor destroyed.
 */
package com.bravorio.fsds.account;

import android.app.Activity;
import android.content.Context;

public class ActivityUtil {
    /**
     * 判断Activity的存在
     *
     * @param context 上下文
     * @return true:存在，false:不存在
     */
    public static boolean isActivityAlive(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        // Any other context, and null, gives false.
        return false;
    }
}
