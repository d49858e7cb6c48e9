package abi;

import android.os.Build;

/**
 * Whether clones may be added for a chosen ABI: only on devices that run both 32-bit and 64-bit
 * code.
 */
public class AbiConfig {

    public static boolean isEnabled() {
        return Build.SUPPORTED_32_BIT_ABIS.length > 0 && Build.SUPPORTED_64_BIT_ABIS.length > 0;
    }
}
