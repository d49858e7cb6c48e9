// Stand-in for the ByteDance/Pangle ad SDK (com.bytedance.sdk.openadsdk): the ad loader; every request "loads" a placeholder ad on the main thread.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public interface TTAdNative {

    interface CSJSplashAdListener {
        void onSplashLoadSuccess(CSJSplashAd ad);

        void onSplashLoadFail(CSJAdError error);

        void onSplashRenderSuccess(CSJSplashAd ad);

        void onSplashRenderFail(CSJSplashAd ad, CSJAdError error);
    }

    interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();

        void onFullScreenVideoCached(TTFullScreenVideoAd ad);
    }

    interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();

        void onRewardVideoCached(TTRewardVideoAd ad);
    }

    interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(java.util.List<TTNativeExpressAd> ads);
    }

    void loadSplashAd(AdSlot adSlot, CSJSplashAdListener listener, int timeout);

    void loadBannerExpressAd(AdSlot adSlot, NativeExpressAdListener listener);

    void loadNativeExpressAd(AdSlot adSlot, NativeExpressAdListener listener);

    void loadFullScreenVideoAd(AdSlot adSlot, FullScreenVideoAdListener listener);

    void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener);

    /** Error code the SDK gives for a request without a code id. */
    int ERROR_CODE_ID_EMPTY = 40006;

    final class Impl implements TTAdNative {
        private final Context context;
        private final Handler handler = new Handler(Looper.getMainLooper());

        Impl(Context context) {
            this.context = context;
        }

        private static boolean hasCodeId(AdSlot adSlot) {
            return adSlot != null && adSlot.getCodeId() != null && !adSlot.getCodeId().isEmpty();
        }

        @Override
        public void loadSplashAd(AdSlot adSlot, CSJSplashAdListener listener, int timeout) {
            handler.postDelayed(() -> {
                if (!hasCodeId(adSlot)) {
                    listener.onSplashLoadFail(new CSJAdError(ERROR_CODE_ID_EMPTY, "code id is empty"));
                    return;
                }
                CSJSplashAd ad = new CSJSplashAd(context, adSlot);
                listener.onSplashLoadSuccess(ad);
                listener.onSplashRenderSuccess(ad);
            }, TTAdSdk.answerDelayMillis);
        }

        @Override
        public void loadBannerExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
            loadExpress(adSlot, listener);
        }

        @Override
        public void loadNativeExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
            loadExpress(adSlot, listener);
        }

        private void loadExpress(AdSlot adSlot, NativeExpressAdListener listener) {
            handler.postDelayed(() -> {
                if (!hasCodeId(adSlot)) {
                    listener.onError(ERROR_CODE_ID_EMPTY, "code id is empty");
                    return;
                }
                java.util.List<TTNativeExpressAd> ads = new java.util.ArrayList<>();
                for (int i = 0; i < Math.max(1, adSlot.getAdCount()); i++) {
                    ads.add(new TTNativeExpressAd(context, adSlot));
                }
                listener.onNativeExpressAdLoad(ads);
            }, TTAdSdk.answerDelayMillis);
        }

        @Override
        public void loadFullScreenVideoAd(AdSlot adSlot, FullScreenVideoAdListener listener) {
            handler.postDelayed(() -> {
                if (!hasCodeId(adSlot)) {
                    listener.onError(ERROR_CODE_ID_EMPTY, "code id is empty");
                    return;
                }
                TTFullScreenVideoAd ad = new TTFullScreenVideoAd();
                listener.onFullScreenVideoAdLoad(ad);
                listener.onFullScreenVideoCached(ad);
            }, TTAdSdk.answerDelayMillis);
        }

        @Override
        public void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener) {
            handler.postDelayed(() -> {
                if (!hasCodeId(adSlot)) {
                    listener.onError(ERROR_CODE_ID_EMPTY, "code id is empty");
                    return;
                }
                TTRewardVideoAd ad = new TTRewardVideoAd();
                listener.onRewardVideoAdLoad(ad);
                listener.onRewardVideoCached(ad);
            }, TTAdSdk.answerDelayMillis);
        }
    }
}
