package com.bravorio.version;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Adds the downloaded apk of a built-in app (the "app cache") to the virtual space, and fetches it
 * again when it is missing.
 */
public class AppCacheManager {
    private static final String TAG = "AppCacheManager";
    private static final AppCacheManager INSTANCE = new AppCacheManager();

    /** Download address of each built-in package, as the download was started with. */
    private final ConcurrentHashMap<String, String> urls = new ConcurrentHashMap<>();

    private AppCacheManager() {
    }

    public static AppCacheManager getInstance() {
        return INSTANCE;
    }

    /** Remembers where the apk of packageName comes from. */
    public void setUrl(String packageName, String url) {
        if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(url)) {
            urls.put(packageName, url);
        }
    }

    /**
     * Fetches the apk of packageName to path when it is not there, from the address the download was
     * started with; then adds it to the space. Does nothing when the address is unknown.
     */
    public void startDownload(Context context, String path, String packageName, int type) {
        if (!TextUtils.isEmpty(path) && new File(path).isFile()) {
            new Builder().setCachePath(path).setType(type).setSilent(true).build(context);
            return;
        }
        String url = urls.get(packageName);
        if (TextUtils.isEmpty(url)) {
            Log.w(TAG, "startDownload: no address for " + packageName);
            return;
        }
        com.bravorio.fsds.account.DownloadUtil.download(context, url, packageName,
                new com.bravorio.fsds.account.DownloadUtil.DownloadListener() {
                    @Override
                    public void onSuccess() {
                        new Builder().setCachePath(path).setType(type).setSilent(true).build(context);
                    }

                    @Override
                    public void onFailed(String info) {
                        Log.w(TAG, "startDownload: " + packageName + " failed: " + info);
                    }
                }, null);
    }

    /** How the cached apk is added to the space. */
    public static class Builder {
        private String cachePath;
        private boolean force;
        private int type;
        private boolean silent;
        private boolean ignoreCache;
        private boolean notify;
        private int uid;

        public Builder setCachePath(String cachePath) {
            this.cachePath = cachePath;
            return this;
        }

        /** Adds the apk again even when the package is in the space already. */
        public Builder setForce(boolean force) {
            this.force = force;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder setSilent(boolean silent) {
            this.silent = silent;
            return this;
        }

        /** Reads the package from the apk itself rather than from an earlier add. */
        public Builder setIgnoreCache(boolean ignoreCache) {
            this.ignoreCache = ignoreCache;
            return this;
        }

        public Builder setNotify(boolean notify) {
            this.notify = notify;
            return this;
        }

        public Builder setUid(int uid) {
            this.uid = uid;
            return this;
        }

        /** Adds the cached apk to space uid; false when there is no apk or it can't be added. */
        public boolean build(Context context) {
            if (TextUtils.isEmpty(cachePath) || !new File(cachePath).isFile()) {
                Log.w(TAG, "build: no apk at " + cachePath);
                return false;
            }
            Log.d(TAG, "build: " + cachePath + ", type = " + type + ", force = " + force + ", ignoreCache = " + ignoreCache);
            return AppInstaller.getInstance().install(context, cachePath, false, uid, notify, false, true, true,
                    false, silent, true);
        }
    }
}
