/*
 * Handles the server's user-info reply. onSuccess parses the JSON, saves the user info and
 * cycle-payment status, then branches. With payPreLogin set, it stores the vip level and, for a
 * paid level, starts the pay login, ignoring flag. Otherwise flag 2 records an offline notice and
 * posts message 27 to the fragment's handler, and flag 1 stores the vip level, updates the VIP
 * remaining time and the per-user expiry marker, possibly posting message 33. Flag 3 clears stored
 * user state and shows a toast. All shared state is reached through MainFragment's static
 * accessors with the held fragment, and onFailed is native.
 */
package com.bravorio.fsds.ui;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.example.bytedancebi.BiManager;
import com.galtenor.kxqp.util.ResourceUtil2;
import com.bravorio.version.GameUtil;
import com.bravorio.version.R;
import com.bravorio.fsds.common.SpM;
import com.bravorio.fsds.account.ApiClient;
import com.bravorio.fsds.account.RequestParamsBuilder;
import com.bravorio.fsds.account.SpStateNative;
import com.bravorio.fsds.account.TimeFormatter;
import com.bravorio.fsds.account.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 用户信息变化回调
 */
public class UserInfoCallback implements ApiClient.Callback {
    public final MainFragment fragment;

    public UserInfoCallback(MainFragment fragment, boolean payPreLogin) {
        this.fragment = fragment;
        this.payPreLogin = payPreLogin;
    }

    /**
     * Chosen at construction: when true, onSuccess stores the vip level, may start the pay login
     * and returns without reading flag.
     */
    public final boolean payPreLogin;

    @Override
    public native void onFailed(String errorMsg);

