package com.bravorio.fsds.account;

import android.content.Context;

import java.io.File;

import download.DownloadManager;

/**
 * Downloads the apk of a built-in app (one the app fetches itself, e.g. the account unblock tool)
 * into the app cache folder, where AppCacheManager adds it to the virtual space.
 */
public class DownloadUtil {
    private static final String CACHE_DIR = "app_cache";

    /** Told once a download has ended; both run on the main thread. */
    public interface DownloadListener {
        void onSuccess();

        /** info says why; "dialog_dismiss" when the user closed the progress dialog. */
        void onFailed(String info);
    }

    private DownloadUtil() {
    }

    /** Path of the cached apk of packageName (its folder is made when missing). */
    public static String makeAppCache(Context context, String packageName) {
        File dir = new File(context.getFilesDir(), CACHE_DIR);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return new File(dir, packageName + ".apk").getAbsolutePath();
    }

    /** Whether the apk of packageName is in the cache already. */
    public static boolean isCached(Context context, String packageName) {
        return new File(makeAppCache(context, packageName)).isFile();
    }

    /**
     * Downloads url as the cached apk of packageName; progress goes to onProgress when it is not
     * null (0 to 100).
     */
    public static void download(Context context, String url, String packageName, final DownloadListener listener,
                                final ProgressListener onProgress) {
        File target = new File(makeAppCache(context, packageName));
        DownloadManager.downloadFile(context, url, target, new DownloadManager.DownloadCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int percent) {
                if (onProgress != null) {
                    onProgress.onProgress(percent);
                }
            }

            @Override
            public void onSuccess(String path) {
                File file = new File(path);
                if (!file.equals(target) && file.isFile()) {
                    target.delete();
                    file.renameTo(target);
                }
                if (listener != null) {
                    if (target.isFile()) {
                        listener.onSuccess();
                    } else {
                        listener.onFailed("file_missing");
                    }
                }
            }

            @Override
            public void onFailed(String errorMessage) {
                if (listener != null) {
                    listener.onFailed(errorMessage);
                }
            }
        });
    }

    public interface ProgressListener {
        void onProgress(int percent);
    }
}
