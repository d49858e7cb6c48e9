package com.galtenor.kxqp.util;

import android.content.Context;

import com.bravorio.fsds.account.CacheManager;

/** Gives the packages that have a cached installer (the cache list read by CacheManager). */
public class CacheApkUtil {
    private static final CacheApkUtil INSTANCE = new CacheApkUtil();

    private CacheApkUtil() {
    }

    public static CacheApkUtil getInstance() {
        return INSTANCE;
    }

    /** A copy of the packages from the last cache list read; empty when none was read. */
    public String[] getCacheApks(Context context) {
        String[] packages = CacheManager.cachePackages;
        return packages == null ? new String[0] : packages.clone();
    }
}
