// Stand-in for the ByteDance/Pangle ad SDK (com.bytedance.sdk.openadsdk): version info and the ad loader factory.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {

    public String getSDKVersion() {
        return "stand-in";
    }

    public String getPluginVersion() {
        return "stand-in";
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative.Impl(context);
    }
}
