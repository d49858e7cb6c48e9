package com.galtenor.kxqp.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.android.app.util.resource.ResourceUtil;

/**
 * Skinned resources looked up by name. With a theme set, "name" + theme suffix (for example
 * "add_title_bg_blue") is tried first and the plain name is the fallback. This build ships no
 * skin or theme, so the names are empty and the plain resources are used.
 *
 * Callers compare the names with == "" , so the empty name is always the literal "".
 */
public class LayoutInflaterUtil {

    private static final String TAG = "LayoutInflaterUtil";

    private static String skinName = "";

    private static String themeName = "";

    protected LayoutInflaterUtil() {
    }

    public static String getSkinName() {
        return skinName;
    }

    public static String getThemeName() {
        return themeName;
    }

    /** "_" + theme name, or "" without a theme. */
    public static String getThemeSuffix() {
        return themeName.isEmpty() ? "" : "_" + themeName;
    }

    // ---------------- ids ----------------

    private static int skinnedId(Context context, String name, String type) {
        String suffix = getThemeSuffix();
        if (!suffix.isEmpty()) {
            int id = ResourceUtil.getIdentifier(context, name + suffix, type);
            if (id != 0) {
                return id;
            }
        }
        return ResourceUtil.getIdentifier(context, name, type);
    }

    public static int getColorId(Context context, String name) {
        return skinnedId(context, name, "color");
    }

    public static int getLayoutId(Context context, String name) {
        return skinnedId(context, name, "layout");
    }

    // ---------------- values ----------------

    /** The colour value called name; 0 (transparent) when there is none. */
    public static int getColor(Context context, String name) {
        int id = getColorId(context, name);
        return id == 0 ? 0 : context.getColor(id);
    }

    /** The drawable called name; null when there is none. */
    public static Drawable getDrawable(Context context, String name) {
        int id = skinnedId(context, name, "drawable");
        if (id == 0) {
            Log.w(TAG, "getDrawable: no drawable " + name);
            return null;
        }
        return context.getDrawable(id);
    }

    public static Drawable getDrawableByName(Context context, String name) {
        return getDrawable(context, name);
    }

    /** Inflates the layout called name without a parent; null when there is none. */
    public static View inflate(Context context, String name) {
        int id = getLayoutId(context, name);
        if (id == 0) {
            Log.w(TAG, "inflate: no layout " + name);
            return null;
        }
        return LayoutInflater.from(context).inflate(id, null);
    }

    public static View inflateLayout(Context context, String name) {
        return inflate(context, name);
    }
}
