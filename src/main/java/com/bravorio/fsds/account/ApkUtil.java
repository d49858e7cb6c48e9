package com.bravorio.fsds.account;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.io.File;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** CPU word size of an app's native code, as the launch report gives it. */
public final class ApkUtil {
    /** No native code found (or the app is unknown). */
    public static final int ABI_NONE = 0;
    /** 32-bit native code only. */
    public static final int ABI_32 = 1;
    /** 64-bit native code. */
    public static final int ABI_64 = 2;

    private ApkUtil() {
    }

    /**
     * The word size of the native code packed in the apk at path: 64 when it has a 64-bit lib
     * folder, else 32 (also for an apk without native code, which runs in either).
     */
    public static int getAbi(String packageName, Context context, String path) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return ABI_32;
        }
        boolean has64 = false;
        try (ZipFile zip = new ZipFile(path)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (name.startsWith("lib/arm64-v8a/") || name.startsWith("lib/x86_64/")) {
                    has64 = true;
                    break;
                }
            }
        } catch (Exception e) {
            return ABI_32;
        }
        return has64 ? ABI_64 : ABI_32;
    }

    /** The word size the device chose for the installed app (from its native library folder). */
    public static int getLocalAbi(String packageName, Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            String dir = info.nativeLibraryDir;
            if (TextUtils.isEmpty(dir)) {
                return ABI_NONE;
            }
            return new File(dir).getName().contains("64") ? ABI_64 : ABI_32;
        } catch (PackageManager.NameNotFoundException e) {
            return ABI_NONE;
        }
    }
}
