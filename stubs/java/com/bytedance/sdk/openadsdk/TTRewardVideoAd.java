// Stand-in for the ByteDance/Pangle ad SDK (com.bytedance.sdk.openadsdk): a reward video, played as a full-screen placeholder; closing it after the play time grants the reward.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class TTRewardVideoAd {
    private static final int PLAY_SECONDS = 5;

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg);

        void onSkippedVideo();
    }

    private final Map<String, Object> mediaExtraInfo = new HashMap<>();
    private RewardAdInteractionListener listener;
    private Double price;

    TTRewardVideoAd() {
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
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

    /**
     * The close button reads "关闭" after the play time and "跳过" before it; skipping gives no
     * reward.
     */
    public void showRewardVideoAd(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        StandInViews.FullScreen screen = new StandInViews.FullScreen(activity, "激励视频广告");
        final boolean[] completed = {false};
        final Handler handler = new Handler(Looper.getMainLooper());
        screen.close.setText("跳过");
        screen.content.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdVideoBarClick();
            }
        });
        handler.postDelayed(() -> {
            completed[0] = true;
            screen.close.setText("关闭");
            if (listener != null) {
                listener.onVideoComplete();
                listener.onRewardVerify(true, 1, "reward", 0, null);
            }
        }, PLAY_SECONDS * 1000L);
        screen.close.setOnClickListener(v -> {
            handler.removeCallbacksAndMessages(null);
            screen.dialog.dismiss();
            if (listener != null) {
                if (!completed[0]) {
                    listener.onSkippedVideo();
                }
                listener.onAdClose();
            }
        });
        screen.dialog.show();
        if (listener != null) {
            listener.onAdShow();
        }
    }
}
