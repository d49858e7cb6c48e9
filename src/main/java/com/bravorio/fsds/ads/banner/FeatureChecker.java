package com.bravorio.fsds.ads.banner;

import android.content.Context;

/**
 * Every feature is always reported as unsupported, whatever the name.
 */
public class FeatureChecker {
    public static boolean isSupported(Context context, String featureName){
        return false;
    }
}
