package com.galtenor.kxqp.util;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Applies colours and drawables to views. A null view is skipped, and a null drawable leaves the
 * view as it is. The last argument names the view in the log.
 */
public final class ButtonStyler {

    private static final String TAG = "ButtonStyler";

    private ButtonStyler() {
    }

    public static void setBgColor(View view, int color, String name) {
        if (view == null) {
            Log.d(TAG, "setBgColor: no view " + name);
            return;
        }
        view.setBackgroundColor(color);
    }

    public static void setBgColor(View view, Drawable drawable, String name) {
        setBgDrawable(view, drawable, name);
    }

    public static void setBgDrawable(View view, Drawable drawable, String name) {
        if (view == null || drawable == null) {
            Log.d(TAG, "setBgDrawable: nothing to set on " + name);
            return;
        }
        view.setBackground(drawable);
    }

    /** The image of an ImageView; other views get it as background. */
    public static void setImageSrc(View view, Drawable drawable, String name) {
        if (view == null || drawable == null) {
            Log.d(TAG, "setImageSrc: nothing to set on " + name);
            return;
        }
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(drawable);
        } else {
            view.setBackground(drawable);
        }
    }

    public static void setTextColor(TextView view, int color, String name) {
        if (view == null) {
            Log.d(TAG, "setTextColor: no view " + name);
            return;
        }
        view.setTextColor(color);
    }

    public static void setVisiable(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /** Adds the given amounts to the view's current margins. */
    public static void setMarginDiff(View view, int left, int top, int right, int bottom) {
        if (view == null || !(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        lp.leftMargin += left;
        lp.topMargin += top;
        lp.rightMargin += right;
        lp.bottomMargin += bottom;
        view.setLayoutParams(lp);
    }
}
