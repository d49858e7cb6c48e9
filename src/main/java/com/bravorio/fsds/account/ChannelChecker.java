package com.bravorio.fsds.account;

import android.content.Context;

/**
 * The channel mode of this build (FeatureFlags.CHANNEL): "default", or one of the special channel
 * modes (direct_main, limited, main_first, retain, never).
 */
public class ChannelChecker {

    /** Any channel mode other than the default one. */
    public static boolean isAnyModeEnabled(Context context) {
        return !"default".equals(FeatureFlags.CHANNEL);
    }

    /** The "never" channel mode, which keeps the recommendation grid visible. */
    public static boolean isNeverEnabled(Context context) {
        return "never".equals(FeatureFlags.CHANNEL);
    }

    public static boolean isNever(Context context) {
        return isNeverEnabled(context);
    }
}
