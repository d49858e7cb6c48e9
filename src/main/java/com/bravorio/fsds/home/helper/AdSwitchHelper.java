package com.bravorio.fsds.home.helper;

import android.content.Context;

import com.bravorio.fsds.account.VipUtil;

/** Whether the home page shows ad entries: not for ad-free users (VIP, ad-free VIP, ad-free trial). */
public class AdSwitchHelper {

    public static boolean isAdEnabled(Context context) {
        return context != null && !VipUtil.isAdFree(context);
    }
}
