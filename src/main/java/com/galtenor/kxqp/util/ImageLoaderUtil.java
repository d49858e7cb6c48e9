package com.galtenor.kxqp.util;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Access to the shared Universal Image Loader. It is set up with the default configuration on the
 * first display; before that {@link #getImageLoader()} answers null.
 */
public class ImageLoaderUtil {

    /** The loader when it has been set up, else null. */
    public static ImageLoader getImageLoader() {
        ImageLoader loader = ImageLoader.getInstance();
        return loader.isInited() ? loader : null;
    }

    /** Sets the loader up with the default configuration when that was not done yet. */
    public static synchronized ImageLoader getImageLoader(Context context) {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
        return loader;
    }

    /**
     * Loads {@code uri} (for example "file://" + path) into {@code imageView}, decoded for a
     * width x height target when both are above 0 (else for the view's size); {@code defaultRes},
     * when not 0, is shown while loading and when the image is missing or fails.
     */
    public static void displayImage(Context context, String uri, ImageView imageView, ImageLoadingListener listener,
                                    int width, int height, int defaultRes) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().cacheInMemory(true);
        if (defaultRes != 0) {
            builder.showImageOnLoading(defaultRes).showImageForEmptyUri(defaultRes).showImageOnFail(defaultRes);
        }
        ImageSize size = width > 0 && height > 0 ? new ImageSize(width, height) : null;
        getImageLoader(context).displayImage(uri, new ImageViewAware(imageView), builder.build(), size, listener, null);
    }
}
