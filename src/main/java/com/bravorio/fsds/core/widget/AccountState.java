package com.bravorio.fsds.core.widget;

import android.content.Context;

import com.bravorio.fsds.account.SpStateNative;
import com.galtenor.kxqp.info.DualaidApkInfoUser;

/**
 * The account state the home page asks for: whether a user is logged in and whether this is an
 * old user (an upgraded install, or one who agreed to the privacy terms on an earlier day).
 */
public class AccountState {

    public static boolean isLoggedIn(Context context) {
        return SpStateNative.getInstance().isLoggedIn(context);
    }

    public static boolean isOldUser(Context context) {
        return DualaidApkInfoUser.checkIsOldMan(context);
    }
}