    @Override
    public void onSuccess(String result) {
        try {
            // Malformed text throws here and lands in the catch at the end, so nothing is saved;
            // optInt yields 0 for a missing or non-numeric key, so a reply without "flag" takes
            // the missing-parameter branch.
            JSONObject jsonObject = new JSONObject(result);
            int flag = jsonObject.optInt("flag");
            Log.d("MainFragment", "flag = " + flag);
            int tempVip = jsonObject.optInt("vip");
            int cycleStatus = jsonObject.optInt("is_cycle");
            // Runs for every flag value before any branch, so flag 3 later clears what this has
            // just saved.
            RequestParamsBuilder.getInstance().saveUserInfo(MainFragment.getAppContext(fragment), jsonObject);
            SpM.putInt(MainFragment.getAppContext(fragment), "USERINFO", "cycle_payment_status", cycleStatus);
            Log.d("MainFragment", "v_p_" + tempVip);
            if (payPreLogin) {
                SpStateNative.getInstance().saveInt(MainFragment.getUserInfoPrefs(fragment), "USER_V001", tempVip);
                // A paid level is any positive value except 4, which the flag-1 branch treats as
                // expired: vip 2 sets user_pay_success and starts the pay login, while vip 0 or 4
                // is only stored.
                if (tempVip > 0 && tempVip != 4) {
                    SpM.putBoolean(MainFragment.getAppContext(fragment), "pay_pre_use_file", "user_pay_success", true);
                    Map<String, Object> extras = new HashMap<>();
                    extras.put("payPreToLogin", true);
                    extras.put("from", "main");
                    GameUtil.startPayLogin(MainFragment.getHostActivity(fragment), extras);
                }
                return;
            }
            if (flag == 2) {
                // Creates the USERINFO preferences when the fragment has none yet, so the
                // OFFLINE_NOTICE write below has a target.
                if (MainFragment.getUserInfoPrefs(fragment) == null) {
                    MainFragment.setUserInfoPrefs(fragment, MainFragment.getAppContext(fragment).getSharedPreferences("USERINFO", Context.MODE_PRIVATE));
                }
                MainFragment.getUserInfoPrefs(fragment).edit().putBoolean("OFFLINE_NOTICE", true).apply();
                // Removing first leaves at most one pending message 27 on the handler, however
                // many replies arrive.
                MainFragment.getHandler(fragment).removeMessages(27);
                MainFragment.getHandler(fragment).sendEmptyMessage(27);
            } else if (flag == 0) {// 缺少参数
                Log.d("MainFragment", "缺少必要的参数没有上传");
            } else if (flag == 1) {// 目前账户为当前登录账户
                SpStateNative.getInstance().saveInt(MainFragment.getUserInfoPrefs(fragment), "USER_V001", tempVip);
                Log.d("MainFragment", "无其他设备登录该账号");
                String userKey = SpStateNative.getInstance().getCurrentUserKey(MainFragment.getAppContext(fragment));
                String current_time = jsonObject.optString("current", "0");
                String endtime_time = jsonObject.optString("endtime", "0");
                String ad_end_time = jsonObject.optString("ad_end_time");
                // The later of the two end times wins: endtime "0" and ad_end_time "500" give 500.
                // Seconds are scaled with 1000L so the product is a long and cannot overflow int;
                // an end time of 0 or less sets the remaining time to 0.
                int endTime = Math.max(GameUtil.parseIntSafe(endtime_time), GameUtil.parseIntSafe(ad_end_time));
                if (endTime > 0) {
                    BiManager.setVipRemainTime(TimeFormatter.getRemainingTime(endTime * 1000L, GameUtil.parseIntSafe(current_time) * 1000L));
                } else {
                    BiManager.setVipRemainTime(0);
                }
                // Moves the unscoped DUE_321_TIME value (0 when absent) to the current user's key,
                // then deletes the unscoped one; the read has to come before the removal or the
                // copy would always be 0.
                MainFragment.getUserInfoPrefs(fragment).edit().putInt(userKey + "DUE_321_TIME", (MainFragment.getUserInfoPrefs(fragment).getInt("DUE_321_TIME", 0))).apply();
                MainFragment.getUserInfoPrefs(fragment).edit().remove("DUE_321_TIME").apply();
                // Vip 0 and 1 stop after the migration, with no expiry check.
                if (tempVip == 1 || tempVip == 0) {
                    return;
                } else if (tempVip == 4) {// 会员服务到期
                    // Vip 4 sets the user's marker to 4 and, unless the user's HASEXPIRATION is 2,
                    // posts message 33 with arg1 0, removing any pending 33 first so only one is
                    // queued.
                    MainFragment.getUserInfoPrefs(fragment).edit().putInt(userKey + "DUE_321_TIME", 4).apply();
                    if (MainFragment.getUserInfoPrefs(fragment).getInt(userKey + "HASEXPIRATION", 0) != 2) {
                        Log.d("MainFragment", "----到期----");
                        Message msg = MainFragment.getHandler(fragment).obtainMessage(33);
                        msg.arg1 = 0;
                        MainFragment.getHandler(fragment).removeMessages(33);
                        MainFragment.getHandler(fragment).sendMessage(msg);
                    }
                } else {
                    if (SpStateNative.getInstance().isVip(MainFragment.getAppContext(fragment))) {
                        int lastTime = MainFragment.calcLastDays(fragment, current_time, endtime_time);
                        Log.d("MainFragment", "lastTime = " + lastTime);
                        // Only 1 to 3 remaining days raise a warning: lastTime 2 stores 2 and,
                        // while HASEXPIRATION is 0, posts message 33 with arg1 2; lastTime 0 or 5
                        // stores 0 and posts nothing.
                        if (lastTime <= 0 || lastTime > 3) {
                            MainFragment.getUserInfoPrefs(fragment).edit().putInt(SpStateNative.getInstance().getCurrentUserKey(MainFragment.getAppContext(fragment)) + "DUE_321_TIME", 0).apply();
                        } else {
                            Log.d("MainFragment", "----最后几天----");
                            MainFragment.getUserInfoPrefs(fragment).edit().putInt(SpStateNative.getInstance().getCurrentUserKey(MainFragment.getAppContext(fragment)) + "DUE_321_TIME", lastTime).apply();
                            if (MainFragment.getUserInfoPrefs(fragment).getInt(userKey + "HASEXPIRATION", 0) == 0) {
                                Message msg = MainFragment.getHandler(fragment).obtainMessage(33);
                                msg.arg1 = lastTime;
                                MainFragment.getHandler(fragment).removeMessages(33);
                                MainFragment.getHandler(fragment).sendMessage(msg);
                            }
                        }
                    } else {
                        Log.d("MainFragment", "is not vip");
                    }
                }
            } else if (flag == 3) {// 该账号未登录
                Log.d("MainFragment", "未查到该账号登录的信息");
                // The vip level is zeroed, stored user info and the fragment's user state are
                // cleared, and the toast appears only when the resource string is non-empty.
                SpStateNative.getInstance().saveInt(MainFragment.getUserInfoPrefs(fragment), "USER_V001", 0);
                RequestParamsBuilder.getInstance().clearUserInfo(MainFragment.getUserInfoPrefs(fragment), MainFragment.getAppContext(fragment));
                MainFragment.clearUserState(fragment);
                String toastMsg = ResourceUtil2.getString(MainFragment.getAppContext(fragment), R.string.can_not_find_current_useing_account);
                if (!TextUtils.isEmpty(toastMsg)) {
                    ToastUtil.showToast(MainFragment.getAppContext(fragment), toastMsg);
                }
            }
        } catch (Exception e) {
            // Any exception stops processing where it was thrown, and writes made before that
            // point stay in place.
            e.printStackTrace();
            Log.d("MainFragment", "json exception");
        }
    }
}
