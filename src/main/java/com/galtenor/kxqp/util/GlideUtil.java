package com.galtenor.kxqp.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bravorio.fsds.account.AppEntry;
import com.bravorio.version.AppInfo;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.galtenor.kxqp.callback.ImageLoadingListener;

/**
 * Loads app icons and remote pictures with Glide. A source that holds a path separator is a file
 * or URL; resource names are resolved by the callers themselves before they get here.
 */
public class GlideUtil {
    private static final String TAG = "GlideUtil";
    /** Corner radius of rounded icons, in dp. */
    private static final int ICON_CORNER_DP = 12;

    /**
     * One load: the source and its Glide priority (the ordinal of {@link Priority}).
     */
    public static class GlideLoadRequest {
        private final String url;
        private final int priority;

        public GlideLoadRequest(String url, int priority) {
            this.url = url;
            this.priority = priority;
        }

        public String getUrl() {
            return url;
        }

        public int getPriority() {
            return priority;
        }
    }

    /**
     * Glide refuses to start a load for an activity that is finishing or destroyed.
     */
    private static boolean canLoad(Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return true;
    }

    private static Priority toPriority(int value) {
        Priority[] values = Priority.values();
        if (value < 0 || value >= values.length) {
            return Priority.NORMAL;
        }
        return values[value];
    }

    private static int dp(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Loads an icon URL straight into the view.
     */
    public static void setUseAppIcon(Context context, String url, ImageView view) {
        load(context, new GlideLoadRequest(url, Priority.NORMAL.ordinal()), view);
    }

    /**
     * Loads the icon file of a cloned app into the view.
     */
    public static void setUseAppIcon(Context context, AppEntry app, ImageView view) {
        if (app == null) {
            return;
        }
        load(context, new GlideLoadRequest(app.getIconName(), Priority.NORMAL.ordinal()), view);
    }

    private static void load(Context context, GlideLoadRequest request, ImageView view) {
        if (view == null || !canLoad(context) || !GlideRequestHelper.isEnabled(request)) {
            return;
        }
        String url = GlideRequestHelper.getUrlOrEmpty(request);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Glide.with(context)
                .load(url)
                .priority(toPriority(GlideRequestHelper.getLoadPriority(request)))
                .onlyRetrieveFromCache(GlideRequestHelper.isCacheOnly(request))
                .into(view);
    }

    /**
     * Loads the icon of a cloned app with rounded corners. The bitmap goes to the listener, which
     * puts it on the view as it needs.
     */
    public static void setUseAppIconAsRoundBackground(Context context, AppEntry item, View view,
                                                      ImageLoadingListener listener) {
        if (item == null || !canLoad(context)) {
            return;
        }
        String path = item.getIconPath();
        if (TextUtils.isEmpty(path)) {
            if (listener != null) {
                listener.onLoadingFailed();
            }
            return;
        }
        Glide.with(context)
                .asBitmap()
                .load(path)
                .transform(new RoundedCorners(dp(context, ICON_CORNER_DP)))
                .into(new ListenerTarget(null, listener));
    }

    /**
     * Loads the icon of an app; see {@link #setImageDrawable(Context, String, int, boolean, boolean, ImageView, ImageLoadingListener)}.
     */
    public static void setImageDrawable(Context context, AppInfo appInfo, ImageView view, int placeholderRes,
                                        boolean circle, boolean rounded, ImageLoadingListener listener) {
        setImageDrawable(context, appInfo == null ? null : appInfo.getIconPath(), placeholderRes, circle, rounded,
                view, listener);
    }

    /**
     * Loads an image file as a bitmap. The placeholder (0 for none) shows in the view while it loads;
     * the loaded bitmap is handed to the listener, which sets it. circle crops it round, rounded
     * gives it rounded corners.
     */
    public static void setImageDrawable(Context context, String path, int placeholderRes, boolean circle,
                                        boolean rounded, ImageView view, ImageLoadingListener listener) {
        if (!canLoad(context)) {
            return;
        }
        if (TextUtils.isEmpty(path)) {
            if (view != null && placeholderRes != 0) {
                view.setImageResource(placeholderRes);
            }
            if (listener != null) {
                listener.onLoadingFailed();
            }
            return;
        }
        RequestBuilder<Bitmap> builder = Glide.with(context).asBitmap().load(path);
        if (placeholderRes != 0) {
            builder = builder.placeholder(placeholderRes).error(placeholderRes);
        }
        if (circle) {
            builder = builder.transform(new CircleCrop());
        } else if (rounded) {
            builder = builder.transform(new RoundedCorners(dp(context, ICON_CORNER_DP)));
        }
        builder.into(new ListenerTarget(view, listener));
    }

    /**
     * Loads a picture URL as the background of the view; placeholderRes 0 means no placeholder.
     */
    public static void loadAsBackground(Context context, String url, int placeholderRes, View view) {
        if (view == null || !canLoad(context)) {
            return;
        }
        GlideLoadRequest request = new GlideLoadRequest(url, Priority.NORMAL.ordinal());
        String source = GlideRequestHelper.getUrlOrEmpty(request);
        if (TextUtils.isEmpty(source)) {
            if (placeholderRes != 0) {
                view.setBackgroundResource(placeholderRes);
            }
            return;
        }
        RequestBuilder<Drawable> builder = Glide.with(context).load(source)
                .priority(toPriority(GlideRequestHelper.getLoadPriority(request)));
        if (placeholderRes != 0) {
            builder = builder.placeholder(placeholderRes).error(placeholderRes);
        }
        builder.into(new CustomViewTarget<View, Drawable>(view) {
            @Override
            protected void onResourceCleared(@Nullable Drawable placeholder) {
                view.setBackground(placeholder);
            }

            @Override
            protected void onResourceLoading(@Nullable Drawable placeholder) {
                if (placeholder != null) {
                    view.setBackground(placeholder);
                }
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                Log.d(TAG, "loadAsBackground failed: " + source);
                if (errorDrawable != null) {
                    view.setBackground(errorDrawable);
                }
            }

            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                view.setBackground(resource);
            }
        });
    }

    /**
     * Shows the placeholder in the view (if any) and hands the result to the listener.
     */
    private static class ListenerTarget extends CustomTarget<Bitmap> {
        private final ImageView view;
        private final ImageLoadingListener listener;

        ListenerTarget(ImageView view, ImageLoadingListener listener) {
            this.view = view;
            this.listener = listener;
        }

        @Override
        public void onLoadStarted(@Nullable Drawable placeholder) {
            if (view != null && placeholder != null) {
                view.setImageDrawable(placeholder);
            }
        }

        @Override
        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
            if (listener != null) {
                listener.onLoadingComplete(resource);
            } else if (view != null) {
                view.setImageBitmap(resource);
            }
        }

        @Override
        public void onLoadFailed(@Nullable Drawable errorDrawable) {
            if (view != null && errorDrawable != null) {
                view.setImageDrawable(errorDrawable);
            }
            if (listener != null) {
                listener.onLoadingFailed();
            }
        }

        @Override
        public void onLoadCleared(@Nullable Drawable placeholder) {
        }
    }
}
