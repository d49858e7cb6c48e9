package com.mibelor.maid.core;

import android.content.Context;

import com.bravorio.fsds.account.VipUtil;
import com.bravorio.fsds.ppp.ali.PU;

/**
 * Membership state as the ad code asks for it: VIP, and the free-pay (free trial) period that is
 * running.
 */
public class VipChecker {

    private VipChecker() {
    }

    public static boolean isVip(Context context) {
        return VipUtil.isVip(context);
    }

    /** A free trial is running (granted and not yet ended). */
    public static boolean isInDueFreePay(Context context) {
        return PU.isFreePay(context);
    }
}
