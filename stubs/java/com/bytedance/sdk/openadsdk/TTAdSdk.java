// Stand-in for the ByteDance/Pangle ad SDK (com.bytedance.sdk.openadsdk): keeps the config, "starts" on the main thread and hands out one TTAdManager.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class TTAdSdk {
    private static final TTAdManager MANAGER = new TTAdManager();
    private static volatile TTAdConfig config;
    private static volatile Context appContext;
    private static volatile boolean initSuccess;
    private static volatile boolean started;
    /** For tests: how long the stand-in's ad network takes to answer a load (0: at once). */
    public static volatile long answerDelayMillis;

    public interface Callback {
        void success();

        void fail(int code, String msg);
    }

    private TTAdSdk() {
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }

    public static void init(Context context, TTAdConfig adConfig) {
        appContext = context.getApplicationContext();
        config = adConfig;
    }

    /**
     * Completes asynchronously on the main thread, like the SDK. Start fails when init was not
     * called or the config has no app id.
     */
    public static void start(final Callback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            TTAdConfig current = config;
            if (current == null || current.getAppId() == null || current.getAppId().isEmpty()) {
                initSuccess = false;
                started = true;
                if (callback != null) {
                    callback.fail(4000, "app id is empty, call init with a valid config first");
                }
                return;
            }
            initSuccess = true;
            started = true;
            if (callback != null) {
                callback.success();
            }
        });
    }

    public static boolean isInitSuccess() {
        return initSuccess;
    }

    public static boolean isSdkReady() {
        return started && initSuccess;
    }

    /**
     * Only the "data" part of a config is merged, as the SDK does for runtime settings.
     */
    public static void updateAdConfig(TTAdConfig adConfig) {
        if (adConfig == null) {
            return;
        }
        TTAdConfig current = config;
        if (current != null) {
            current.setData(adConfig.getData());
        }
    }

    static Context getContext() {
        return appContext;
    }
}
