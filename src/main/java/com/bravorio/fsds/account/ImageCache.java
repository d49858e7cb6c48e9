package com.bravorio.fsds.account;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.File;

/**
 * Memory cache of icon bitmaps, keyed by package name plus uid or by icon file path. It holds at
 * most an eighth of the heap.
 */
public class ImageCache {
    private static volatile ImageCache instance;

    private final LruCache<String, Bitmap> cache;

    private ImageCache() {
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        cache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount() / 1024;
            }
        };
    }

    public static ImageCache getInstance(Context context) {
        if (instance == null) {
            synchronized (ImageCache.class) {
                if (instance == null) {
                    instance = new ImageCache();
                }
            }
        }
        return instance;
    }

    public Bitmap get(String key) {
        return key == null ? null : cache.get(key);
    }

    public void put(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            cache.put(key, bitmap);
        }
    }

    /** The bitmap kept under name; a name that is a file path is read from the file once. */
    public Bitmap getBitmap(String name) {
        if (name == null) {
            return null;
        }
        Bitmap bitmap = cache.get(name);
        if (bitmap == null && name.contains(File.separator) && new File(name).isFile()) {
            bitmap = BitmapFactory.decodeFile(name);
            put(name, bitmap);
        }
        return bitmap;
    }

    public void clear() {
        cache.evictAll();
    }
}
