package com.android.app.content.avds.jrttnew;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.android.app.content.avds.AvdParallelCallBack;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.NativeAvd;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 穿山甲-上下文NEW-广告: 模板Banner (ad type 1). applyNativeAd loads and renders one template
 * banner; the rendered view becomes adView, which the host lays out. Events: 1000 request,
 * 1001 rendered (with the bidding price when the SDK gives one), 1002 error, 1004 SDK show,
 * 1005 click; the host's whenShow reports the exposure (1006).
 */
public class JrttNewBannerAvd extends NativeAvd {
    private static final int MSG_SDK_INITIALIZING = 3;

    public String tag = "JrttNewBannerAvd";
    public int biddingPrice;
    public TTNativeExpressAd expressAd;

    // SDK 尚未初始化时轮询等待，初始化完成后再加载广告
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what != MSG_SDK_INITIALIZING) {
                return;
            }
            if (TtAdManagerHolder.getAdManager() == null) {
                removeMessages(MSG_SDK_INITIALIZING);
                sendEmptyMessageDelayed(MSG_SDK_INITIALIZING, 200L);
            } else if (TTAdSdk.isInitSuccess()) {
                loadAd();
            } else {
                reportError(1001, "init failed");
            }
        }
    };

    public JrttNewBannerAvd(AvdsFactory rootFactory) {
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
    public void applyNativeAd(Context context, AvdParallelCallBack callBack, ViewGroup container, Map<String, Object> data) {
        super.applyNativeAd(context, callBack, container, data);
        if (data != null && data.get("win_ratio") instanceof Integer) {
            winRatio = (Integer) data.get("win_ratio");
        }
        Log.d(tag, "applyNativeAd: adId = " + adId + ", " + winRatio);
        if (TextUtils.isEmpty(adId)) {
            reportError(-1, "ad id is empty");
            return;
        }
        report(1000, null);
        loadAd();
    }

    /** Width of the banner in dp: the container's width when it is laid out, else the screen's. */
    public float expressWidthDp() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int widthPx = adContainer != null && adContainer.getWidth() > 0 ? adContainer.getWidth() : dm.widthPixels;
        return widthPx / dm.density;
    }

    /** Banners are 600:150 templates; the height follows the width. */
    public float expressHeightDp(float widthDp) {
        return widthDp / 4f;
    }

    /** Sends the request for the template ad; a feed ad asks for a feed template instead. */
    public void requestExpressAd(TTAdNative adNative, AdSlot adSlot, TTAdNative.NativeExpressAdListener listener) {
        adNative.loadBannerExpressAd(adSlot, listener);
    }

    public final void loadAd() {
        expressAd = null;
        TTAdManager ttAdManager = TtAdManagerHolder.getAdManager();
        if (ttAdManager == null) {
            handler.removeMessages(MSG_SDK_INITIALIZING);
            handler.sendEmptyMessageDelayed(MSG_SDK_INITIALIZING, 200L);
            return;
        }
        TTAdNative adNative = ttAdManager.createAdNative(context);
        float width = expressWidthDp();
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(width, expressHeightDp(width))
                .build();
        requestExpressAd(adNative, adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d(tag, "onError: " + code + ", " + message);
                reportError(code, message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.isEmpty()) {
                    reportError(-3, "no ad");
                    return;
                }
                TTNativeExpressAd ad = ads.get(0);
                Map<String, Object> extra = ad.getMediaExtraInfo();
                biddingPrice = 0;
                if (extra != null && extra.containsKey("price")) {
                    try {
                        biddingPrice = Integer.parseInt(String.valueOf(extra.get("price")));
                    } catch (NumberFormatException e) {
                        Log.e(tag, "onNativeExpressAdLoad: bad price " + extra.get("price"));
                    }
                }
                expressAd = ad;
                bindListener(ad);
                ad.render();
            }
        });
    }

    private void bindListener(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                report(1005, null);
            }

            @Override
            public void onAdShow(View view, int type) {
                Map<String, Object> params = new HashMap<>();
                Map<String, Object> extra = ad.getMediaExtraInfo();
                // Both creative_id and image_url must be present, otherwise both are reported as
                // null.
                if (extra != null && extra.containsKey("creative_id") && extra.containsKey("image_url")) {
                    params.put("ad_image_url", String.valueOf(extra.get("image_url")));
                    params.put("ad_creative_id", String.valueOf(extra.get("creative_id")));
                }
                params.put("adView", view);
                report(1004, params);
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                reportError(code, msg);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                Log.d(tag, "onRenderSuccess: " + width + " x " + height);
                adView = view;
                setLoadSuccessTime();
                Map<String, Object> params = new HashMap<>();
                if (biddingPrice > 0) {
                    params.put("price", biddingPrice);
                }
                params.put("adView", view);
                report(1001, params);
            }
        });
    }

    public final void report(int action, Map<String, Object> extra) {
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

    public final void reportError(int code, String msg) {
        Log.e(tag, "error: code = " + code + ", msg = " + msg + ", adId = " + adId);
        Map<String, Object> params = new HashMap<>();
        params.put("errorCode", String.valueOf(code));
        params.put("errorMsg", msg);
        report(1002, params);
    }

    @Override
    public boolean cacheCanUse() {
        return expressAd != null && adView != null && cacheDiffTime() < CACHE_VALID_TIME;
    }

    @Override
    public void sendLossNotification(int winPrice, int lossReason, String adnId) {
        super.sendLossNotification(winPrice, lossReason, adnId);
        if (expressAd != null) {
            // A non-positive winning price is passed to the SDK as null.
            expressAd.loss(winPrice > 0 ? (double) winPrice : null, String.valueOf(lossReason), adnId);
        }
    }

    @Override
    public void whenShow() {
        // With a bid price, the SDK is told it won before the exposure is reported.
        if (!exposed && expressAd != null && biddingPrice > 0) {
            expressAd.win(null);
            expressAd.setPrice((double) biddingPrice);
        }
        super.whenShow();
    }

    @Override
    public void destory() {
        handler.removeCallbacksAndMessages(null);
        if (expressAd != null) {
            expressAd.destroy();
            expressAd = null;
        }
        super.destory();
    }
}
