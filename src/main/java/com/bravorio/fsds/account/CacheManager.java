package com.bravorio.fsds.account;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.bravorio.fsds.common.SpM;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The game cache of the add-game page: which games have cached installers (from
 * cache_list.config, {@code <listpack><glist glib="package" gver="version" gpath="apk"/>...}),
 * their package information, the app-list cache and the stored update versions.
 */
public class CacheManager {

    private static final String TAG = "CacheManager";

    /** Packages that have a cached installer, from the last cache list read. */
    public static String[] cachePackages = new String[0];

    private static final Map<String, PackageInfo> packageInfos = new HashMap<>();

    private CacheManager() {
    }

    /** Reads the cache list file at configPath again. */
    public static void updateCacheList(Context context, String configPath) {
        File file = new File(configPath);
        if (!file.isFile()) {
            return;
        }
        List<String> packages = new ArrayList<>();
        Map<String, PackageInfo> infos = new HashMap<>();
        try (InputStream in = new FileInputStream(file)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "glist".equalsIgnoreCase(parser.getName())) {
                    String pkg = parser.getAttributeValue(null, "glib");
                    if (TextUtils.isEmpty(pkg) || packages.contains(pkg)) {
                        continue;
                    }
                    packages.add(pkg);
                    String apk = parser.getAttributeValue(null, "gpath");
                    if (!TextUtils.isEmpty(apk) && new File(apk).isFile()) {
                        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apk, 0);
                        if (info != null && info.applicationInfo != null) {
                            info.applicationInfo.sourceDir = apk;
                            info.applicationInfo.publicSourceDir = apk;
                            infos.put(pkg, info);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "updateCacheList: " + e.getMessage());
            return;
        }
        synchronized (packageInfos) {
            packageInfos.clear();
            packageInfos.putAll(infos);
        }
        cachePackages = packages.toArray(new String[0]);
    }

    /** Package information of a cached installer, or null when the package has none. */
    public static PackageInfo getPackageInfo(String packageName) {
        synchronized (packageInfos) {
            return packageInfos.get(packageName);
        }
    }

    /** Whether a cache list with at least one game has been read. */
    public static boolean hasCache(Context context) {
        return cachePackages.length > 0;
    }

    /** MD5 (hex) of the installed package's first signing certificate, or "" if unknown. */
    @SuppressWarnings("deprecation")
    public static String getSignMd5(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            byte[] digest = MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    // ---- app-list cache ----

    /** Name of the cache folder for suffix (e.g. "_applist") under the resource base folder. */
    public static String getFileName(Context context, String suffix) {
        return ResourceKeys.buildKey(context, suffix);
    }

    /** Folder of an app-list cache being generated, or "" when none is pending. */
    public static String getCachePath(Context context) {
        return SpM.getString(context, "app_info", "applist_cache_path", "");
    }

    public static void setCachePath(Context context, String path) {
        SpM.putString(context, "app_info", "applist_cache_path", path);
    }

    public static void clearCachePath(Context context) {
        SpM.remove(context, "app_info", "applist_cache_path");
    }

    /**
     * Whether the system lets this app see the other installed apps (some systems hide them
     * without a permission). onReadable runs when they can be read.
     */
    public static boolean canReadAppList(Context context, boolean checkOnly, Runnable onReadable) {
        boolean readable;
        try {
            List<PackageInfo> installed = context.getPackageManager().getInstalledPackages(0);
            int others = 0;
            for (PackageInfo info : installed) {
                if (!TextUtils.equals(info.packageName, context.getPackageName())) {
                    others++;
                }
            }
            readable = others > 0;
        } catch (Exception e) {
            readable = false;
        }
        if (readable && onReadable != null) {
            onReadable.run();
        }
        return readable;
    }

    // ---- update versions ----

    /** Stores the component versions (name to version) of the last update query. */
    public static void saveUpdateInfo(Context context, JSONObject versions) {
        if (versions == null) {
            return;
        }
        SpM.putString(context, "app_info", "update_versions", versions.toString());
    }
}
