// Stand-in for the ByteDance DataRangers AppLog SDK (com.bytedance.applog): its emulator check, from the public build fields.
package com.bytedance.applog.util;

import android.os.Build;

public final class Emulator {
    private Emulator() {
    }

    public static boolean isEmulator() {
        String fingerprint = String.valueOf(Build.FINGERPRINT);
        String model = String.valueOf(Build.MODEL);
        String hardware = String.valueOf(Build.HARDWARE);
        String product = String.valueOf(Build.PRODUCT);
        return fingerprint.startsWith("generic") || fingerprint.startsWith("unknown")
                || fingerprint.contains("emulator")
                || model.contains("google_sdk") || model.contains("Emulator")
                || model.contains("Android SDK built for")
                || String.valueOf(Build.MANUFACTURER).contains("Genymotion")
                || hardware.equals("goldfish") || hardware.equals("ranchu")
                || product.startsWith("sdk") || product.contains("emulator") || product.contains("simulator")
                || (String.valueOf(Build.BRAND).startsWith("generic") && String.valueOf(Build.DEVICE).startsWith("generic"));
    }
}
