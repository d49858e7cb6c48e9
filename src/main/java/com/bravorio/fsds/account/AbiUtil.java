package com.bravorio.fsds.account;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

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
}
