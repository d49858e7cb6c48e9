package com.galtenor.kxqp.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.android.app.content.avds.AvdRewardCallBack;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.Avds_TongjiData;
import com.galtenor.kxqp.avds.InitFactory;
import com.android.app.content.avds.RewardAvd;
import com.bravorio.version.GameUtil;
import com.bravorio.version.R;
import com.bravorio.fsds.account.BiEventBuilder;
import com.bravorio.fsds.account.BuildFlags;
import com.bravorio.fsds.account.ToastUtil;
import com.bravorio.fsds.account.VipUtil;
import com.bravorio.fsds.ads.banner.ShareUtil;
import com.bravorio.fsds.common.SpM;
import com.bravorio.fsds.free.FTI;
import com.bravorio.fsds.ppp.ali.PU;
import com.bravorio.fsds.util.log.LogUtil;
import com.bravorio.fsds.uuu.info.DAI;

import java.util.Map;

import app.abtest.ABTestManager;
import device.DeviceUtil;

/**
 * Process-wide singleton that gates reward ads, reports ad events and runs the free-trial flow
 * once a reward is earned.
 */
public class RewardAdUtil {
    public static RewardAdUtil instance;
    /**
     * Holds the application context rather than the caller's, so the singleton does not keep an
     * Activity alive.
     */
    public final Context appContext;

    /**
     * When false, the toasts in the free-trial result path are suppressed; callbacks still fire.
     */
    public boolean toastEnabled = true;

    /**
     * Base class with empty methods, so callers override only the events they need.
     */
    public static class RewardCallback {
        public void onCancelled() {
        }

        public void onLoadingStarted() {
        }

        public void onGranted() {
        }

        public void onResult(boolean result) {
        }

        public void onPayDone() {
        }

        public void onPayResult(boolean payed) {
        }
    }

