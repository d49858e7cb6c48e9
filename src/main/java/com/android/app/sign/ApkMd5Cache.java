package com.android.app.sign;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** MD5 of app apks by their path, so each apk is hashed once per process. */
public final class ApkMd5Cache {
    /** apk path to hex MD5. */
    public static final Map<String, String> sMd5Map = new ConcurrentHashMap<>();

    private ApkMd5Cache() {
    }

    /** Whether the apk at path can be hashed: a readable, non-empty file. */
    public static boolean checkApk(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.canRead() && file.length() > 0;
    }
}
