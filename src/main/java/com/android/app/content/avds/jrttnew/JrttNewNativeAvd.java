package com.android.app.content.avds.jrttnew;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.android.app.content.avds.AvdParallelCallBack;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.RewardAvd;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.galtenor.kxqp.avds.AvdIdManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 穿山甲-上下文NEW-广告: ad type 8, the SDK's own reward video (the reward callers cast
 * getAD(8) to RewardAvd). applyReward loads; showAd plays. Requests made through the Activity
 * form of applyReward play as soon as they are loaded.
 */
public class JrttNewNativeAvd extends RewardAvd {
    private static final int MSG_SDK_INITIALIZING = 3;

    public String tag = "JrttNewNativeAvd";
    public String adId;
    public int biddingPrice;
    public TTRewardVideoAd rewardVideoAd;
    public boolean showWhenLoaded = false;

    // SDK 尚未初始化时轮询等待，初始化完成后再加载广告
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what != MSG_SDK_INITIALIZING) {
                return;
            }
            TTAdManager ttAdManager = TtAdManagerHolder.getAdManager();
            if (ttAdManager == null) {
                removeMessages(MSG_SDK_INITIALIZING);
                sendEmptyMessageDelayed(MSG_SDK_INITIALIZING, 200L);
            } else if (TTAdSdk.isInitSuccess()) {
                loadAd();
            } else {
                reportError(1001, "init failed");
            }
        }
    };

    public JrttNewNativeAvd(AvdsFactory rootFactory) {
        super(rootFactory);
        supportPreRender = true;
        if (rootFactory != null) {
            tag = tag + "-" + rootFactory.getAdPlatId();
        }
    }

    private int adPlat() {
        return rootFactory != null ? rootFactory.getAdPlatId() : getAd_source();
    }

    @Override
    public void applyReward(Activity activity, Prams prams, com.android.app.content.avds.AvdRewardCallBack callBack) {
        showWhenLoaded = true;
        super.applyReward(activity, prams, callBack);
    }

    @Override
    public void applyReward(Context context, AvdParallelCallBack callBack, Map<String, Object> data) {
        super.applyReward(context, callBack, data);
        if (data != null) {
            Object adObj = data.get("adId");
            if (adObj != null) {
                adId = String.valueOf(adObj);
            }
            Object winObj = data.get("win_ratio");
            if (winObj instanceof Integer) {
                winRatio = (Integer) winObj;
            }
        }
        if (TextUtils.isEmpty(adId) && prams != null) {
            adId = AvdIdManager.getRewardId(context, adPlat(), String.valueOf(prams.getPositionId()));
        }
        Log.d(tag, "applyReward: adId = " + adId + ", " + winRatio + ", showWhenLoaded = " + showWhenLoaded);
        if (TextUtils.isEmpty(adId)) {
            reportError(-1, "ad id is empty");
            return;
        }
        report(1000, null);
        loadAd();
    }

    public final void loadAd() {
        rewardVideoAd = null;
        TTAdManager ttAdManager = TtAdManagerHolder.getAdManager();
        if (ttAdManager == null) {
            handler.removeMessages(MSG_SDK_INITIALIZING);
            handler.sendEmptyMessageDelayed(MSG_SDK_INITIALIZING, 200L);
            return;
        }
        TTAdNative adNative = ttAdManager.createAdNative(context);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .build();
        adNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d(tag, "onError: " + code + ", " + message);
                reportError(code, message);
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                Map<String, Object> extra = ad.getMediaExtraInfo();
                biddingPrice = 0;
                if (extra != null && extra.containsKey("price")) {
                    try {
                        biddingPrice = Integer.parseInt(String.valueOf(extra.get("price")));
                    } catch (NumberFormatException e) {
                        Log.e(tag, "onRewardVideoAdLoad: bad price " + extra.get("price"));
                    }
                }
                rewardVideoAd = ad;
                bindListener(ad);
                setLoadSuccessTime();
                Map<String, Object> params = new HashMap<>();
                if (biddingPrice > 0) {
                    params.put("price", biddingPrice);
                }
                report(1001, params);
                if (showWhenLoaded && activity != null) {
                    showAd(activity);
                }
            }

            @Override
            public void onRewardVideoCached() {
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ad) {
                Log.d(tag, "onRewardVideoCached: " + ad);
            }
        });
    }

    private void bindListener(TTRewardVideoAd ad) {
        ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
            @Override
            public void onAdShow() {
                Log.d(tag, "onAdShow");
            }

            @Override
            public void onAdVideoBarClick() {
                report(1005, null);
            }

            @Override
            public void onAdClose() {
                report(ACTION_CLOSE, null);
                if (callBack != null) {
                    callBack.onAdDismissed();
                }
            }

            @Override
            public void onVideoComplete() {
                report(ACTION_PLAY_END, null);
            }

            @Override
            public void onVideoError() {
                reportError(-2, "video error");
            }

            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                Log.d(tag, "onRewardVerify: " + rewardVerify + ", " + rewardAmount + ", " + errorCode);
                if (rewardVerify) {
                    report(ACTION_REWARD, null);
                }
            }

            @Override
            public void onSkippedVideo() {
                Log.d(tag, "onSkippedVideo");
            }
        });
    }

    @Override
    public boolean cacheCanUse() {
        return rewardVideoAd != null && super.cacheCanUse();
    }

    @Override
    public boolean showAd(Activity activity) {
        super.showAd(activity);
        Log.d(tag, "showAd: " + rewardVideoAd + ", " + activity);
        if (activity == null || activity.isFinishing() || !cacheCanUse()) {
            return false;
        }
        if (biddingPrice > 0) {
            rewardVideoAd.setPrice((double) biddingPrice);
            rewardVideoAd.win(null);
        }
        showWhenLoaded = false;
        rewardVideoAd.showRewardVideoAd(activity);
        report(1004, null);
        return true;
    }

    @Override
    public void sendLossNotification(int winPrice, int lossReason, String adnId) {
        super.sendLossNotification(winPrice, lossReason, adnId);
        if (rewardVideoAd != null) {
            rewardVideoAd.loss(winPrice > 0 ? Double.valueOf(winPrice) : null, String.valueOf(lossReason), adnId);
        }
    }

    private void report(int action, Map<String, Object> extra) {
        if (callBack == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("adId", adId);
        params.put("adPlat", adPlat());
        if (extra != null) {
            params.putAll(extra);
        }
        callBack.onAdHandle(action, params);
    }

    private void reportError(int code, String msg) {
        Log.e(tag, "error: " + code + ", " + msg + ", adId = " + adId);
        Map<String, Object> params = new HashMap<>();
        params.put("errorCode", code);
        params.put("errorMsg", msg);
        report(1002, params);
    }

    @Override
    public void destory() {
        handler.removeCallbacksAndMessages(null);
        if (rewardVideoAd != null) {
            rewardVideoAd.setRewardAdInteractionListener(null);
        }
        rewardVideoAd = null;
        super.destory();
    }
}
