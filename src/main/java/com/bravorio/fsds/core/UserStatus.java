package com.bravorio.fsds.core;

import android.content.Context;

import com.bravorio.fsds.account.VipUtil;
import com.bravorio.fsds.ppp.ali.PU;

/** Paid and VIP state of the user as the home page asks for it. */
public class UserStatus {

    /** The user has paid: a payment recorded on this device or a paid VIP level. */
    public static boolean isPayUser(Context context) {
        return PU.isPayVip(context) || VipUtil.hasPaid(context, true);
    }

    /**
     * A paid VIP of the region-limited version (limited channel), where the VIP level alone counts.
     */
    public static boolean isPaidInRegion(Context context) {
        return com.bravorio.fsds.account.FeatureFlags.isLimitedChannel() && VipUtil.isVipType(context, true);
    }

    /** Full VIP; with checkTime the stored end time must lie in the future. */
    public static boolean isVipUser(Context context, boolean checkTime) {
        return VipUtil.isVip(context, checkTime);
    }

    /** Any membership: VIP, super VIP or ad-free VIP. */
    public static boolean hasMembership(Context context, boolean checkTime) {
        return VipUtil.isVipType(context, checkTime);
    }
}