    public RewardAdUtil(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Null-safe and dismisses only a showing dialog; any exception from the window is logged and
     * swallowed.
     */
    public static void dismissDialog(Dialog dialog) {
        try {
            if (dialog != null) {
                boolean showing = dialog.isShowing();
                if (showing) {
                    dialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows only a non-null dialog that is not already showing, so a repeat call does not show it
     * twice.
     */
    public static void showDialog(Dialog dialog) {
        try {
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lazily creates the single instance; synchronized so concurrent first calls build only one.
     */
    public static synchronized RewardAdUtil getInstance(Context context) {
        if (instance == null) {
            instance = new RewardAdUtil(context);
        }
        return instance;
    }

    /**
     * Wraps an ad SDK callback: it turns action codes into calls on the given callback and uploads
     * a statistics event for each action, except close and play-finished.
     */
    public static AvdRewardCallBack createAdCallback(Context context, final String positionId, final AvdRewardCallBack callback) {
        return new AvdRewardCallBack() {
            @Override
            public void onComplete() {
            }


            @Override
            public void onAdHandle(int what, Map<String, Object> data) {
                // Stays 0 when "adPlat" is missing or not numeric, because String.valueOf(null)
                // gives "null" and the parse fails.
                int adplt = 0;
                try {
                    adplt = Integer.parseInt(String.valueOf(data.get("adPlat")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String adId = String.valueOf(data.get("adId"));
                JsonBuilder2 extraData2 = JsonBuilder2.create()
                        .reset()
                        .put("apkVer", DAI.getApkVersion(context))
                        .putString("adId", adId)
                        .put("action", what);

                // Falls back to 7 when positionId cannot be parsed as an int.
                int position = 7;
                try {
                    position = Integer.parseInt(positionId);
                } catch (Exception e) {
                }

                BiEventBuilder data2 = BiEventBuilder.getInstance().reset()
                        .setEventId(180)
                        .setPrimaryKey(adplt)
                        .setSecondaryKey(position);

                Log.d("RewardAdUtil", "onAdHandle: " + "action=" + what + ", adPlat=" + adplt + ", adId=" + adId + ", " + positionId);
                // Set for close (1007) and play-finished (1008), which then skip the upload below.
                boolean skip = false;
                String msg = null;
                switch (what) {
                    case 1000:
                        msg = "请求广告";
                        break;
                    case 1001:
                        msg = "请求成功";
                        if (callback != null) {
                            callback.onAdLoaded(null, null);
                        }
                        break;
                    case 1002:
                        // A missing errorCode is reported as -1, so it can be told apart from a
                        // real 0.
                        Object errorCodeObj = data.get("errorCode");
                        String errorMsg = String.valueOf(data.get("errorMsg"));
                        int errorCode = 0;
                        if (errorCodeObj != null) {
                            errorCode = (int) errorCodeObj;
                        } else {
                            errorCode = -1;
                        }

                        if (callback != null) {
                            callback.onError(errorMsg, errorCode);
                        }

                        msg = "请求失败";
                        break;
                    case 1004:
                        msg = "展示";
                        break;
                    case 1005:
                        msg = "点击";
                        if (callback != null) {
                            callback.onAdclick(null);
                        }
                        break;
                    case 1007:
                        msg = "关闭广告";
                        skip = true;
                        // Completion is signalled before close, so a listener that records a
                        // reward in onComplete sees it before handling the close.
                        if (callback != null) {
                            callback.onComplete();
                            callback.onAdClose();
                        }
                        break;
                    case 1006:
                        msg = "获得奖励";
                        break;

                    case 1008:
                        msg = "广告播放完成";
                        skip = true;
                        // Play-finished only marks completion; the close event later decides
                        // whether the reward is granted.
                        if (callback != null) {
                            callback.onComplete();
                        }
                        break;

                }

                Log.d("RewardAdUtil", "onAdHandle: " + msg + "_action=" + what + ", adPlat=" + adplt + ", adId=" + adId);
                // Codes not listed in the switch leave msg null but are still uploaded.
                if (!skip) {
                    if (data2 != null) {
                        data2.setExtra(extraData2.toJsonString());
                        data2.upload(context.getApplicationContext());
                    }
                }
            }

        };
    }

    /**
     * True only when checkOldMan passes and the user is neither paid nor VIP.
     */
    public boolean canShowAd() {
        if (!ShareUtil.checkOldMan(appContext)) {
            return false;
        }

        if (PU.isPaid(appContext)) {
            return false;
        }

        if (VipUtil.isVip(appContext, true)) {
            return false;
        }

        return true;
    }

    /**
     * Same gate as canShowAd, except type 7 always passes.
     */
    public boolean canShowAdForType(int type) {
        if (ShareUtil.checkOldMan(appContext) &&
                !PU.isPaid(appContext) && !VipUtil.isVip(appContext, true)) {
            return true;
        }

        if (type == 7) {
            return true;
        }
        return false;
    }

    /**
     * If the checkOldMan gate fails, the pay flow runs directly. Otherwise a reward ad is shown
     * first, and on grant the type picks the follow-up: 1–2 start the pay flow, 3 reports pay done
     * at once, 4–6 start a trial. Other types only forward onGranted.
     */
    public void checkRewardThenRun(Activity activity, int type, RewardCallback callback) {
        if (!ShareUtil.checkOldMan(appContext)) {
            startPayFlow(activity, callback);
        } else {
            showRewardAd(activity, type, new RewardCallback() {
                @Override
                public void onGranted() {
                    if (callback != null) {
                        callback.onGranted();
                    }

                    // onGranted has already gone to the caller before this follow-up, so the
                    // caller sees the grant first.
                    switch (type) {
                        case 1:
                        case 2: {
                            startPayFlow(activity, callback);
                            break;
                        }
                        case 3: {
                            if (callback != null) {
                                callback.onPayDone();
                            }
                            break;
                        }
                        case 4:
                        case 5:
                        case 6: {
                            FTI.getInstance().startTrial(activity, callback);
                            break;
                        }
                    }
                }

                @Override
                public void onCancelled() {
                    if (callback != null) {
                        callback.onCancelled();
                    }
                }

                @Override
                public void onLoadingStarted() {
                    if (callback != null) {
                        callback.onLoadingStarted();
                    }
                }
            });
        }
    }

    /**
     * 显示 激励视频
     */
    public void showRewardAd(Activity activity, int scene, RewardCallback callback) {
        Log.d("RewardAdUtil", "checkToReward: ");
        loadRewardAd(activity, scene, new AvdRewardCallBack() {
            // Set by onComplete; onAdClose reads it to choose between granted and cancelled.
            boolean getReward = false;

            @Override
            public void onAdLoaded(ViewGroup view, Avds_TongjiData data) {
                LogUtil.info("RewardAdUtil", "onAdLoaded: ");
                trackEvent(scene, 7);
            }

            @Override
            public void onAdclick(Avds_TongjiData data) {
            }

            @Override
            public void onComplete() {
                LogUtil.info("RewardAdUtil", "onComplete: ");
                trackEvent(scene, 9);
                getReward = true;
            }

            @Override
            public void onAdShow() {
                LogUtil.info("RewardAdUtil", "onAdShow: ");
                trackEvent(scene, 8);
            }

            @Override
            public void onAdClose() {
                LogUtil.info("RewardAdUtil", "onAdClose: getReward=" + getReward);
                // Close is reported with the same event type (9) as completion.
                trackEvent(scene, 9);

                if (callback != null) {
                    if (getReward) {
                        callback.onGranted();
                    } else {
                        callback.onCancelled();
                    }
                }
            }

            @Override
            public void onError(String msg, int code) {
                // Forwards to the three-argument form, so both error paths show the toast and
                // cancel.
                onError(null, msg, code);
            }

            @Override
            public void onError(Avds_TongjiData data, String adTag, int errorCode) {
                ToastUtil.showToast(activity, R.string.request_reward_ad_fail);
                if (callback != null) {
                    callback.onCancelled();
                }
            }
        });
        // The request event and onLoadingStarted fire after loadRewardAd returns, which can be
        // after a synchronous error callback.
        trackEvent(scene, 6);

        if (callback != null) {
            callback.onLoadingStarted();
        }
    }

    /**
     * Joins a scene label with an event label. An unknown scene or type adds nothing, so for
     * example scene 9 with type 6 gives only the type label.
     */
    public String buildEventName(int scene, int type) {
        String event = "";
        switch (scene) {
            case 1:
                event += "支付界面";
                break;
            case 2:
                event += "添加界面";
                break;
            case 3:
                event += "红包签到";
                break;
            case 4:
                event += "banner关闭广告";
                break;
            case 5:
                event += "信息流关闭广告";
                break;
            case 6:
                event += "设置关闭广告";
                break;
            case 7:
                event += "icon位";
                break;
        }

        switch (type) {
            case 1:
                event += "试用按钮展示数";
                break;
            case 2:
                event += "试用按钮点击次数";
                break;
            case 3:
                event += "试用弹框展示数";
                break;
            case 4:
                event += "试用弹框领取按钮点击数";
                break;
            case 5:
                event += "试用弹框取消数";
                break;
            case 6:
                event += "广告请求数";
                break;
            case 7:
                event += "广告请求成功数";
                break;
            case 8:
                event += "广告播放数";
                break;
            case 9:
                event += "广告播放完成数";
                break;

            case 10:
                event += "签到按钮点击数";
                break;
            case 11:
                event += "关闭广告按钮点击数";
                break;
            case 12:
                event += "ActionBar展示数";
                break;
            case 13:
                event += "ActionBar '开通11元会员'按钮的点击数";
                break;
            case 14:
                event += "ActionBar '开通8.8去广告'按钮的点击数";
                break;
            case 15:
                event += "ActionBar '观看视频领取权益'按钮点击数";
                break;
            case 16:
                event += "ActionBar 取消数";
                break;

            case 17:
                event += "签到按钮点击数(新用户)";
                break;
        }
        return event;
    }

    /**
     * Picks the ad platform, then requests the reward ad through the factory. If anything throws,
     * the callback receives onAdClose so the caller is not left waiting.
     */
    public void loadRewardAd(Activity activity, int scene, AvdRewardCallBack callback) {
        Log.d("RewardAdUtil", "getRewardAd: ");
        try {
            // Default platform 17. Scene 7 may override it from stored settings; other scenes use
            // 31 in test builds.
            int preferPlatform = 17;
            if (scene == 7) {
                preferPlatform = getRewardSetting(scene, preferPlatform);
            } else {
                if (BuildFlags.isTestBuild()) {
                    preferPlatform = 31;
                }
            }

            Log.d("RewardAdUtil", "getRewardAd: rewardPlatform = " + preferPlatform);
            AvdsFactory adsFactory = InitFactory.initAdFactory(activity, preferPlatform);
            Log.d("RewardAdUtil", "getRewardAd: adsFactory = " + adsFactory);
            // A null factory returns without calling back to the caller.
            if (adsFactory != null) {
                // Factory slot 8 is cast to RewardAvd; a wrong type throws and takes the onAdClose
                // path above.
                RewardAvd awardAd = (RewardAvd) adsFactory.getAD(8);
                Log.d("RewardAdUtil", "getRewardAd: awardAd = " + awardAd);
                int positionId = getRewardPosition(scene);
                awardAd.applyReward(activity, new RewardAvd.Prams()
                        .setPositionId(positionId), createAdCallback(activity, String.valueOf(positionId), callback));
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onAdClose();
            }
        }
    }

    /**
     * Looks up the platform stored for this type's reward position, for example "reward_2" for
     * type 7, and returns defPlay when nothing is stored.
     */
    public int getRewardSetting(int type, int defPlay) {
        int preferPlatform;
        String posKey = "reward_" + getRewardPosition(type);
        preferPlatform = SpM.getInt(appContext, "reward_setting", posKey, defPlay);
        return preferPlatform;
    }

    /**
     * Reports only when canShowAdForType allows the scene.
     */
    public void trackEvent(int scene, int event) {
        if (!canShowAdForType(scene)) {
            return;
        }
        BiEventBuilder.getInstance().reset()
                .setName(buildEventName(scene, event))
                .setPrimaryKey(86000)
                .setSecondaryKey(scene)
                .setType(event)
                .build().report(appContext);
    }

    /**
     * Reports only when checkOldMan fails, the opposite gate to trackEvent, and uses upload
     * instead of report.
     */
    public void trackEventNonVip(int scene, int event) {
        if (ShareUtil.checkOldMan(appContext)) {
            return;
        }
        BiEventBuilder.getInstance().reset()
                .setName(buildEventName(scene, event))
                .setPrimaryKey(86000)
                .setSecondaryKey(scene)
                .setType(event)
                .build().upload(appContext);
    }

    /**
     * The loading flag is always false here.
     */
    public void startPayFlow(Activity activity, RewardCallback callback) {
        checkFreeTrial(activity, false, callback);
    }

    public static class StringCallback {
        public void onResult(String str) {
        }
    }

    /**
     * hideLoading is not read; the result arrives asynchronously through onFreeTrialResult.
     */
    public void checkFreeTrial(Activity activity, boolean hideLoading, RewardCallback callback) {
        FTI impl = FTI.getInstance();

        impl.queryStatus(activity, (status) -> onFreeTrialResult(activity, callback, status));
    }

    private void onFreeTrialResult(Activity activity, RewardCallback callback, int status) {
        Log.d("RewardAdUtil", "status = " + status);
        // Status 3 cancels the flow and stops before any free-pay check.
        if (status == 3) {
            ToastUtil.showToast(activity, activity.getString(R.string.network_error));
            if (callback != null) {
                callback.onCancelled();
            }
            if (toastEnabled) {
                ToastUtil.showToast(activity, activity.getString(R.string.network_error));
            }
            return;
        }

        boolean freeSuccess = PU.checkFreePay(activity, true);
        Log.d("RewardAdUtil", "freePay = " + freeSuccess);

        // On success a free day is added; the toast shows 1 day when the build flag and network
        // are on, or when A/B option A is on, otherwise 3.
        if (freeSuccess) {
            GameUtil.addFreeDay(activity);

            if (toastEnabled) {
                int dayCount = 3;
                if ((BuildFlags.isBuildEnabled() && DeviceUtil.isOnline(activity)) ||
                        ABTestManager.isOptionAEnabled()) {
                    dayCount = 1;
                }
                ToastUtil.showToast(activity, String.format(activity.getString(R.string.congratulation_for_get_free_day), dayCount));
            }
        } else {
            if (toastEnabled) {
                ToastUtil.showToast(activity, activity.getString(R.string.free_trial_toast_2));
            }
        }

        // onPayDone always comes before onPayResult, whether the check succeeded or failed.
        if (callback != null) {
            callback.onPayDone();
            callback.onPayResult(freeSuccess);
        }
    }

    /**
     * Type 7 maps to position 2; every other type maps to position 1.
     */
    public int getRewardPosition(int type) {
        if (type == 7) {
            return Integer.valueOf("2");
        }
        return Integer.valueOf("1");
    }
}
