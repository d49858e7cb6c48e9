// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk, not served by Maven Central): registration is recorded, but no Xiaomi push service exists here, so no reg id is ever delivered.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.util.Log;

public class MiPushClient {
    private static volatile String registeredAppId;

    public static void registerPush(Context context, String appId, String appKey) {
        registeredAppId = appId;
        Log.d("MiPushClient", "registerPush: appId=" + appId + " (stand-in, no push service)");
    }

    /** The reg id the push service assigned; the stand-in never receives one. */
    public static String getRegId(Context context) {
        return null;
    }
}
