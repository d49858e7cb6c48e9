package com.galtenor.kxqp.util;

import android.text.TextUtils;

import theme.LayoutInflaterUtil;

public class ThemeUtil extends LayoutInflaterUtil {
    /**
     * Compares with TextUtils.equals, so a null suffix gives false instead of throwing.
     */
    public static boolean isBlueTheme() {
        return TextUtils.equals(getThemeSuffix(), "_blue");
    }
}
