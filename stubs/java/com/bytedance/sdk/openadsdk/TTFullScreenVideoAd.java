// Stand-in for the ByteDance/Pangle ad SDK (com.bytedance.sdk.openadsdk): a full-screen video ad, played as a full-screen placeholder with a close button.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class TTFullScreenVideoAd {

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    private final Map<String, Object> mediaExtraInfo = new HashMap<>();
    private FullScreenVideoAdInteractionListener listener;
    private TTAppDownloadListener downloadListener;
    private Double price;

    TTFullScreenVideoAd() {
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDownloadListener(TTAppDownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    public int getFullVideoAdType() {
        return TTAdConstant.FULL_VIDEO_TYPE_NORMAL;
    }

    public Map<String, Object> getMediaExtraInfo() {
        return mediaExtraInfo;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public void win(Double auctionPrice) {
    }

    public void loss(Double auctionPrice, String lossReason, String winBidder) {
    }

    public void showFullScreenVideoAd(Activity activity) {
        showFullScreenVideoAd(activity, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, null);
    }

    public void showFullScreenVideoAd(Activity activity, TTAdConstant.RitScenes scene, String sceneName) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        StandInViews.FullScreen screen = new StandInViews.FullScreen(activity, "广告");
        screen.content.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdVideoBarClick();
            }
        });
        screen.close.setOnClickListener(v -> {
            screen.dialog.dismiss();
            if (listener != null) {
                listener.onVideoComplete();
                listener.onAdClose();
            }
        });
        screen.dialog.show();
        if (listener != null) {
            listener.onAdShow();
        }
    }
}
