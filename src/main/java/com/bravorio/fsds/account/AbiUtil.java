package com.bravorio.fsds.account;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.bravorio.version.VersionManager;

import java.io.File;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** The ABI an app runs with, from the native libraries in its apk (lib/&lt;abi&gt;/...). */
public class AbiUtil {

    /**
     * The first of the phone's supported ABIs that the apk carries libraries for; "none" when the
     * apk has no native libraries, "" when it cannot be read.
     */
    public static String getAppAbi(String pkg, Context context, String apkPath) {
        if (TextUtils.isEmpty(apkPath)) {
            return "";
        }
        Set<String> abis = new HashSet<>();
        try (ZipFile zip = new ZipFile(apkPath)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (name.startsWith("lib/")) {
                    int end = name.indexOf('/', 4);
                    if (end > 4) {
                        abis.add(name.substring(4, end));
                    }
                }
            }
        } catch (Exception e) {
            return "";
        }
        if (abis.isEmpty()) {
            return "none";
        }
        for (String abi : Build.SUPPORTED_ABIS) {
            if (abis.contains(abi)) {
                return abi;
            }
        }
        return abis.iterator().next();
    }

    /** The package of WeChat, the app whose word size decides which 64-bit path the app takes. */
    private static final String WX_PKG = "com.tencent.mm";

    /** True when WeChat is installed on the device and runs with 64-bit native code. */
    public static boolean isWxAbi64(Context context) {
        return ApkUtil.getLocalAbi(WX_PKG, context) == ApkUtil.ABI_64;
    }

    /** True when the installed app pkg runs with 64-bit native code. */
    public static boolean is64BitApp(Context context, String pkg) {
        return ApkUtil.getLocalAbi(pkg, context) == ApkUtil.ABI_64;
    }

    /**
     * Where the app keeps its own ("inner") copy of pkg's apk for the other word size:
     * &lt;VersionManager.getApkDir&gt;/inner/&lt;pkg&gt;/base.apk. The file need not exist.
     */
    public static String getInnerApkPath(Context context, String pkg) {
        return VersionManager.getApkDir(context) + File.separator + "inner" + File.separator + pkg
                + File.separator + "base.apk";
    }

    /** True when the apk at apkPath carries ARM libraries of both word sizes (armeabi* and arm64-v8a). */
    public static boolean isArm32And64(Context context, String pkg, String apkPath) {
        if (TextUtils.isEmpty(apkPath) || !new File(apkPath).isFile()) {
            return false;
        }
        boolean has32 = false;
        boolean has64 = false;
        try (ZipFile zip = new ZipFile(apkPath)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements() && !(has32 && has64)) {
                String name = entries.nextElement().getName();
                if (name.startsWith("lib/arm64-v8a/")) {
                    has64 = true;
                } else if (name.startsWith("lib/armeabi")) {
                    has32 = true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return has32 && has64;
    }
}
