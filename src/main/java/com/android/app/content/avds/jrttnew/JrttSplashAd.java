/*
 * Requests, keeps and shows one full-screen splash ad through the ad SDK, reporting each stage to
 * an AvdSplashCallBackImp callback as a numbered event with a data map. applySplashAd reads the
 * slot id and options, then requestSplashAd waits, by polling on the main-thread handler, until
 * TtAdManagerHolder hands out a manager. It then loads an ad sized to the screen. The ad is kept
 * only once it has rendered, together with any bid price. showAd later moves the rendered view
 * into a container. cacheCanUse, sendLossNotification and destory act on that stored ad and the
 * pending handler messages.
 */
package com.android.app.content.avds.jrttnew;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.android.app.content.avds.AvdSplashCallBack;
import com.galtenor.kxqp.avds.AvdSplashCallBackImp;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.Avds_TongjiData;
import com.android.app.content.avds.SplashAvd;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;

import java.util.HashMap;
import java.util.Map;

public class JrttSplashAd extends SplashAvd {

    public String logTag = "JrttNewSplashAd";
    public int placeId;
    public CSJSplashAd splashAd;
    /**
     * Bid price read from the rendered ad's extra info; 0 means no price was found, and showAd
     * only reports a win when it is above 0.
     */
    public int biddingPrice;

    public ViewGroup container;

    /**
     * Default statistics record; the constructor replaces it when the factory reports a platform
     * id above 0.
     */
    public Avds_TongjiData tongjiData = new Avds_TongjiData(4, 31);

    public long timeoutMillis = 500;

    public boolean splashViewGone = false; //开屏隐藏标志位
    public int useType = 1;

    public TTAdNative adNative;

    /**
     * Delegates with a null map, so only this constructor turns on pre-rendering support.
     */
    public JrttSplashAd(AvdsFactory rootFactory) {
        this(rootFactory, null);
        this.supportPreRender = true;
    }

    /**
     * When the factory has a positive platform id, the statistics record and the log tag both take
     * that id, e.g. id 31 gives tag "JrttNewSplashAd-31".
     */
    public JrttSplashAd(AvdsFactory rootFactory, Map<String, Object> allTypeMap) {
        super(rootFactory);
        this.isSupportNewCallBack = true;
        if (rootFactory != null && rootFactory.getAdPlatId() > 0) {
            Log.d(logTag, "JrttNewSplashAd: rootFactory.getAdPlatId() = " + rootFactory.getAdPlatId());
            this.tongjiData = new Avds_TongjiData(4, rootFactory.getAdPlatId());
            logTag += "-" + rootFactory.getAdPlatId();
        }
    }

    public String codeId = null;// 穿山甲开屏广告位ID

    public ViewGroup displayContainer;

    /**
     * Uses the real display metrics, which include the system bars, so the result can be taller
     * than the heightPixels of the resources' metrics that requestSplashAd also logs.
     */
    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    public boolean showJump = true;

