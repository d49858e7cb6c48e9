package com.bravorio.fsds.account;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Icons and the install animation of the home grid: icons of remote entries are downloaded once
 * and kept by URL; while an app is being added its cell shows the install animation until the
 * add ends.
 */
public class IconLoader {
    private static final String TAG = "IconLoader";
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final Context context;
    private final AppShortcutGridAdapter adapter;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private volatile boolean animating;
    private volatile boolean running;
    private volatile boolean reload;
    private volatile boolean importFinished;
    /** 1 the add succeeded, -1 it failed, 0 not known yet. */
    private volatile int result;
    private View animatedView;

    public IconLoader(Context context, AppShortcutGridAdapter adapter) {
        this.context = context;
        this.adapter = adapter;
    }

    /** The downloaded icon of url; null when it is not loaded yet. */
    public static Bitmap getCachedBitmap(String url) {
        return TextUtils.isEmpty(url) ? null : ImageCache.getInstance(null).get(url);
    }

    // ---------------- install animation ----------------

    /** Starts the install animation on the tapped cell. */
    public void showInstallAnimation(AppEntry app, Context context, View view) {
        Log.d(TAG, "showInstallAnimation: " + (app == null ? null : app.getPackageName()));
        animating = true;
        running = true;
        importFinished = false;
        result = 0;
        animatedView = view;
        if (view != null) {
            view.animate().cancel();
            view.setAlpha(0.5f);
        }
    }

    /** Ends the animation on the cell of the added app: it fades in to full. */
    public void playAnimation(View itemView, View anchor, View nameView, View frontView) {
        if (itemView != null) {
            itemView.setAlpha(0.5f);
            itemView.animate().alpha(1f).setDuration(300L).start();
        }
        if (nameView != null) {
            nameView.setVisibility(View.VISIBLE);
        }
        finishAnimation();
    }

    public void finishAnimation() {
        animating = false;
        View view = animatedView;
        animatedView = null;
        if (view != null) {
            view.animate().cancel();
            view.setAlpha(1f);
        }
    }

    public boolean isAnimating() {
        return animating;
    }

    public void onImportFinished() {
        importFinished = true;
    }

    public void setResult(int result) {
        this.result = result;
    }

    /** Ready for the next add. */
    public void reset() {
        importFinished = false;
        result = 0;
    }

    public void stop() {
        finishAnimation();
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    // ---------------- icons ----------------

    /** With reload set, the next refresh downloads the icons again. */
    public void setReload(boolean reload) {
        this.reload = reload;
    }

    /** Downloads the icons of the grid's remote entries that are missing, then redraws the grid. */
    public void refresh(Context context) {
        final List<String> urls = new ArrayList<>();
        collect(adapter.advList, urls);
        collect(adapter.activityIconList, urls);
        final boolean force = reload;
        reload = false;
        new Thread(() -> {
            boolean changed = false;
            for (String url : urls) {
                if (!force && getCachedBitmap(url) != null) {
                    continue;
                }
                Bitmap bitmap = download(url);
                if (bitmap != null) {
                    ImageCache.getInstance(null).put(url, bitmap);
                    changed = true;
                }
            }
            if (changed) {
                mainHandler.post(adapter::notifyDataSetChanged);
            }
        }, TAG).start();
    }

    private static void collect(List<AppEntry> entries, List<String> urls) {
        if (entries == null) {
            return;
        }
        for (AppEntry entry : new ArrayList<>(entries)) {
            String url = entry == null ? null : entry.getIconUrl();
            if (!TextUtils.isEmpty(url) && !urls.contains(url)) {
                urls.add(url);
            }
        }
    }

    private static Bitmap download(String url) {
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                return null;
            }
            byte[] bytes = body.bytes();
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            Log.w(TAG, "download: " + url + ": " + e.getMessage());
            return null;
        }
    }
}
