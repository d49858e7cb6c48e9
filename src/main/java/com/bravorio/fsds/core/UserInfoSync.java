package com.bravorio.fsds.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.bravorio.fsds.account.SpStateNative;
import com.bravorio.fsds.account.VipStatusFetcher;

/**
 * Brings the stored user state ("USERINFO": VIP level, expiry, reminders) up to date with the
 * server. Runs only for a logged-in user.
 */
public class UserInfoSync {
    private static final UserInfoSync INSTANCE = new UserInfoSync();

    public static UserInfoSync getInstance() {
        return INSTANCE;
    }

    public void sync(SharedPreferences userInfoPrefs, Context context) {
        if (context == null || !SpStateNative.getInstance().isLoggedIn(context)) {
            return;
        }
        new VipStatusFetcher().fetchVipStatus(context, null);
    }
}
