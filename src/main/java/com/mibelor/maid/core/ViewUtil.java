package com.mibelor.maid.core;

import android.view.View;

import com.android.app.util.resource.ResourceUtil;

/**
 * Small null-safe view helpers. The last String argument names the view in the log.
 */
public final class ViewUtil {

    private ViewUtil() {
    }

    /** The view under root whose id is called name; null when there is none. */
    public static View findViewByName(String name, View root) {
        if (root == null) {
            return null;
        }
        int id = ResourceUtil.getId(root.getContext(), name);
        return id == 0 ? null : root.findViewById(id);
    }

    public static void setPadding(View view, int left, int top, int right, int bottom) {
        if (view != null) {
            view.setPadding(left, top, right, bottom);
        }
    }

    /** Sets the colour value as background. */
    public static void applyBackground(View view, int color, String name) {
        if (view != null) {
            view.setBackgroundColor(color);
        }
    }

    /** Sets the colour resource colorRes as background; 0 (no such colour) leaves the view as it is. */
    public static void setBgColor(View view, int colorRes, String name) {
        if (view != null && colorRes != 0) {
            view.setBackgroundColor(view.getContext().getColor(colorRes));
        }
    }
}
