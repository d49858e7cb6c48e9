package com.bravorio.version;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Sets view backgrounds; a null view is skipped.
 */
public final class ViewBackgroundUtil {

    private ViewBackgroundUtil() {
    }

    public static void setBackground(View view, Drawable drawable) {
        if (view != null) {
            view.setBackground(drawable);
        }
    }

    /** Sets the drawable resId as background; 0 clears it. */
    public static void setBackgroundResource(int resId, View view, Context context) {
        if (view == null) {
            return;
        }
        view.setBackground(resId == 0 || context == null ? null : context.getDrawable(resId));
    }

    public static void setBackgroundDrawable(int resId, View view, Context context) {
        setBackgroundResource(resId, view, context);
    }
}
