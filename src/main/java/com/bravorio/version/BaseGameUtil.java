package com.bravorio.version;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.UUID;

/**
 * Base of GameUtil: the install's unique id (made once and kept with its creation time) and
 * drawable to bitmap conversion.
 */
public class BaseGameUtil {
    private static final String PREFS = "base_game_util";
    private static final String KEY_UQID = "uqid";
    private static final String KEY_UQID_TIME = "uqid_create_time";

    private static synchronized SharedPreferences uqidPrefs(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        SharedPreferences sp = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (sp.getString(KEY_UQID, null) == null) {
            sp.edit().putString(KEY_UQID, UUID.randomUUID().toString().replace("-", ""))
                    .putLong(KEY_UQID_TIME, System.currentTimeMillis()).commit();
        }
        return sp;
    }

    /** The unique id of this install, made on first use. */
    public static String getUqID(Context context) {
        return uqidPrefs(context).getString(KEY_UQID, null);
    }

    /** When the unique id was made, in milliseconds. */
    public static long getUqIDCreateTime(Context context) {
        return uqidPrefs(context).getLong(KEY_UQID_TIME, 0L);
    }

    /** The drawable drawn into a bitmap of its intrinsic size (1x1 when it has none); null for null. */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    public static BitmapDrawable drawableToBitmapDrawable(Drawable drawable, Context context) {
        Bitmap bitmap = drawableToBitmap(drawable);
        return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
    }
}