    @Override
    public void applySplashAd(Context context, AvdSplashCallBack callBack,
                              ViewGroup container, Map<String, Object> otherParentMap) {
        super.applySplashAd(context, callBack, container, otherParentMap);
        Log.v(logTag, "apply JrttNewSplashAd " + placeId + ", " + otherParentMap);

        setContext(context);
        setCallBack(callBack);

        // Keys absent from the map leave codeId, showJump and winRatio unchanged. These casts sit
        // outside the try below, so a "show_jump" that is not a Boolean or a "win_ratio" that is
        // not an Integer throws to the caller.
        if (otherParentMap != null) {
            Object adIdObj = otherParentMap.get("adId");
            Object showJumpObj = otherParentMap.get("show_jump");
            if (adIdObj != null) {
                this.codeId = String.valueOf(adIdObj);
            }
            if (showJumpObj != null) {
                this.showJump = (boolean)showJumpObj;
            }
            Object winRatio = otherParentMap.get("win_ratio");
            if (winRatio != null) {
                this.winRatio = (int) winRatio;
            }
        }
        Log.d(logTag, "applySplashAd: jrttNewSplashId = " + this.codeId + ", " + this.winRatio);
        tongjiData.splashId = this.codeId;
        this.container = container;

        // Only failures raised while building and sending the request are caught and printed here;
        // the caller gets no error callback for them.
        try {
            requestSplashAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void applySplashAd(Context context, AvdSplashCallBack callBack, ViewGroup container) {
        applySplashAd(context, callBack, container, null);
    }

    /**
     * Rounds to the nearest pixel: at density 3.0, 80 dp gives 80 * 3.0 + 0.5 = 240.5, truncated
     * to 240 px.
     */
    public int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * A density of 0 or less is treated as 1.0 to avoid dividing by zero. At density 3.0, 1080 px
     * gives 360.5, truncated to 360 dp.
     */
    public int px2dp(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        if (scale <= 0) {
            scale = 1.0f;
        }
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Can run several times: it runs first from applySplashAd, then again from the handler once
     * the manager becomes available. Each run that reaches the SDK sends event 1000 before
     * loading.
     */
    public void requestSplashAd() {
        TTAdManager ttAdManager = TtAdManagerHolder.getAdManager();
        // Replacing any queued message keeps a single retry pending, checked again after 200 ms.
        if (ttAdManager == null) {
            // SDK还未初始化完成，稍后重试
            handler.removeMessages(MSG_SDK_INITIALIZING);
            handler.sendEmptyMessageDelayed(MSG_SDK_INITIALIZING, 200);
            return;
        }

        //去请求
        if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
            //先回传打点数据
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("adId", codeId);
            dataMap.put("adPlat", rootFactory.getAdPlatId());
            ((AvdSplashCallBackImp) callBack).onAdHandle(1000, dataMap);
        }
        adNative = ttAdManager.createAdNative(context.getApplicationContext());

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int height = getScreenHeight(context);
        Log.d(logTag, "toServer: " + dm.widthPixels + ", " + dm.heightPixels + ", " + height);
        int imageAcceptedWidth = dm.widthPixels;
        // The image size is in pixels and the template size in dp, each with an 80 dp band taken
        // off the height. At density 3.0 on a 1080 x 2400 screen this gives 1080 x 2160 px and 360
        // x 720 dp.
        int imageAcceptedHeight = height - dp2px(context, 80f);
        int expressViewAcceptedWidth = px2dp(context, dm.widthPixels);
        int expressViewAcceptedHeight = px2dp(context, height) - 80;
        // 设置广告参数
        AdSlot adSlot = new AdSlot.Builder()
                // 广告代码位ID
                .setCodeId(codeId)
                // 是否支持deepLink跳转
                .setSupportDeepLink(true)
                // 设置图片宽高像素
                .setImageAcceptedSize(imageAcceptedWidth, imageAcceptedHeight)
                // 设置模板渲染宽高(dp)
                .setExpressViewAcceptedSize(expressViewAcceptedWidth, expressViewAcceptedHeight)
                .build();

        // The last argument is the SDK load timeout of 5000 ms. Load or render failure ends in
        // event 1002 through onErrorWithFailed.
        adNative.loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {
            // A loaded ad is only logged here; it is stored and reported only after rendering
            // succeeds.
            @Override
            public void onSplashLoadSuccess(CSJSplashAd splashAd) {
                Log.d(logTag, "onSplashLoadSuccess: " + splashAd);
            }

            @Override
            public void onSplashLoadFail(CSJAdError csjAdError) {
                Log.d(logTag, "onSplashLoadFail: " + csjAdError);
                onErrorWithFailed(csjAdError.getMsg(), csjAdError.getCode());
            }

            @Override
            public void onSplashRenderSuccess(CSJSplashAd splashAd) {
                Log.d(logTag, "onSplashRenderSuccess: " + splashAd);

                if (splashAd == null) {
                    return;
                }
                // Stored for showAd, cacheCanUse and sendLossNotification; a null render result
                // leaves the previous ad and sends no event.
                JrttSplashAd.this.splashAd = splashAd;

                if (!showJump) {
                    splashAd.hideSkipButton();
                }

                // Maps the SDK's show, click and close notifications to events 1006 and 1005 and
                // to onAdDismissed.
                splashAd.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
                    @Override
                    public void onSplashAdShow(CSJSplashAd csjSplashAd) {
                        Log.d(logTag, "onSplashAdShow: ");
                        if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
                            Map<String, Object> dataMap = new HashMap<>();
                            dataMap.put("adId", codeId);
                            dataMap.put("adPlat", rootFactory.getAdPlatId());
                            dataMap.put("adView", container);
                            ((AvdSplashCallBackImp) callBack).onAdHandle(1006, dataMap);
                        }
                    }

                    @Override
                    public void onSplashAdClick(CSJSplashAd csjSplashAd) {
                        Log.d(logTag, "onSplashAdClick：" + csjSplashAd);

                        if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
                            Map<String, Object> dataMap = new HashMap<>();
                            dataMap.put("adId", codeId);
                            dataMap.put("adPlat", rootFactory.getAdPlatId());
                            ((AvdSplashCallBackImp) callBack).onAdHandle(1005, dataMap);
                        }
                    }

                    @Override
                    public void onSplashAdClose(CSJSplashAd csjSplashAd, int closeType) {
                        Log.d(logTag, "onSplashAdClose: " + csjSplashAd + ", " + closeType);
                        if (callBack != null) {
                            // Close type 1 is passed on as dismiss reason 1; every other type
                            // becomes 2.
                            if (closeType == 1) {
                                callBack.onAdDismissed(1);
                            } else {
                                callBack.onAdDismissed(2);
                            }
                        }
                    }
                });
                // 读取竞价信息
                Map<String, Object> reportMap = splashAd.getMediaExtraInfo();
                Log.d(logTag, "setSplashInteractionListener: mediaExtraInfo = " + reportMap);
                // The price is parsed from its string form. A value that is not an integer throws
                // NumberFormatException out of this callback. Without a price, biddingPrice is 0.
                biddingPrice = 0;
                if(reportMap != null && reportMap.containsKey("price")) {
                    biddingPrice = Integer.parseInt(String.valueOf(reportMap.get("price")));
                }
                Log.d(logTag, "setSplashInteractionListener: biddingPrice = " + biddingPrice);

                // Marks the load time that the cache age in cacheCanUse is measured from.
                setLoadSuccessTime();

                if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
                    Map<String, Object> dataMap = new HashMap<>();
                    dataMap.put("adId", codeId);
                    dataMap.put("adPlat", rootFactory.getAdPlatId());
                    // The price entry is left out when no positive price was read, so receivers
                    // must allow for its absence.
                    if (biddingPrice > 0) {
                        dataMap.put("price", biddingPrice);
                    }
                    dataMap.put("adView", container);
                    ((AvdSplashCallBackImp) callBack).onAdHandle(1001, dataMap);
                }
            }

            @Override
            public void onSplashRenderFail(CSJSplashAd csjSplashAd, CSJAdError csjAdError) {
                Log.d(logTag, "onSplashRenderFail: " + csjAdError);
                onErrorWithFailed(csjAdError.getMsg(), csjAdError.getCode());
            }
        }, 5000);
    }

    private final static int MSG_SDK_INITIALIZING = 0x03;

    /**
     * Runs on the main looper and handles only the SDK-waiting message. It polls every 200 ms with
     * no retry limit until a manager exists or destory clears the queue.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SDK_INITIALIZING:
                    TTAdManager ttAdManager = TtAdManagerHolder.getAdManager();
                    Log.d(logTag, "handleMessage: ttAdManager=" + ttAdManager);
                    if (ttAdManager == null) {
                        removeMessages(MSG_SDK_INITIALIZING);
                        sendEmptyMessageDelayed(MSG_SDK_INITIALIZING, 200);
                        break;
                    }
                    // A manager can be present after a failed start as well, because the start
                    // callback sets the ready flag in both cases. The init-success check therefore
                    // decides between requesting and reporting failure with code 1001.
                    boolean isSdkReady = TTAdSdk.isInitSuccess();
                    Log.d(logTag, "MSG_SDK_INITIALIZING: initSuccess=" + isSdkReady);
                    if (isSdkReady) {
                        requestSplashAd();
                    } else {
                        onErrorWithFailed("init failed", 1001);
                    }
                    break;
            }
        }
    };

    /**
     * Sends event 1002 with the message and code joined as "msg_code"; nothing is sent when the
     * callback is not an AvdSplashCallBackImp.
     */
    public final void onErrorWithFailed(String msg, int code){
        Log.d(logTag, "onErrorWithFailed:  " + msg + "_" + code);
        if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("adId", codeId);
            dataMap.put("adPlat", rootFactory.getAdPlatId());
            dataMap.put("errorMsg", msg + "_" + code);
            ((AvdSplashCallBackImp) callBack).onAdHandle(1002, dataMap);
        }
    }

    @Override
    public boolean cacheCanUse() {
        long diffTime = cacheDiffTime();
        // The ad counts as reusable only while one is stored and its age is below 60 * 60 * 1000 =
        // 3,600,000 ms, one hour.
        boolean canUse = (splashAd != null) && (diffTime < 60 * 60 * 1000);
        Log.d(logTag, "cacheCanUse: cacheDiffTime = " + diffTime + ", " + splashAd + ", " + codeId + ", canUse = " + canUse);
        return canUse;
    }

    @Override
    public void sendLossNotification(int winEcpm, int lossType, String adnId) {
        super.sendLossNotification(winEcpm, lossType, adnId);
        Log.d(logTag, "sendLossNotification: " + splashAd + ", " + winEcpm + ", " + lossType + ", " + adnId);
        if (splashAd != null) {
            // A winning price of 0 or less is passed as null rather than 0. The loss type goes as
            // its decimal string.
            splashAd.loss(winEcpm > 0 ? Double.valueOf(winEcpm) : null, String.valueOf(lossType), adnId);
        }
    }

    @Override
    public void showAd(ViewGroup viewGroup) {
        super.showAd(viewGroup);
        // A null argument falls back to the container given in applySplashAd. Nothing happens when
        // there is no rendered ad or no container.
        displayContainer = viewGroup != null ? viewGroup : container;
        Log.d(logTag, "showAd " + viewGroup + ", " + displayContainer + ", " + splashAd);
        if (splashAd != null && displayContainer != null) {
            // The price is set and the win reported before the view is attached, and only for a
            // positive bid.
            if (this.biddingPrice > 0) {
                Log.d(logTag, "showAd: biddingPrice = " + biddingPrice);
                splashAd.setPrice((double) this.biddingPrice);
                splashAd.win(null);
            }
            displayContainer.removeAllViews();
            View splashView = splashAd.getSplashView();

            // 把SDK的SplashView添加到App的开屏容器内
            ViewGroup parent = (ViewGroup) splashView.getParent();
            // Android refuses to add a view that still has a parent, so a view already placed
            // elsewhere is detached first.
            if(parent != null && parent.getChildCount() > 0){
                parent.removeView(splashView);
            }
            displayContainer.addView(splashView);

            String imageUrl = null;
            String creativeId = null;
            if (splashAd != null) {
                Map<String, Object> reportMap = splashAd.getMediaExtraInfo();
                Log.d(logTag, "showAd: mediaExtraInfo = " + reportMap);
                // The image URL and creative id are reported only when both keys are present;
                // otherwise both stay null in event 1004.
                if (reportMap != null && !reportMap.isEmpty()) {
                    if (reportMap.containsKey("creative_id") &&
                            reportMap.containsKey("image_url")) {
                        imageUrl = String.valueOf(reportMap.get("image_url"));
                        creativeId = String.valueOf(reportMap.get("creative_id"));
                    }
                }
            }

            if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
                // From here on container refers to the container the ad was shown in.
                container = displayContainer;
                Map<String, Object> dataMap = new HashMap<>();
                dataMap.put("adId", codeId);
                dataMap.put("adPlat", rootFactory.getAdPlatId());
                dataMap.put("adView", displayContainer);
                dataMap.put("show_jump", showJump);
                dataMap.put("ad_image_url", imageUrl);
                dataMap.put("ad_creative_id", creativeId);
                ((AvdSplashCallBackImp) callBack).onAdHandle(1004, dataMap);
            }
        }
    }

    @Override
    public void setSplashViewGone() {
        Log.v(logTag, "setSplashViewGone");
        // Only records the flag; this class does not read it.
        splashViewGone = true;
    }

    @Override
    public void setUseType(int type) {
        this.useType = type;
    }

    @Override
    public void destory() {
        super.destory();
        Log.v(logTag, tongjiData.supplier + " destory called " + this.callBack + ", " + displayContainer);
        // Drops any pending SDK-waiting retry so polling stops. It also removes the shown ad view
        // from its container.
        handler.removeCallbacksAndMessages(null);
        if (displayContainer != null) {
            displayContainer.removeAllViews();
        }
    }

    @Override
    public void setPlaceId(int placeId) {
        this.placeId = placeId;
    }
}
