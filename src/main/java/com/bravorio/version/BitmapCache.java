/*
 * LRU cache of bitmaps keyed by string, whose capacity is counted in kilobytes of pixel data
 * rather than entries.
 */
package com.bravorio.version;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

public class BitmapCache extends LruCache<String, Bitmap> {

    public BitmapCache(int size) {
        super(size);

    }

    @Override
    public void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
        super.entryRemoved(evicted, key, oldValue, newValue);
    }

    /**
     * Example: 100 rows of 400 bytes give 40000 / 1024 = 39. Integer division rounds down, so a
     * bitmap under 1 KB counts as 0.
     */
    @Override
    public int sizeOf(String key, Bitmap value) {
        // 一个bitmap的占用的内存由bitmap的各种参数决定
        // 以KB为单位返回，1KB记为1
        return (value.getRowBytes() * value.getHeight()) / 1024;
    }
}
