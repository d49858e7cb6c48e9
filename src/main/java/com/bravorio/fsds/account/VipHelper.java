package com.bravorio.fsds.account;

import android.content.Context;

/**
 * VipUtil's checks under the name some callers use.
 */
public class VipHelper extends VipUtil {

    /** Whether a payment made on this device still has to be tied to an account by logging in. */
    public static boolean checkLogin(Context context, boolean checkTime) {
        return isLoginRequired(context, checkTime);
    }
}
