// Stand-in for the Umeng analytics SDK (not served by Maven Central): initialisation is recorded and logged; no statistics are collected or sent.
package umeng;

import android.content.Context;
import android.util.Log;

public class UmengSdk {
    private static boolean preInitialized;
    private static boolean initialized;

    public static void preInit(Context context, String appKey, String channel) {
        preInitialized = true;
        Log.d("UmengSdk", "preInit: " + appKey + ", channel = " + channel + " (stand-in)");
    }

    public static void init(Context context, String appKey, String channel) {
        initialized = true;
        Log.d("UmengSdk", "init: " + appKey + ", channel = " + channel + " (stand-in)");
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
