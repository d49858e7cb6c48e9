// Stand-in for the mirror producer library's icon helper: draws the clone badge and space number
// over an app icon, as the icon of a made mirror shows it.
package com.android.app.alone.producer.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.io.File;

public class IconMergeUtility {

    /**
     * The icon (a File, a Bitmap or a drawable resource id) with the front badge frontRes drawn on
     * its lower right quarter and, for uid above 0, the space number on it in textColor.
     * Null when the icon can't be read.
     */
    public static Bitmap mergeIcon(Context context, Object icon, int frontRes, int uid, int textColor) {
        Bitmap base = null;
        try {
            if (icon instanceof Bitmap) {
                base = (Bitmap) icon;
            } else if (icon instanceof File) {
                base = BitmapFactory.decodeFile(((File) icon).getAbsolutePath());
            } else if (icon instanceof Integer && (Integer) icon != 0) {
                base = BitmapFactory.decodeResource(context.getResources(), (Integer) icon);
            }
        } catch (Exception e) {
            base = null;
        }
        if (base == null) {
            return null;
        }
        int w = base.getWidth();
        int h = base.getHeight();
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawBitmap(base, 0, 0, null);
        Rect badgeBounds = new Rect(w / 2, h / 2, w, h);
        if (frontRes != 0) {
            try {
                Drawable badge = context.getDrawable(frontRes);
                if (badge != null) {
                    badge.setBounds(badgeBounds);
                    badge.draw(canvas);
                }
            } catch (Exception ignored) {
                // no badge resource: the icon is kept without it
            }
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
}
