// Stand-in for the Umeng SDK module: the SDK's OAID lookup is not available here, so no OAID is fetched.
package com.other3rd.module.umeng.util;

import android.content.Context;
import android.util.Log;

public final class UmengUtil {
    private static final String TAG = "UmengUtil";

    private UmengUtil() {
    }

    /**
     * The Umeng SDK would fetch the device's OAID in the background and hand it to the app; the
     * stand-in has no OAID source and leaves the stored OAID as it is.
     */
    public static void getUMmengOaid(Context context) {
        Log.d(TAG, "getUMmengOaid: Umeng SDK not present, no OAID fetched");
    }
}
