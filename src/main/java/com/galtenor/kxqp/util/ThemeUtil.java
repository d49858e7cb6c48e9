package com.galtenor.kxqp.util;

import android.text.TextUtils;
import android.view.View;

import com.galtenor.kxqp.util.LayoutInflaterUtil;

public class ThemeUtil extends LayoutInflaterUtil {
    /**
     * Compares with TextUtils.equals, so a null suffix gives false instead of throwing.
     */
    public static boolean isBlueTheme() {
        return TextUtils.equals(getThemeSuffix(), "_blue");
    }

    /** Sets color as the background of view (see ButtonStyler); name labels the view in the log. */
    public static void setBgColor(View view, int color, String name) {
        ButtonStyler.setBgColor(view, color, name);
    }
}
