package com.mibelor.maid.core.util;

import android.content.Context;

import com.android.app.util.resource.ResourceUtil;

/**
 * Strings and colours by resource name, and a few screen measures.
 */
public final class StringLookup {

    private StringLookup() {
    }

    public static String getString(Context context, String name) {
        return ResourceUtil.getString(context, name);
    }

    public static int getColor(Context context, String name) {
        return ResourceUtil.getColor(context, name);
    }

    public static int getStatusBarHeight(Context context) {
        return ResourceUtil.getStatusBarHeight(context);
    }

    public static int getScreenHeight(Context context) {
        return ResourceUtil.getScreenHeight(context);
    }

    public static int dpToPx(Context context, float dp) {
        return ResourceUtil.dip2px(context, dp);
    }
}
