// Stand-in for the ByteDance/Pangle ad SDK (com.bytedance.sdk.openadsdk): a rendered splash ad; its view is a placeholder with a skip button and a 5 s countdown.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class CSJSplashAd {
    /** Close types as the SDK reports them. */
    public static final int CLOSE_SKIP = 1;
    public static final int CLOSE_COUNTDOWN_OVER = 2;
    public static final int CLOSE_CLICK_JUMP = 3;
    private static final int SHOW_SECONDS = 5;

    public interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }

    private final FrameLayout splashView;
    private final TextView skipView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Object> mediaExtraInfo = new HashMap<>();
    private SplashAdListener listener;
    private boolean shown;
    private boolean closed;
    private int secondsLeft = SHOW_SECONDS;
    private Double price;

    CSJSplashAd(Context context, AdSlot slot) {
        splashView = new FrameLayout(context);
        View content = StandInViews.adLabel(context, "广告");
        splashView.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        skipView = StandInViews.button(context, "跳过 " + secondsLeft);
        splashView.addView(skipView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        content.setOnClickListener(v -> {
            if (listener != null && !closed) {
                listener.onSplashAdClick(this);
            }
        });
        skipView.setOnClickListener(v -> close(CLOSE_SKIP));
        splashView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (shown) {
                    return;
                }
                shown = true;
                if (listener != null) {
                    listener.onSplashAdShow(CSJSplashAd.this);
                }
                handler.postDelayed(tick, 1000);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                handler.removeCallbacks(tick);
            }
        });
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            secondsLeft--;
            if (secondsLeft <= 0) {
                close(CLOSE_COUNTDOWN_OVER);
                return;
            }
            skipView.setText("跳过 " + secondsLeft);
            handler.postDelayed(this, 1000);
        }
    };

    private void close(int closeType) {
        if (closed) {
            return;
        }
        closed = true;
        handler.removeCallbacks(tick);
        if (listener != null) {
            listener.onSplashAdClose(this, closeType);
        }
    }

    public void setSplashAdListener(SplashAdListener listener) {
        this.listener = listener;
    }

    public View getSplashView() {
        return splashView;
    }

    public void hideSkipButton() {
        skipView.setVisibility(View.GONE);
    }

    /** Bidding data; the stand-in has no bidding, so it holds no price. */
    public Map<String, Object> getMediaExtraInfo() {
        return mediaExtraInfo;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Double getPrice() {
        return price;
    }

    public void win(Double auctionPrice) {
    }

    public void loss(Double auctionPrice, String lossReason, String winBidder) {
    }
}
