/*
 * Asks the server for the user's VIP status and stores the answer locally. fetchVipStatus builds
 * parameters from the "USERINFO" preferences, encrypts them with AES and posts them
 * asynchronously. The endpoint is chosen by teenager mode and a first-payment flag. The response
 * updates expiry times, VIP state and near-expiry counters in the same preferences, then reports
 * to the optional ResultCallback.
 */
package com.bravorio.fsds.account;

import retrofit2.Callback;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.util.CommonData;
import com.bravorio.version.GameUtil;
import com.bravorio.fsds.common.SpM;
import com.bravorio.fsds.util.enc.AES;

import org.json.JSONObject;

public class VipStatusFetcher {


    public void fetchVipStatus(Context context, ResultCallback callback) {

        SharedPreferences userInfoSP = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);

        String requestParams = RequestParamsBuilder.getInstance().buildParams(userInfoSP, context);
        // Empty parameters end the call at once, without calling callback.
        if (TextUtils.isEmpty(requestParams)) {
            return;
        }
        Log.d("FreeActivityForMulti", "requestParams = " + requestParams);
        // The plain parameters are logged before this line; only the AES-encrypted form is sent.
        requestParams = AES.encrypt(requestParams);
        boolean teenager = SpStateNative.getInstance().isTeenagerMode(context);
        // Read from the "pay_pre_use_file" store under "user_pay_success", defaulting to false.
        Boolean firstPayFinish = SpM.getBoolean(context, "pay_pre_use_file", "user_pay_success", false);

        boolean diffLoginUid = false;
        String url;
        // With teenager mode off and a finished first payment, the diff-login endpoint is used and
        // its vip value is applied directly. Every other case uses the switch-device endpoint and
        // goes through the flag check below.
        if (!teenager && firstPayFinish) {
            diffLoginUid = true;
            url = CommonData.diffloginUidUrl;
        } else {
            url = CommonData.switchDeviceUrl;
        }
        // Copied into an effectively final local so the anonymous callback can read it.
        boolean finalDiffLoginUid = diffLoginUid;
        HttpClient.getInstance().postAsync(url, requestParams, new HttpClient.Callback() {
            @Override
            public void onSuccess(String body) {
                Log.d("FreeActivityForMulti", "success " + body);
                // An empty body returns without calling callback.
                if (TextUtils.isEmpty(body)) {
                    Log.d("FreeActivityForMulti", "server return empty");
                    return;
                }
                try {
                    JSONObject res = new JSONObject(body);
                    // optInt gives 0 for a missing or non-numeric field, so an absent flag counts
                    // as not 1 and an absent vip as 0.
                    int flag = res.optInt("flag");
                    int vip = res.optInt("vip");
                    Log.d("FreeActivityForMulti", "flag = " + flag + "v_p = " + vip);
                    String endtime = res.optString("endtime");
                    String current = res.optString("current");
                    //刷新最后到期时间
                    if (!TextUtils.isEmpty(endtime)) {
                        // Stored as longs; a non-numeric value throws NumberFormatException, which
                        // the outer catch turns into callback.onError.
                        userInfoSP.edit().putLong("vip_close_time", Long.parseLong(endtime)).apply();
                    }
                    if (!TextUtils.isEmpty(current)) {
                        userInfoSP.edit().putLong("vip_current_time", Long.parseLong(current)).apply();
                    }
                    // This path returns before callback is called.
                    if (finalDiffLoginUid) {
                        VipUtil.setVip(context, vip);
                        return;
                    }

                    // For any flag other than 1, only the times above are saved, and
                    // callback.onSuccess still runs.
                    if (flag != 1) {
                        Log.d("FreeActivityForMulti", "先不管");

                    } else {
                        VipUtil.setVip(context, vip);
                        Log.d("FreeActivityForMulti", "无其他设备登录该账号");
                        // Levels above 1 other than 4 count as active: vip 2 or 3 sets the level,
                        // marks VIP active and notifies listeners, while 0, 1 and 4 only go
                        // through setVip.
                        if (vip != 4 && vip > 1) {
                            Log.d("FreeActivityForMulti", "endtime = " + endtime);
                            VipUtil.setVipLevel(context, vip);
                            SpStateNative.getInstance().setVipActive(context, true);
                            VipUtil.notifyVipChanged();

                            try {
                                // 剩余时间是否超过 3 天（时间单位为秒）
                                long diffTime = Math.abs(Long.parseLong(endtime) - Long.parseLong(current));
                                double result = diffTime * 1.0 / (24 * 60 * 60);
                                boolean diffResult = result > 3;
                                Log.d("FreeActivityForMulti", "diffTime = " + diffTime + ", result = " + result + ", diffResult = " + diffResult);
                                String pkgName = SpStateNative.getInstance().getUserKey(context);
                                if (diffResult) {
                                    userInfoSP.edit().putInt(pkgName + "HASEXPIRATION", 0).apply();
                                }
                                int lastDays = GameUtil.getRemainingDays(current, endtime);
                                Log.d("FreeActivityForMulti", "lastTime = " + lastDays);
                                // A remaining-day count of 1 to 3 is stored in DUE_321_TIME under
                                // the user key; 0, negative or more than 3 stores 0.
                                if (lastDays > 0 && lastDays <= 3) {
                                    Log.d("FreeActivityForMulti", "----最后几天----");
                                    userInfoSP.edit().putInt(pkgName + "DUE_321_TIME", lastDays).apply();
                                } else {
                                    userInfoSP.edit().putInt(pkgName + "DUE_321_TIME", 0).apply();
                                }
                            } catch (Exception e) {
                                // Errors in this block, such as an empty endtime or current, are
                                // swallowed here, so callback.onSuccess still runs.
                                e.printStackTrace();
                            }
                        }
                    }
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } catch (Exception e) {
                    // JSON parse or number-format errors end in callback.onError.
                    e.printStackTrace();
                    Log.d("FreeActivityForMulti", "json exception");
                    if (callback != null) {
                        callback.onError();
                    }
                }

            }

            @Override
            public void onFailed(String reason) {
                // Transport failures reach onError; the reason is only logged.
                Log.d("FreeActivityForMulti", "failed = " + reason);
                if (callback != null) {
                    callback.onError();
                }
            }
        });
    }

}
