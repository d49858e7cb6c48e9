package com.galtenor.kxqp.repository;

import android.content.Context;
import android.graphics.Bitmap;

import com.bravorio.fsds.account.ImageCache;

/**
 * Icons of the clones: by package name plus uid, or by icon file. The bitmaps live in the shared
 * {@link ImageCache}.
 */
public class IconCache {
    private static volatile IconCache instance;

    private final ImageCache images;

    private IconCache(Context context) {
        images = ImageCache.getInstance(context);
    }

    public static IconCache getInstance(Context context) {
        if (instance == null) {
            synchronized (IconCache.class) {
                if (instance == null) {
                    instance = new IconCache(context);
                }
            }
        }
        return instance;
    }

    public Bitmap get(String key) {
        return images.get(key);
    }

    /** The icon stored at iconPath, read once and then kept. */
    public Bitmap getIcon(String iconPath) {
        return images.getBitmap(iconPath);
    }
}
