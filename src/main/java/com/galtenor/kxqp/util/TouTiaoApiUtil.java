package com.galtenor.kxqp.util;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebSettings;

import com.example.bytedancebi.BiManager;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.bravorio.version.BaseGameUtil;
import com.bravorio.fsds.account.SpStateNative;
import com.bravorio.fsds.common.SpM;
import com.bravorio.fsds.util.enc.AES;
import com.bravorio.fsds.util.log.LogUtil;

import bdvid.BdVidUtil;
import app.config.GlobalConfig;
import counter.OpenCounter;
import device.DeviceInfo;
import phoneinfo.PhoneInfoUser;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reporting helpers for activation, launch, pay and key actions. While isDisabled returns true,
 * most entry points return before any network call.
 */
public class TouTiaoApiUtil {

    /**
     * 在后台线程上报注册信息，结果通过回调返回
     */
    public static void pushRegisterAsync(Context context, final String value, final ResultCallback callback) {
        Log.d("TouTiaoApiUtil", "pushRegist: " + value);
        if (isDisabled()) {
            return;
        }

        boolean permit = isPushNeeded(context);
        if (!permit) {
            return;
        }
        ThreadPool.execute(() -> requestRegister(value, callback));
    }


    public static boolean isPushNeeded(Context context) {
        Log.d("TouTiaoApiUtil", "checkNeedPush: ");
        Log.d("TouTiaoApiUtil", "checkNeedPush: true");
        return true;
    }

    public static boolean isDisabled() {
        // 当前始终关闭
        return true;
    }

    /**
     * Blocking post that must run off the main thread. Callback gets the raw result, which may be
     * null.
     */
    public static void requestRegister(String value, ResultCallback callback) {
        String url = CommonData.REGISTER_URL;
        String result = HttpUtil.post(url, value);
        Log.d("TouTiaoApiUtil", "pushRegist: result = " + result);
        if (callback != null) {
            callback.onSuccess(result);
        }
    }


    public interface ResultCallback {
        public void onSuccess(String info);
    }

    public static void requestPay(String content, ResultCallback callback) {
        String url = CommonData.PAY_URL;
        String result = HttpUtil.post(url, content);
        if (callback!= null) {
            callback.onSuccess(result);
        }

    }

    /**
     * Same gating as pushRegisterAsync. payAmount is posted unchanged as the request body.
     */
    public static void pushPayAsync(Context context, String payAmount, final ResultCallback callback) {
        Log.d("TouTiaoApiUtil", "pushRegist: " + payAmount);
        if (isDisabled()) {
            return;
        }

        boolean permit = isPushNeeded(context);
        if (!permit) {
            return;
        }

        ThreadPool.execute(() -> requestPay(payAmount, callback));
    }



    // 激活后一天内，最多上报 5 次启动
    public static void checkLaunchSelfTimes(Context context) {
        if (isDisabled()) {
            return;
        }
        boolean needPush = isPushNeeded(context);
        if (!needPush) {
            return;
        }
        // Both values default to 0 when not saved. A 0 timestamp makes the 24h window false, so
        // nothing is reported before activation succeeds.
        long timeMills = SpM.getLong(context, "touTiaoApi", "active_app_timestamp", 0);
        int daTimes = SpM.getInt(context, "touTiaoApi", "launch_da_time", 0);
        // 24 * 60 * 60 * 1000 = 86,400,000 ms, which is one day and fits in an int.
        boolean isInRecodeRange = System.currentTimeMillis() - timeMills < 24 * 60 * 60 * 1000;

        boolean firstActive = isReportEligible(context, 1);
        Log.d("TouTiaoApiUtil", "checkLaunchSelfTimes: " + daTimes + ", " + isInRecodeRange);
        // The counter goes up only after a report, so at most 5 step-4 reports are sent (0..4).
        if (firstActive && isInRecodeRange && daTimes < 5) {
            reportLaunchStep(context, 4);
            SpM.putInt(context, "touTiaoApi", "launch_da_time", daTimes + 1);
        }
    }

