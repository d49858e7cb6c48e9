package com.android.app.util.resource;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

/**
 * Resources looked up by name in the app's package, screen sizes and a few bitmap helpers.
 * A name that does not exist gives id 0, an empty string or a null bitmap.
 */
public final class ResourceUtil {

    private static final String TAG = "ResourceUtil";

    private ResourceUtil() {
    }

    // ---------------- ids by name ----------------

    public static int getIdentifier(Context context, String name, String type) {
        if (context == null || name == null || name.isEmpty()) {
            return 0;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getIdOfDrawable(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getIdOfString(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getColorId(Context context, String name) {
        return getIdentifier(context, name, "color");
    }

    // ---------------- values by name ----------------

    /** The string called name, or "" when there is none. */
    public static String getString(Context context, String name) {
        int id = getIdOfString(context, name);
        return id == 0 ? "" : context.getString(id);
    }

    /** The colour value called name, or 0 when there is none. */
    public static int getColor(Context context, String name) {
        int id = getColorId(context, name);
        return id == 0 ? 0 : context.getColor(id);
    }

    /** Decodes the drawable called name; null when there is none or it is not a bitmap. */
    public static Bitmap getBitmap(Context context, String name) {
        int id = getIdOfDrawable(context, name);
        if (id == 0) {
            id = getIdentifier(context, name, "mipmap");
        }
        if (id == 0) {
            return null;
        }
        return BitmapFactory.decodeResource(context.getResources(), id);
    }

    // ---------------- screen ----------------

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    public static int dip2px(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics(context)));
    }

    public static int getStatusBarHeight(Context context) {
        if (context == null) {
            return 0;
        }
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /** Height of the top cut-out (notch) of the activity's window; 0 without one or before attach. */
    public static int getNotchHeight(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return 0;
        }
        View decor = activity.getWindow().getDecorView();
        WindowInsets insets = decor.getRootWindowInsets();
        if (insets == null) {
            return 0;
        }
        DisplayCutout cutout = insets.getDisplayCutout();
        return cutout == null ? 0 : cutout.getSafeInsetTop();
    }

    /** Height of the top area that content must keep clear of: the status bar or a taller notch. */
    public static int getNotchStatusHeight(Activity activity) {
        return Math.max(getNotchHeight(activity), getStatusBarHeight(activity));
    }

    /** How much taller the notch is than the status bar; 0 when it is not. */
    public static int getDiffOfNotch_StatusHeight(Activity activity) {
        return Math.max(0, getNotchHeight(activity) - getStatusBarHeight(activity));
    }

    // ---------------- bitmaps ----------------

    /** The bitmap scaled to width x height pixels; null for a null bitmap or an empty size. */
    public static Bitmap scalBitmap(Context context, Bitmap bitmap, float width, float height) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return null;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.round(width), Math.round(height), true);
    }

    /** A copy of the bitmap with corners rounded by radiusX/radiusY pixels. */
    public static Bitmap drawableToRoundBitmap(Bitmap bitmap, int radiusX, int radiusY) {
        if (bitmap == null) {
            return null;
        }
        try {
            Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(out);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            canvas.drawRoundRect(new RectF(rect), radiusX, radiusY, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);
            return out;
        } catch (RuntimeException | OutOfMemoryError e) {
            Log.w(TAG, "drawableToRoundBitmap failed", e);
            return null;
        }
    }

    private static DisplayMetrics metrics(Context context) {
        return context != null ? context.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
    }
}
