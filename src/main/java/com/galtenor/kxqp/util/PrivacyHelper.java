package com.galtenor.kxqp.util;

import android.content.Context;

import com.bravorio.version.GUB;

/**
 * The privacy consent as the start-up code reads it.
 */
public final class PrivacyHelper {
    private PrivacyHelper() {
    }

    /** True once the user agreed to the privacy terms (stored by GUB.agreePrivacy). */
    public static boolean isUserAgreed(Context context) {
        return GUB.isUserAgree(context);
    }
}
