package com.bravorio.fsds.ads.banner;

import android.content.Context;

/**
 * Every feature is always reported as unsupported, whatever the name.
 */
public class FeatureChecker {
    public static boolean isSupported(Context context, String featureName){
        return false;
    }

    /** The standalone ("alone") mirror install mode is offered. */
    public static boolean isAloneEnabled(Context context) {
        return isSupported(context, "alone");
    }
}
