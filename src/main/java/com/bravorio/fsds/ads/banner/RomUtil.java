package com.bravorio.fsds.ads.banner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Which vendor system (ROM) the device runs, found from the vendor's system properties and the
 * manufacturer. The result is worked out once.
 */
public class RomUtil {

    public enum RomType {
        HUAWEI, XIAOMI, OPPO, VIVO, MEIZU, SAMSUNG, ONEPLUS, YULONG, OTHER
    }

    /**
     * The ROM kind and its version text ("" when the ROM has no version property).
     */
    public static class RomInfo {
        private final RomType type;
        private final String version;

        public RomInfo(RomType type, String version) {
            this.type = type;
            this.version = version == null ? "" : version;
        }

        public RomType getType() {
            return type;
        }

        public String getVersion() {
            return version;
        }

        @Override
        public String toString() {
            return type + " " + version;
        }
    }

    private static RomInfo sInfo;

    public static synchronized RomInfo get() {
        if (sInfo == null) {
            sInfo = detect();
        }
        return sInfo;
    }

    /**
     * Lower-case ROM name, e.g. "huawei", "xiaomi", "vivo" or "other"; resource keys and the
     * auto-start providers are named after it.
     */
    public static String getRomName(Context context) {
        return get().getType().name().toLowerCase(Locale.US);
    }

    private static RomInfo detect() {
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.US);
        String value;
        if (!TextUtils.isEmpty(value = getProp("ro.miui.ui.version.name"))) {
            return new RomInfo(RomType.XIAOMI, value);
        }
        if (!TextUtils.isEmpty(value = getProp("ro.build.version.emui"))) {
            return new RomInfo(RomType.HUAWEI, value);
        }
        if (!TextUtils.isEmpty(value = getProp("ro.build.version.opporom"))) {
            return new RomInfo(RomType.OPPO, value);
        }
        if (!TextUtils.isEmpty(value = getProp("ro.vivo.os.version"))) {
            return new RomInfo(RomType.VIVO, value);
        }
        String display = Build.DISPLAY == null ? "" : Build.DISPLAY;
        if (display.toLowerCase(Locale.US).contains("flyme")) {
            return new RomInfo(RomType.MEIZU, display);
        }
        if (manufacturer.contains("huawei") || manufacturer.contains("honor")) {
            return new RomInfo(RomType.HUAWEI, "");
        }
        if (manufacturer.contains("xiaomi") || manufacturer.contains("redmi")) {
            return new RomInfo(RomType.XIAOMI, "");
        }
        if (manufacturer.contains("oppo") || manufacturer.contains("realme")) {
            return new RomInfo(RomType.OPPO, "");
        }
        if (manufacturer.contains("vivo")) {
            return new RomInfo(RomType.VIVO, "");
        }
        if (manufacturer.contains("meizu")) {
            return new RomInfo(RomType.MEIZU, display);
        }
        if (manufacturer.contains("samsung")) {
            return new RomInfo(RomType.SAMSUNG, "");
        }
        if (manufacturer.contains("oneplus")) {
            return new RomInfo(RomType.ONEPLUS, "");
        }
        if (manufacturer.contains("yulong") || manufacturer.contains("coolpad")) {
            return new RomInfo(RomType.YULONG, "");
        }
        return new RomInfo(RomType.OTHER, "");
    }

    /**
     * A system property through android.os.SystemProperties, or "" when it can't be read.
     */
    @SuppressLint("PrivateApi")
    private static String getProp(String key) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class, String.class);
            Object result = get.invoke(null, key, "");
            return result == null ? "" : result.toString().trim();
        } catch (Exception | LinkageError e) {
            return "";
        }
    }
}
