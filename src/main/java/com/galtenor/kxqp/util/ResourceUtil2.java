package com.galtenor.kxqp.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Reads the app's resources by id. Lookups that fail (no context, unknown id) give an empty value
 * instead of throwing: "" for strings, 0 for colours and sizes, null for drawables and views.
 */
public final class ResourceUtil2 {

    private static final String TAG = "ResourceUtil2";

    private ResourceUtil2() {
    }

    public static String getString(Context context, int resId) {
        if (context == null) {
            return "";
        }
        try {
            return context.getString(resId);
        } catch (RuntimeException e) {
            Log.w(TAG, "getString: no string 0x" + Integer.toHexString(resId), e);
            return "";
        }
    }

    public static int getColor(Context context, int resId) {
        if (context == null) {
            return 0;
        }
        try {
            return context.getColor(resId);
        } catch (RuntimeException e) {
            Log.w(TAG, "getColor: no color 0x" + Integer.toHexString(resId), e);
            return 0;
        }
    }

    public static Drawable getDrawable(Context context, int resId) {
        if (context == null) {
            return null;
        }
        try {
            return context.getDrawable(resId);
        } catch (RuntimeException e) {
            Log.w(TAG, "getDrawable: no drawable 0x" + Integer.toHexString(resId), e);
            return null;
        }
    }

    /** The dimension in pixels, rounded as Resources.getDimensionPixelSize does. */
    public static int getDimension(Context context, int resId) {
        if (context == null) {
            return 0;
        }
        try {
            return context.getResources().getDimensionPixelSize(resId);
        } catch (RuntimeException e) {
            Log.w(TAG, "getDimension: no dimen 0x" + Integer.toHexString(resId), e);
            return 0;
        }
    }

    /** Inflates the layout without a parent; null when it can't be inflated. */
    public static View inflate(Context context, int layoutId) {
        if (context == null) {
            return null;
        }
        try {
            return LayoutInflater.from(context).inflate(layoutId, null);
        } catch (RuntimeException e) {
            Log.w(TAG, "inflate: layout 0x" + Integer.toHexString(layoutId) + " failed", e);
            return null;
        }
    }

    public static View inflateLayout(Context context, int layoutId) {
        return inflate(context, layoutId);
    }

    public static View inflateView(Context context, int layoutId) {
        return inflate(context, layoutId);
    }

    public static View getLayout(Context context, int layoutId) {
        return inflate(context, layoutId);
    }
}
