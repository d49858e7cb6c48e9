package com.bravorio.fsds.account;

import android.content.Context;

import com.bravorio.fsds.ppp.ali.PU;

/**
 * Decides whether the launch of a clone goes without the preloaded splash ad: VIP users see no
 * ads.
 */
public class SplashAdChecker {
    private static final SplashAdChecker INSTANCE = new SplashAdChecker();

    public static SplashAdChecker getInstance() {
        return INSTANCE;
    }

    public boolean shouldSkip(Context context, AppEntry item) {
        return context == null || item == null || PU.isVip(context) || VipUtil.isVip(context);
    }
}
