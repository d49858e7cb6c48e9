package com.galtenor.kxqp.util;

import android.os.Build;

/** CPU facts of the device. */
public class CpuUtil {

    /** The device runs 64-bit ARM code. */
    public static boolean isArm64() {
        String[] abis = Build.SUPPORTED_64_BIT_ABIS;
        if (abis == null) {
            return false;
        }
        for (String abi : abis) {
            if ("arm64-v8a".equals(abi)) {
                return true;
            }
        }
        return false;
    }
}
