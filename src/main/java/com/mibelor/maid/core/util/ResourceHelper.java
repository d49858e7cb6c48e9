package com.mibelor.maid.core.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.android.app.util.resource.ResourceUtil;
import com.galtenor.kxqp.util.LayoutInflaterUtil;

/**
 * The app's resources looked up by name; see ResourceUtil for what a missing name gives.
 */
public final class ResourceHelper {

    private ResourceHelper() {
    }

    public static String getString(Context context, String name) {
        return ResourceUtil.getString(context, name);
    }

    public static int getColor(Context context, String name) {
        return ResourceUtil.getColor(context, name);
    }

    public static int getId(Context context, String name) {
        return ResourceUtil.getId(context, name);
    }

    /** Inflates the layout called name without a parent; null when there is none. */
    public static View getView(Context context, String layoutName) {
        return LayoutInflaterUtil.inflate(context, layoutName);
    }

    /** The built-in icon called name (a drawable or mipmap); null when there is none. */
    public static Bitmap getIconBitmap(Context context, String name) {
        return ResourceUtil.getBitmap(context, name);
    }
}
