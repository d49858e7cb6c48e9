package com.galtenor.kxqp.util;

import androidx.annotation.NonNull;

public final class GlideRequestHelper {
    /**
     * Always enabled, regardless of the request.
     */
    public static boolean isEnabled(GlideUtil.GlideLoadRequest request) {
        return true;
    }

    /**
     * Never cache-only.
     */
    public static boolean isCacheOnly(GlideUtil.GlideLoadRequest request) {
        return false;
    }

    @NonNull
    public static String getUrlOrEmpty(GlideUtil.GlideLoadRequest request) {
        String url = request.getUrl();
        return url == null ? "" : url;
    }

    public static int getLoadPriority(GlideUtil.GlideLoadRequest request) {
        return request.getPriority();
    }
}
