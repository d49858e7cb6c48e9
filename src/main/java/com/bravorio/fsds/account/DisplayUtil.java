package com.bravorio.fsds.account;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Screen measures, dp/sp to pixels, and the clone icon (app icon with the clone badge).
 */
public final class DisplayUtil {

    private DisplayUtil() {
    }

    public static int dp2px(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics(context)));
    }

    public static int dip2px(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int sp2px(Context context, float sp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics(context)));
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    /**
     * The app icon with the clone badge drawn over its lower right quarter and, for a clone
     * space above 0, the space number on the badge in textColor. The icon is copied, never changed.
     */
    public static Bitmap mergeIcons(Context context, Bitmap icon, int badgeRes, int uid, int textColor) {
        if (icon == null) {
            return null;
        }
        int w = icon.getWidth();
        int h = icon.getHeight();
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawBitmap(icon, 0, 0, null);
        Drawable badge = null;
        try {
            badge = badgeRes != 0 ? context.getDrawable(badgeRes) : null;
        } catch (Resources.NotFoundException e) {
            badge = null;
        }
        Rect badgeBounds = new Rect(w / 2, h / 2, w, h);
        if (badge != null) {
            badge.setBounds(badgeBounds);
            badge.draw(canvas);
        }
        if (uid > 0) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(textColor);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(badgeBounds.height() * 0.6f);
            paint.setFakeBoldText(true);
            float y = badgeBounds.exactCenterY() - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(String.valueOf(uid), badgeBounds.exactCenterX(), y, paint);
        }
        return out;
    }

    private static DisplayMetrics metrics(Context context) {
        return context != null ? context.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
    }
}
