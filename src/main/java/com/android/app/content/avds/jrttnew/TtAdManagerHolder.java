/*
 * Holds the ad SDK's one-time initialization and hands out its manager only after start has
 * reported back. buildConfig picks an app key from the package name and builds a config whose
 * privacy queries all follow CommonData.canReadAppInfo(). initSdk passes that config to init and
 * then calls start. start's callback sets the static ready flag that getAdManager checks, which is
 * why JrttSplashAd polls until it gets a non-null manager. setPersonalAdsStatus sends a separate
 * config update at any time.
 */
package com.android.app.content.avds.jrttnew;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galtenor.kxqp.avds.AvdIdManager;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.galtenor.kxqp.util.CommonData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TtAdManagerHolder {


    /**
     * Set to true by the start callback on success and on failure alike. initSdk returns at once
     * once it is set.
     */
    public static boolean sdkReady = false;

    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The package name chooses an app key string, with a default for every other package.
     * AvdIdManager.getAppId turns that key and the platform id into the app id given to the SDK.
     */
    public static TTAdConfig buildConfig(Context context, int adPlatId) {
        String appSid;    //穿山甲appiD
        switch (context.getPackageName()) {
            case "com.galtenor.dualaid":
                appSid = "PANGLE_APP_ID_1";
                break;
            case "com.mibelor.masteraid":
                appSid = "PANGLE_APP_ID_2";
                break;
            case "com.mibelor.maid":
                appSid = "PANGLE_APP_ID_3";
                break;
            case "com.mibelor.masaid":
                appSid = "PANGLE_APP_ID_4";
                break;
            case "com.xyn.wskai":
                appSid = "PANGLE_APP_ID_5";
                break;
            case "com.gna.weif":
                appSid = "PANGLE_APP_ID_6";
                break;
            default:
                // 默认appId
                appSid = "PANGLE_APP_ID_DEFAULT";
                break;
        }
        String appId = AvdIdManager.getAppId(context, adPlatId, appSid);
        Log.d("TTAdManagerHolder", "buildConfig: " + appId + ", " + appSid
                + ", sdkver = " + TTAdSdk.getAdManager().getSDKVersion()
                + ", getPluginVersion=" + TTAdSdk.getAdManager().getPluginVersion());
        // Multi-process support is off, and debug logging follows CommonData.DEBUG_AD_LOG.
        return new TTAdConfig.Builder()
                //穿山甲广告设置,MediaId 合作ID
                .appId(appId)
                .appName("APP测试媒体")
                .debug((CommonData.DEBUG_AD_LOG)).directDownloadNetworkType(4).supportMultiProcess(false).allowShowNotify(true).customController(new TTCustomController() {
                    // This and the other permission queries below, except getAndroidId and
                    // getDevOaid, return the result of CommonData.canReadAppInfo(), which is read
                    // afresh on each call.
                    @Override
                    public boolean isCanUseWifiState() {
                        boolean canReadAppInfo = CommonData.canReadAppInfo();
                        Log.d("TTAdManagerHolder", "isCanUseWifiState: " + canReadAppInfo);
                        return canReadAppInfo;
                    }

                    @Override
                    public String getAndroidId() {
                        return CommonData.getAndroidId();
                    }


                    @Override
                    public boolean isCanUsePhoneState() {
                        boolean canReadAppInfo = CommonData.canReadAppInfo();
                        Log.d("TTAdManagerHolder", "isCanUsePhoneState: " + canReadAppInfo);
                        return canReadAppInfo;
                    }

                    @Override
                    public boolean alist() {
                        boolean canReadAppInfo = CommonData.canReadAppInfo();
                        Log.d("TTAdManagerHolder", "alist: " + canReadAppInfo);
                        return canReadAppInfo;
                    }

                    @Override
                    public String getDevOaid() {
                        if (CommonData.canReadAppInfo()) {
                            return null;
                        }
                        String oaid = CommonData.getOaid();
                        Log.d("TTAdManagerHolder", "buildConfig getDevOaid: " + oaid);
                        return oaid;
                    }

                    @Override
                    public boolean isCanUseWriteExternal() {
                        boolean canReadAppInfo = CommonData.canReadAppInfo();
                        Log.d("TTAdManagerHolder", "isCanUseWriteExternal: " + canReadAppInfo);
                        return canReadAppInfo;
                    }

                    @Override
                    public boolean isCanUsePermissionRecordAudio() {
                        boolean canReadAppInfo = CommonData.canReadAppInfo();
                        Log.d("TTAdManagerHolder", "isCanUsePermissionRecordAudio: " + canReadAppInfo);
                        return canReadAppInfo;
                    }

                    @Override
                    public boolean isCanUseMessage() {
                        boolean canReadAppInfo = CommonData.canReadAppInfo();
                        Log.d("TTAdManagerHolder", "isCanUseMessage: " + canReadAppInfo);
                        return canReadAppInfo;
                    }

                    @Override
                    public boolean isCanUseLocation() {
                        boolean canReadAppInfo = CommonData.canReadAppInfo();
                        Log.d("TTAdManagerHolder", "isCanUseLocation: " + canReadAppInfo);
                        return canReadAppInfo;
                    }

                    @Override
                    public boolean isCanUseAndroidId() {
                        boolean canReadAppInfo = CommonData.canReadAppInfo();
                        Log.d("TTAdManagerHolder", "isCanUseAndroidId: " + canReadAppInfo);
                        return canReadAppInfo;
                    }

                    // Returns an empty map when reading is allowed, or one that sets "uip" to "0"
                    // when it is not.
                    @Override
                    public Map<String, Object> userPrivacyConfig() {
                        Map<String, Object> map = new HashMap<>();
                        Log.d("TTAdManagerHolder", "userPrivacyConfig: " + CommonData.canReadAppInfo());
                        if (!CommonData.canReadAppInfo()) {
                            // 不允许读取时关闭uip
                            map.put("uip", "0");
                        }
                        return map;
                    }

                }).build();
    }

    /**
     * Synchronized so concurrent callers cannot both start initialization before the flag is set.
     * Because the flag changes only in the start callback, a second call made before that callback
     * fires runs init and start again.
     */
    public static synchronized void initSdk(Context context, int adPlatId) {
        Log.d("TTAdManagerHolder", "doInit: 111111 " + sdkReady + ", " + Thread.currentThread().getName());
        if (sdkReady) {
            return;
        }
        Log.d("TTAdManagerHolder", "doInit: 22222 " + sdkReady + ", " + Thread.currentThread().getName());
        if (!sdkReady || !TTAdSdk.isSdkReady()) {
            try {
                // If init or start throws, the exception is only printed and the flag stays false.
                // getAdManager then keeps returning null.
                TTAdSdk.init(context.getApplicationContext(), buildConfig(context, adPlatId));
                TTAdSdk.start(new TTAdSdk.Callback() {
                    @Override
                    public void success() {
                        Log.d("TTAdManagerHolder", "doInit success: ");
                        sdkReady = true;
                    }

                    @Override
                    public void fail(int i, String s) {
                        Log.d("TTAdManagerHolder", "doInit fail: s=" + s + ", " + i);
                        sdkReady = true;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d("TTAdManagerHolder", "run: doInit: 3333 " + sdkReady);
        }
        Log.d("TTAdManagerHolder", "doInit: 5555 " + sdkReady + ", " + Thread.currentThread().getName());
    }

    /**
     * Returns null until the start callback has run, whether start succeeded or failed.
     */
    public static TTAdManager getAdManager() {
        if (sdkReady) {
            return TTAdSdk.getAdManager();
        }
        return null;
    }


    public static void initialize(Context context, int adPlatId) {
        TtAdManagerHolder.initSdk(context, adPlatId);
    }

    // 设置个性化广告开关
    public static boolean setPersonalAdsStatus(boolean status) {
        // Builds a one-element array, e.g. true gives [{"name":"personal_ads_type","value":"1"}]
        // and false gives value "0".
        JSONArray jsonArray = new JSONArray();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("name", "personal_ads_type");
            jsonObject.put("value", status ? "1" : "0");
            jsonArray.put(jsonObject);
            Log.d("TTAdManagerHolder", "setPersonalStatus: " + (status ? "open" : "close") + " Personal");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("TTAdManagerHolder", "setPersonalStatus: " + jsonArray.toString());
        // Sends only the data field as a config update; if building the JSON failed, the empty
        // array "[]" is sent.
        TTAdSdk.updateAdConfig(new TTAdConfig.Builder().data(jsonArray.toString()).build());
        // Returns true on every path, including when the JSON could not be built.
        return true;
    }

}
