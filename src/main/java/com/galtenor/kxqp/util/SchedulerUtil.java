package com.galtenor.kxqp.util;

import android.text.TextUtils;

/**
 * Turns a configured request address into the URL to call. An address given as a path
 * ("/check_pay") is put on the backend base of {@link CommonData}; a full http(s) URL is used
 * as it is; an empty address gives "" (callers then skip the request).
 */
public final class SchedulerUtil {

    private SchedulerUtil() {
    }

    public static String resolveUrl(String address) {
        if (TextUtils.isEmpty(address)) {
            return "";
        }
        String trimmed = address.trim();
        if (trimmed.startsWith("http://") || trimmed.startsWith("https://")) {
            return trimmed;
        }
        return CommonData.BASE_URL + (trimmed.startsWith("/") ? trimmed : "/" + trimmed);
    }

    public static String buildUrl(String address) {
        return resolveUrl(address);
    }

    public static String getUrl(String address) {
        return resolveUrl(address);
    }

    public static String fetch(String address) {
        return resolveUrl(address);
    }
}
