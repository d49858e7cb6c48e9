package com.galtenor.kxqp.callback;

import android.graphics.Bitmap;

/**
 * Result of loading an app icon or picture into a view (GlideUtil).
 */
public interface ImageLoadingListener {
    void onLoadingComplete(Bitmap bitmap);

    void onLoadingFailed();
}
