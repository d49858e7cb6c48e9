/*
 * Passes the outcome of a trial check started by FTI.checkFreeTime to the caller's callback, and
 * undoes local features when a trial ends. FTI calls the status methods first, then onFreeTimeOut
 * for each trial that was running before and has ended now, then onSuccessWithStatusChange, and
 * onSuccess last. onSuccess and onError are posted to the main thread while the others are passed
 * on at once, so the caller hears of success after every change. Each timeout keeps a feature only
 * for a user who holds a paid or active VIP.
 */
package com.bravorio.fsds.free;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.bytedancebi.BiManager;
import com.galtenor.kxqp.util.ThreadUtil;
import com.bravorio.version.R;
import com.bravorio.fsds.account.ActionCallback;
import com.bravorio.fsds.account.ChannelUtil;
import com.bravorio.fsds.account.ToastUtil;
import com.bravorio.fsds.account.VipUtil;
import com.bravorio.fsds.common.SpM;
import com.bravorio.fsds.ppp.ali.PU;
import com.bravorio.fsds.util.log.LogUtil;

public class TimeoutCheckCallback extends ActionCallback {

    public final FTI trialImpl;
    public final ActionCallback callback;
    public final Context context;

    public TimeoutCheckCallback(FTI trialImpl, ActionCallback callback, Context context) {
        this.trialImpl = trialImpl;
        this.callback = callback;
        this.context = context;
    }

    @Override
    public void onSuccess() {
        LogUtil.log("FreeTrialImpl", "checkFreeTimeout onSuccess: ");
        ThreadUtil.postToMain(() -> notifySuccess(callback));
    }

    public static void notifySuccess(ActionCallback callback) {
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public void onSuccessWithStatusChange() {
        LogUtil.log("FreeTrialImpl", "checkFreeTimeout onSuccessWithStatusChange: ");
        if (callback != null) {
            callback.onSuccessWithStatusChange();
        }
    }

    @Override
    public void onSuccessWithVIPFreeStatus(boolean freeB, boolean freeA) {
        LogUtil.log("FreeTrialImpl", "checkFreeTimeout onSuccessWithVIPFreeStatus: " +
                "freeB = " + freeB + " freeA = " + freeA);
        if (callback != null) {
            callback.onSuccessWithVIPFreeStatus(freeB, freeA);
        }
    }

    @Override
    public void onSuccessWithMultiFreeStatus(boolean freeB, boolean freeA) {
        LogUtil.log("FreeTrialImpl", "checkFreeTimeout onSuccessWithMultiFreeStatus: " +
                "freeB = " + freeB + " freeA = " + freeA);
        if (callback != null) {
            callback.onSuccessWithMultiFreeStatus(freeB, freeA);
        }
    }

    @Override
    public void onSuccessWithNoAdFreeStatus(boolean freeB, boolean freeA) {
        LogUtil.log("FreeTrialImpl", "checkFreeTimeout onSuccessWithNoAdFreeStatus: " +
                "freeB = " + freeB + " freeA = " + freeA);
        if (callback != null) {
            callback.onSuccessWithNoAdFreeStatus(freeB, freeA);
        }
    }

    @Override
    public void onFreeTimeOut(String type) {
        // Types not listed here, such as "coupon" or "freeOne", change nothing locally but still
        // reach the outer callback below.
        switch (type) {
            case "free":
            case "adVip":
                // Once a VIP trial ends, the app no longer counts as on its first start;
                // TryFreePayCallback clears the same flag when the trial is claimed.
                SpM.putBoolean(
                        context, "firstStart", "isFirstStart", false);
                // A paid VIP from PU or an active server VIP keeps the app-lock list; only a user
                // with neither can lose it.
                boolean isVip = PU.isPayVip(context) || VipUtil.isVipActive(context, true);
                LogUtil.log("FreeTrialImpl", "checkFreeTimeout onVIPFreeTimeOut: isVip = " + isVip);
                BiManager.setFreeTrialState(false);
                if (!isVip) {
                    // ChannelUtil.isAllowed2 also spares the list; otherwise the stored locked
                    // package becomes an empty string.
                    if (!ChannelUtil.isAllowed2(context)) {//用户不是vip的话，清空应用锁
                        SharedPreferences sp_app_lock = context.getSharedPreferences("lock_app", Context.MODE_PRIVATE);
                        sp_app_lock.edit().putString("lock_app_package", "").apply();
                    }
                }
                break;
            case "multi":
                onMultiFreeTimeOut();
                break;
            case "ad":
                onNoAdFreeTimeOut();
                break;
            case "appLock":
                onAppLockTimeOut();
                break;
            default:
                break;
        }
        // The outer callback hears of the timeout after local state has changed, so it can read
        // the new settings.
        if (callback != null) {
            callback.onFreeTimeOut(type);
        }
    }

    @Override
    public void onError() {
        LogUtil.log("FreeTrialImpl", "checkFreeTimeout onError: ");
        // Posted like onSuccess, so the caller hears of a failed check on the main thread; a
        // failed check stores no trial state.
        ThreadUtil.postToMain(() -> notifyError(callback));
    }

    public static void notifyError(ActionCallback callback) {
        if (callback != null) {
            callback.onError();
        }
    }

    /**
     * 多开试用到期：非VIP时关闭收缩文件夹图标
     */
    public void onMultiFreeTimeOut() {
        // Same VIP test as for the VIP trial; a VIP keeps the shrink-folder icon setting
        // untouched.
        boolean isVip = PU.isPayVip(context) || VipUtil.isVipActive(context, true);
        LogUtil.log("FreeTrialImpl", "checkFreeTimeout onMultiFreeTimeOut: isVip = " + isVip);
        if (!isVip) {
            SpM.putBoolean(context, "sundry_config", "show_shrink_folder_icon", false);
        }
    }

    /**
     * 免广告试用到期：非VIP时提示用户
     */
    public void onNoAdFreeTimeOut() {
        // Only a non-VIP user is told that the no-ad trial ended. FTI.checkFreeTime clears the
        // no-ad flag itself unless free, ad or coupon still runs.
        boolean isVip = PU.isPayVip(context) || VipUtil.isVipActive(context, true);
        LogUtil.log("FreeTrialImpl", "checkFreeTimeout onNoAdFreeTimeOut: isVip = " + isVip);
        if (!isVip) {
            ToastUtil.showToast(context, R.string.no_ad_free_trial_time_out_toast);
        }
    }

    public void onAppLockTimeOut() {
    }

}