    /**
     * 激活后一天内，可用内存加存储空间超过 100MB 时只上报一次
     */
    public static void checkLaunchAppAndSpace(Context context) {
        // Unlike checkLaunchSelfTimes there is no isDisabled check here, but isReportEligible
        // returns false while disabled.
        boolean needPush = isPushNeeded(context);
        if (!needPush) {
            return;
        }
        boolean firstActive = isReportEligible(context, 1);
        boolean mutiSuccess = SpM.getBoolean(context, "touTiaoApi", "launch_multi_success", false);
        long activeTime = SpM.getLong(context, "touTiaoApi", "active_app_timestamp", 0);

        boolean isInRecodeRange = System.currentTimeMillis() - activeTime < 24 * 60 * 60 * 1000;
        // Free RAM plus free external storage, both in MB. For example, 60 + 50 = 110 passes the
        // 100 MB threshold.
        float space = getAvailableMemoryMb(context) + getAvailableStorageMb(context);
        LogUtil.debug("TouTiaoApiUtil", "checkLaunchAppAndSpace: " + mutiSuccess
                + ", " + isInRecodeRange + ", " + space);

        if (firstActive && isInRecodeRange && !mutiSuccess && space > 100f) {
            // The flag is set before the report is queued, so a failed post is never retried.
            SpM.putBoolean(context, "touTiaoApi", "launch_multi_success", true);
            reportLaunchStep(context, 5);
        }
    }

    // 广告点击只上报一次
    public static void checkAdClickOnce(Context context) {
        boolean anyAdClickOnce = SpM.getBoolean(context, "touTiaoApi", "click_any_ad_once", false);
        // While disabled, this is true without consulting the saved response.
        boolean canClickAd = isDisabled() ? true : isReportEligible(context, 1);

        LogUtil.debug("TouTiaoApiUtil", "checkAdClickOnce: " + canClickAd + ", " + anyAdClickOnce);
        if (canClickAd && !anyAdClickOnce) {
            // The flag is persisted first, so the ad_click report fires at most once per install.
            SpM.putBoolean(context, "touTiaoApi", "click_any_ad_once", true);
            pushKeyAction(context, -1, "ad_click", null);
        }
    }


    /**
     * No gating at all: sends key "1001" once per install, whether or not reporting is enabled.
     */
    public static void checkReportWlsOnce(Context context) {
        boolean reportWls = SpM.getBoolean(context, "touTiaoApi", "report_wls", false);
        LogUtil.debug("TouTiaoApiUtil", "checkReportWLSOnce: " + reportWls);
        if (!reportWls) {
            SpM.putBoolean(context, "touTiaoApi", "report_wls", true);
            pushKeyAction(context, -1, "1001", null);
        }
    }


