package com.bravorio.fsds.account;

import android.content.Context;
import android.text.TextUtils;

import com.galtenor.kxqp.info.DualaidApkInfoUser;

/**
 * Channel questions: the apk's base channel, whether the user came in through an ad campaign
 * (投放, the server-reported ad platform is stored), and which channels keep free features.
 */
public class ChannelUtil {

    /** The apk's main channel id (manifest meta-data "MainChId"). */
    public static int getBaseChannel(Context context) {
        return DualaidApkInfoUser.getMainChId(context);
    }

    /** Whether the server attributed this install to an ad campaign platform. */
    public static boolean isTouTiao(Context context) {
        return !TextUtils.isEmpty(DualaidApkInfoUser.getTouFangPlatFrom(context));
    }

    /** Retain builds keep the app lock for users without VIP. */
    public static boolean isAllowed2(Context context) {
        return FeatureFlags.isRetainChannel() || FeatureFlags.isRetainVersion();
    }
}
