/*
 * Loads and shows one full-screen video ad from the ad SDK for an interstitial slot, reporting
 * each stage to the AvdParallelCallBack through onAdHandle codes. applyInterstitialAvd reads the
 * slot id and calls loadAd. loadAd waits on the main-thread handler while TtAdManagerHolder has no
 * manager, and otherwise requests one ad. On load the price is parsed, 1001 is sent, and
 * bindFullScreenVideoAd attaches listeners and marks the ad rendered. showAd2 then shows it, or
 * sets mNeedShowAd so that binding shows it later.
 */
package com.android.app.content.avds.jrttnew;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.android.app.content.avds.AvdParallelCallBack;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.InterstitialAvd;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

import java.util.HashMap;
import java.util.Map;

/**
 * 穿山甲-上下文NEW-广告: 插屏
 */
public class JrttNewInterstitialAvd extends InterstitialAvd {
    /**
     * Slot id taken from the data map. It keeps its previous value when a later call supplies
     * none, and it is sent with every callback.
     */
    public String adId;
    /**
     * Parsed from the loaded ad's media extra "price". It is reset to 0 on each load, so an ad
     * without a price reports none.
     */
    public int biddingPrice;
    public String tag = "JrttNewInterstitialAvd";
    // 是否处于授权跳转和安装过程中
    public boolean downloading = false;
    public TTFullScreenVideoAd fullScreenVideoAd;
    // SDK 尚未初始化时轮询等待，初始化完成后再加载广告
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 3 is the only one handled. It re-checks the manager on the main thread and
            // loads once the SDK reports a successful init; if init did not succeed it reports
            // c00001 and does not retry.
            if (msg.what == 3) {
                TTAdManager ttAdManager = TtAdManagerHolder.getAdManager();
                Log.d(tag, "handleMessage: ttAdManager=" + ttAdManager);
                if (ttAdManager != null) {
                    boolean initSuccess = TTAdSdk.isInitSuccess();
                    Log.d(tag, "MSG_SDK_INITIALIZING: initSuccess=" + initSuccess);
                    if (initSuccess) {
                        loadAd();
                    } else {
                        reportError("c00001", "\u521d\u59cb\u5316\u5f02\u5e38");
                    }
                } else {
                    // Removing pending 3s first keeps a single poll in flight. While no manager
                    // exists, the poll repeats every 200 ms with no limit.
                    removeMessages(3);
                    sendEmptyMessageDelayed(3, 200L);
                }
            }
        }
    };

    public JrttNewInterstitialAvd(AvdsFactory rootFactory) {
        super(rootFactory);
        // 穿山甲插屏广告支持预加载缓存
        supportPreRender = true;
        if (rootFactory != null) {
            // For example, platform 31 gives the log tag JrttNewInterstitialAvd-31.
            tag = tag + "-" + rootFactory.getAdPlatId();
        }
    }

    @Override
    public void applyInterstitialAvd(Context context, AvdParallelCallBack enforceCallBack, ViewGroup vga, Map<String, Object> data) {
        super.applyInterstitialAvd(context, enforceCallBack, vga, data);
        Log.v(tag, "applyInterstitialAvd " + data);
        setContext(context);
        setCallBack(enforceCallBack);
        if (data != null) {
            Object adObj = data.get("adId");
            if (adObj != null) {
                adId = String.valueOf(adObj);
            }
            // The value is cast straight to Integer, so it must be boxed as an Integer; a Long or
            // String would throw ClassCastException here.
            Object winObj = data.get("win_ratio");
            if (winObj != null) {
                winRatio = (Integer) winObj;
            }
        }
        // A null or empty id stops here with c00002 before any request, so no 1000 event is sent.
        if (TextUtils.isEmpty(adId)) {
            reportError("c00002", "\u5e7f\u544a\u4f4dID\u4e3a\u7a7a");
            return;
        }
        Log.d(tag, "applyInterstitialAvd: jrttNewInteractionId = " + adId + ", " + winRatio);
        if (callBack != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("adId", adId);
            params.put("adPlat", rootFactory.getAdPlatId());
            // 1000 goes out before the load starts, carrying the id and platform.
            callBack.onAdHandle(1000, params);
        }
        loadAd();
    }

    @Override
    public boolean cacheCanUse() {
        // The ad counts as cached only while the object is held and cacheDiffTime is under 3600 *
        // 1000 = 3,600,000. For example, 3,599,999 passes and 3,600,000 does not.
        long diffTime = cacheDiffTime();
        boolean canUse = fullScreenVideoAd != null && diffTime < 3600 * 1000;
        Log.d(tag, "cacheCanUse: cacheDiffTime = " + diffTime + ", " + fullScreenVideoAd + ", " + adId + ", canUse = " + canUse);
        return canUse;
    }

    @Override
    public void destroy() {
        Log.d(tag, "destroy: " + adId);
        super.destroy();
        // Detaching the listener first keeps later show, click or close events from this ad away
        // from the callback. Clearing the field makes cacheCanUse false and makes showAd2 skip
        // showing.
        if (fullScreenVideoAd != null) {
            fullScreenVideoAd.setFullScreenVideoAdInteractionListener(null);
        }
        fullScreenVideoAd = null;
    }

    /**
     * Every failure path ends here and sends 1002 with the code and message. The adId sent with it
     * may be null or empty when the id check failed.
     */
    public final void reportError(String errorCode, String errorMsg) {
        Log.e(tag, "error: errorCode = " + errorCode + ", errorMsg = " + errorMsg + ", adId = " + adId);
        if (callBack != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("adId", adId);
            params.put("adPlat", rootFactory.getAdPlatId());
            params.put("errorCode", errorCode);
            params.put("errorMsg", errorMsg);
            callBack.onAdHandle(1002, params);
        }
    }

    @Override
    public void setPlaceId(int placeId) {

    }

    /**
     * Used only to label the loaded ad type in the log. Types 0 to 3 get their own label, and any
     * other value falls to the default, which still appends the number.
     */
    public final String describeType(int type) {
        switch (type) {
            case 0:
                return "\u666e\u901a\u5168\u5c4f\u89c6\u9891\uff0ctype=" + type;
            case 1:
                return "Playable\u5168\u5c4f\u89c6\u9891\uff0ctype=" + type;
            case 2:
                return "\u7eafPlayable\uff0ctype=" + type;
            case 3:
                return "\u76f4\u64ad\u6d41\uff0ctype=" + type;
            default:
                return "\u672a\u77e5\u7c7b\u578b+type=" + type;
        }
    }

    /**
     * Runs after 1001 has been sent. Listeners are attached before mRenderSuccess is set, so a
     * show triggered at the end of this method already reports its events.
     */
    public final void bindFullScreenVideoAd(TTFullScreenVideoAd ttFullScreenVideoAd) {
        this.fullScreenVideoAd = ttFullScreenVideoAd;
        // 广告视频交互回调
        ttFullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
            // Show sends 1006 and bar click sends 1005, each with the id and platform. Close calls
            // onAdDismissed instead of onAdHandle, and skip and completion are only logged.
            @Override
            public void onAdShow() {
                Log.d(tag, "Callback --> FullVideoAd show");
                if (callBack != null) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("adId", adId);
                    params.put("adPlat", rootFactory.getAdPlatId());
                    callBack.onAdHandle(1006, params);
                }
            }

            @Override
            public void onAdVideoBarClick() {
                Log.d(tag, "Callback --> FullVideoAd bar click");
                if (callBack != null) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("adId", adId);
                    params.put("adPlat", rootFactory.getAdPlatId());
                    callBack.onAdHandle(1005, params);
                }
            }

            @Override
            public void onAdClose() {
                Log.d(tag, "Callback --> FullVideoAd close");
                if (callBack != null) {
                    callBack.onAdDismissed();
                }
            }

            @Override
            public void onSkippedVideo() {
                Log.d(tag, "Callback --> FullVideoAd skipped");
            }

            @Override
            public void onVideoComplete() {
                Log.d(tag, "Callback --> FullVideoAd complete");
            }
        });
        // This listener only keeps downloading in step: it becomes true once a download is active
        // and false again when the SDK reports idle. The other stages are just logged.
        ttFullScreenVideoAd.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
                downloading = false;
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                Log.d(tag, "onDownloadActive==totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName);
                if (!downloading) {
                    downloading = true;
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                Log.d(tag, "onDownloadPaused===totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName);
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                Log.d(tag, "onDownloadFailed==totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName);
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                Log.d(tag, "onDownloadFinished==totalBytes=" + totalBytes + ",fileName=" + fileName + ",appName=" + appName);
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                Log.d(tag, "onInstalled fileName=" + fileName + ",appName=" + appName);
            }
        });
        // Marking success before the check lets a showAd2 that arrived during loading show now, on
        // the activity it stored.
        mRenderSuccess = true;
        if (mNeedShowAd) {
            showAd2(activity);
        }
    }

    /**
     * Resetting both flags means an ad kept from an earlier load is not shown while this request
     * is pending, and a show requested before this call is dropped. A showAd2 made after this call
     * sets mNeedShowAd again, and the new ad shows once bound.
     */
    public final void loadAd() {
        // 重新加载前重置展示状态
        mRenderSuccess = false;
        mNeedShowAd = false;
        TTAdManager ttAdManager = TtAdManagerHolder.getAdManager();
        // With no manager yet, loading is handed to the handler poll, which calls loadAd again
        // when ready.
        if (ttAdManager == null) {
            handler.removeMessages(3);
            handler.sendEmptyMessageDelayed(3, 200L);
            return;
        }
        //创建TTAdNative对象
        TTAdNative mTTAdNative = ttAdManager.createAdNative(context);

        // 为全屏视频创建 AdSlot 对象
        AdSlot adSlot = new AdSlot.Builder()
                //广告位id
                .setCodeId(adId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(100, 100)
                .build();

        //请求广告
        mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            // The SDK's int code is passed on to reportError as its decimal string.
            @Override
            public void onError(int code, String message) {
                Log.d(tag, "onError: " + code + ", message = " + message);
                reportError(String.valueOf(code), message);
            }

            // Neither cache callback changes state; showing depends only on the load callback.
            @Override
            public void onFullScreenVideoCached() {
                Log.d(tag, "onFullScreenVideoCached: ");
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
                Log.d(tag, "onFullScreenVideoCached: ttFullScreenVideoAd=" + ad);
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                Log.d(tag, "onFullScreenVideoAdLoad:  \u5e7f\u544a\u7c7b\u578b\uff1a" + describeType(ad.getFullVideoAdType()));

                Map<String, Object> params = ad.getMediaExtraInfo();
                Log.d(tag, "onFullScreenVideoAdLoad: mediaExtraInfo = " + params);
                // The price is read through its string form, so 150 and "150" both give 150. A
                // missing key leaves 0, and 1001 then carries no price.
                biddingPrice = 0;
                if (params != null && params.containsKey("price")) {
                    biddingPrice = Integer.parseInt(String.valueOf(params.get("price")));
                }
                Log.d(tag, "onFullScreenVideoAdLoad: biddingPrice = " + biddingPrice);

                setLoadSuccessTime();
                if (callBack != null) {
                    Map<String, Object> params2 = new HashMap<>();
                    params2.put("adId", adId);
                    params2.put("adPlat", rootFactory.getAdPlatId());
                    if (biddingPrice > 0) {
                        params2.put("price", biddingPrice);
                    }
                    callBack.onAdHandle(1001, params2);
                }
                // Binding comes after 1001. A showAd2 made from inside that callback finds
                // mRenderSuccess false and sets mNeedShowAd, so the ad is shown at the end of
                // binding.
                bindFullScreenVideoAd(ad);
            }
        });
    }

    @Override
    public void showAd2(Activity activity) {
        setActivity(activity);
        Log.d(tag, "showAd: mFullVideoAd=" + fullScreenVideoAd + ", mRenderSuccess=" + mRenderSuccess + ", cacheCanUse=" + cacheCanUse() + ", " + activity + ", " + (activity != null ? Boolean.valueOf(activity.isFinishing()) : null));
        // A bid price above 0 is reported with win(null) and setPrice before the show; for
        // example, 150 becomes 150.0. With a price of 0, neither call is made.
        if (mRenderSuccess && fullScreenVideoAd != null) {
            if (biddingPrice > 0) {
                fullScreenVideoAd.win(null);
                fullScreenVideoAd.setPrice((double) biddingPrice);
            }
            //在获取到广告后展示
            fullScreenVideoAd.showFullScreenVideoAd(activity, TTAdConstant.RitScenes.GAME_GIFT_BONUS, null);
            //新创意获取方式
            String url = null;
            String creativeId = null;
            if (fullScreenVideoAd != null) {
                Map<String, Object> params = fullScreenVideoAd.getMediaExtraInfo();
                Log.d(tag, "showAd: mediaExtraInfo = " + params);
                // Both creative_id and image_url must be present for either to be reported.
                // Otherwise 1004 still goes out, with both values null.
                if (params != null && !params.isEmpty() && params.containsKey("creative_id") && params.containsKey("image_url")) {
                    url = String.valueOf(params.get("image_url"));
                    creativeId = String.valueOf(params.get("creative_id"));
                }
            }
            if (callBack != null) {
                Map<String, Object> params2 = new HashMap<>();
                params2.put("adId", adId);
                params2.put("adPlat", rootFactory.getAdPlatId());
                params2.put("ad_image_url", url);
                params2.put("ad_creative_id", creativeId);
                callBack.onAdHandle(1004, params2);
            }
        }
        // If the ad was not ready, the request is remembered so that bindFullScreenVideoAd shows
        // it; after a show this flag is false.
        mNeedShowAd = !mRenderSuccess;
    }

    @Override
    public void sendLossNotification(int winPrice, int lossReason, String adnCode) {
        super.sendLossNotification(winPrice, lossReason, adnCode);
        Log.d(tag, "sendLossNotification: " + fullScreenVideoAd + ", " + winPrice + ", " + lossReason + ", " + adnCode);
        Double win = null;
        // A winPrice of 0 or less is sent as null, so 0 gives null and 300 gives 300.0. The reason
        // is sent as its string form.
        if (winPrice > 0) {
            win = (double) winPrice;
        }
        if (fullScreenVideoAd != null) {
            fullScreenVideoAd.loss(win, String.valueOf(lossReason), adnCode);
        }
    }
}