    // 根据保存的激活返回数据，判断该类型是否允许上报
    public static boolean isReportEligible(Context context, int reportType) {
        if (isDisabled()) {
            return false;
        }
        // This holds the "data" object saved by handleActiveApp. Empty, missing or unparsable data
        // means not eligible.
        String value = SpM.getString(context, "touTiaoApi", "report_active_response", "");
        LogUtil.debug("TouTiaoApiUtil", "checkKSReportDo: responseData=" + value);
        if (!TextUtils.isEmpty(value)) {
            try {
                JSONObject jb = new JSONObject(value);
                final int isReport = jb.optInt("is_report");
                final int urlType = jb.optInt("url_type");
                // Type 1: is_report 1 needs url_type 1, and any is_report above 1 is accepted
                // regardless of url_type. Type 2: needs is_report 1 and url_type 2. Other types
                // are never eligible.
                if (reportType == 1) {
                    if (isReport == 1) {
                        if (urlType == 1) {
                            return true;
                        }
                    } else if (isReport > 0) {
                        return true;
                    }
                } else if (reportType == 2) {
                    if (isReport == 1 && urlType == 2) {
                        return true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static void pushKeyAction(Context context, int action, String key, String value) {
        LogUtil.debug("TouTiaoApiUtil", "pushKeyAction: " + action + ", " + key + ", " + value);
        // Always queued off the calling thread, because handleKeyAction does a blocking post.
        ThreadPool.execute(() -> handleKeyAction(key, context, action, value));
    }


    public static void reportActivation(Context context) {
        if (isDisabled()) {
            return;
        }
        Log.d("TouTiaoApiUtil", "reportActivation: ");
        boolean needPush = isPushNeeded(context);
        if (!needPush) {
            BiManager.setUserProperty("da_source_channel", "自然");
            return;
        }

        // Once any response has been parsed, activation is not sent again.
        boolean handled = SpM.getBoolean(context, "touTiaoApi", "active_app", false);
        if (handled) {
            return;
        }
        ThreadPool.execute(() -> handleActiveApp(context));
    }

    public static void reportLaunchStep(Context context, int step) {
        pushKeyAction(context, step, null, null);
    }

    public static void reportOpenClient(Context context) {
        pushKeyAction(context, -1, "open_client", null);
    }

    public static void reportOpen(Context context, String type) {
        pushKeyAction(context, -1, "open", type);
    }

    public static void handleActiveApp(Context context) {
        String vid = BdVidUtil.getBdVid(context);
        if (!TextUtils.isEmpty(vid)) {
            BiManager.setSuperProperty("da_bd_vid", vid);
            DualaidApkInfoUser.setToufangChannel(context, vid);
        }

        String content = buildDefaultParams(context);
        LogUtil.debug("TouTiaoApiUtil", "激活 handleActiveApp: content = " + content);
        String url = CommonData.ACTIVATION_URL;
        String result = HttpUtil.post(url, content);
        LogUtil.debug("TouTiaoApiUtil", "handleActiveApp: result = " + result);
        // A null or empty result leaves active_app unset, so the next reportActivation tries
        // again.
        if (result != null && !TextUtils.isEmpty(result)) {
            //保存结果
            try {
                JSONObject jb = new JSONObject(result);
                final int code = jb.optInt("code");
                JSONObject data = jb.optJSONObject("data");
                // Set before the code check, so a non-1 code also stops later activation attempts.
                SpM.putBoolean(context, "touTiaoApi", "active_app", true);
                if (code == 1) {
                    // A success without data saves neither the timestamp nor the response, which
                    // keeps every eligibility check false.
                    if (data == null) {
                        return;
                    }
                    try {
                        int is_report = data.optInt("is_report");
                        if (is_report == 1) {
                            BiManager.setUserProperty("da_source_channel", "投放");
                            String plat = data.optString("plat");
                            if (!TextUtils.isEmpty(plat)) {
                                BiManager.setUserProperty("da_source_channel_plat", plat);
                            }
                        } else {
                            BiManager.setUserProperty("da_source_channel", "自然");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // This timestamp starts the 24h windows used by the launch checks.
                    SpM.putLong(context, "touTiaoApi", "active_app_timestamp", System.currentTimeMillis());
                    SpM.putString(context, "touTiaoApi", "report_active_response", data.toString());
                } else {
                    BiManager.setUserProperty("da_source_channel", "自然");
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void handleKeyAction(String key, Context context, int action, String valueStr) {
        // -1 means "not counted". buildEncryptedParams omits negative ts and ts2 from the request.
        int openTimes = -1;
        int passCode = -1;
        if (TextUtils.equals(key, "open_client")) {
            openTimes = OpenCounter.getClientOpenTimes(context);
            passCode = OpenCounter.getClientPassCode(context);
        } else if (TextUtils.equals(key, "open")) {
            openTimes = OpenCounter.getOpenTimes(context);
            passCode = OpenCounter.getPassCode(context);
        }
        // Stops reporting once the open count passes 120 or the pass code passes 100.
        if (openTimes > 120 || passCode > 100) {
            return;
        }
        String content = buildEncryptedParams(context, null, action, key, valueStr, openTimes, passCode);
        String url = CommonData.ACTIVE_URL_NEW;
        String result = HttpUtil.post(url, content);
        LogUtil.debug("TouTiaoApiUtil", "pushKeyAction: new result = " + result
                + ", " + action + ", " + key + ", " + openTimes + ", " + passCode);
    }

    public static float getAvailableMemoryMb(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // Bytes to MB: 1048576 = 1024 * 1024.
        return memoryInfo.availMem / 1048576f;
    }

    public static float getAvailableStorageMb(Context context) {
        float availSize = 0;
        if (GlobalConfig.hasExternalStorage(context)) {
            try {
                File path = Environment.getExternalStorageDirectory(); //取得sdcard文件路径
                StatFs stat = new StatFs(path.getAbsolutePath());
                long blockSize = stat.getBlockSizeLong();
                long availableBlocks = stat.getAvailableBlocksLong();

                // The product is computed in long before dividing, so large volumes do not
                // overflow int.
                availSize = availableBlocks * blockSize / 1048576f;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Returns 0 when there is no external storage or StatFs fails.
        return availSize;
    }

    /**
     * The IMEI, readable only before Android 10 and with the phone state permission; "" otherwise.
     */
    @android.annotation.SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || context.checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE)
                != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager)
                    context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm != null ? tm.getDeviceId() : null;
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMacAddress(Context context) {
        String value = "020000000000";
        return value;
    }


    public static String buildDefaultParams(Context context) {
        return buildParamsWithPayAmount(context, null);
    }

    public static String buildParamsWithPayAmount(Context context, String amount) {
        return buildEncryptedParams(context, amount, -1, null, null, -1, -1);
    }


    /**
     * reportType becomes "pos" and is left out when -1. ts and ts2 are left out when negative.
     * Empty strings are left out.
     */
    public static String buildEncryptedParams(Context context, String payAmount, int reportType, String action, String val, int ts, int ts2) {
        SpStateNative stateNative = SpStateNative.getInstance();
        String rid = stateNative.getRid(context);

        // 用户id
        String userId = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("uid", null);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("androidId", PhoneInfoUser.getAid(context));
            // A failure here only drops "mac" and still builds the rest of the payload.
            try {
                jsonObject.put("mac", getMacAddress(context));
            } catch (Exception e) {
                Log.e("TouTiaoApiUtil", "getParams: " + e.getMessage());
            }
            jsonObject.put("os", "0");
            jsonObject.put("timestamp", System.currentTimeMillis());
            jsonObject.put("ua", getUserAgent(context));
            jsonObject.put("brand", DeviceInfo.getBrand());
            jsonObject.put("model", DeviceInfo.getModel());
            jsonObject.put("apiLevel", Build.VERSION.SDK_INT);
            jsonObject.put("release", Build.VERSION.RELEASE);
            jsonObject.put("mainChId", DualaidApkInfoUser.getMainChId(context));
            jsonObject.put("subChId", DualaidApkInfoUser.getSubChId(context));
            jsonObject.put("oaid", DualaidApkInfoUser.getOAID(context));
            jsonObject.put("uqid", BaseGameUtil.getUqID(context));
            jsonObject.put("pkg", context.getPackageName());
            jsonObject.put("apiVer", 1);

            //可选值
            if (!TextUtils.isEmpty(rid)) {
                jsonObject.put("rid", rid);
            }
            if (!TextUtils.isEmpty(userId)) {
                jsonObject.put("uid", userId);
            }
            if (!TextUtils.isEmpty(payAmount)) {
                jsonObject.put("pay_amount", payAmount);
            }

            if (reportType != -1) {
                jsonObject.put("pos", reportType);
            }
            if (!TextUtils.isEmpty(action)) {
                jsonObject.put("action", action);
            }
            if (!TextUtils.isEmpty(val)) {
                jsonObject.put("val", val);
            }
            if (ts >= 0) {
                jsonObject.put("ts", ts);
            }
            if (ts2 >= 0) {
                jsonObject.put("ts2", ts2);
            }

            String cid = BdVidUtil.getBdVid(context);
            if (!TextUtils.isEmpty(cid)) {
                jsonObject.put("bd_vid", cid);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String aesStr = AES.encrypt(jsonObject.toString());
        LogUtil.debug("TouTiaoApiUtil", "getParams: " + jsonObject + ", " + aesStr);
        return aesStr;
    }

    @TargetApi(3)
    public static String getUserAgent(Context context) {
        String userAgent = "";
        try {
            userAgent = WebSettings.getDefaultUserAgent(context);
        } catch (Exception e) {
            e.printStackTrace();
            // Fallback when WebView is unavailable. The result may be null and is normalised to ""
            // below.
            userAgent = System.getProperty("http.agent");
        }
        if (TextUtils.isEmpty(userAgent)) {
            userAgent = "";
        }
        return userAgent;
    }


}
