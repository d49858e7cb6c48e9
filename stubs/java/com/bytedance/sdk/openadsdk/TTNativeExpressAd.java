// Stand-in for the ByteDance/Pangle ad SDK (com.bytedance.sdk.openadsdk): a template ("express") banner or feed ad, rendered as a plain placeholder view.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

public class TTNativeExpressAd {

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    /** Interaction type reported with clicks and shows of the placeholder. */
    public static final int INTERACTION_TYPE_BROWSER = 2;

    private final Map<String, Object> mediaExtraInfo = new HashMap<>();
    private final Context context;
    private final float widthDp;
    private final float heightDp;
    private ExpressAdInteractionListener listener;
    private FrameLayout expressView;
    private Double price;

    TTNativeExpressAd(Context context, AdSlot adSlot) {
        this.context = context;
        this.widthDp = adSlot.getExpressViewAcceptedWidth();
        this.heightDp = adSlot.getExpressViewAcceptedHeight();
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    /** Builds the placeholder view and reports the render; the show is reported when it is attached. */
    public void render() {
        expressView = new FrameLayout(context);
        View label = StandInViews.adLabel(context, "广告");
        label.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdClicked(expressView, INTERACTION_TYPE_BROWSER);
            }
        });
        expressView.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        expressView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (listener != null) {
                    listener.onAdShow(expressView, INTERACTION_TYPE_BROWSER);
                }
                expressView.removeOnAttachStateChangeListener(this);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        if (listener != null) {
            listener.onRenderSuccess(expressView, widthDp, heightDp);
        }
    }

    public View getExpressAdView() {
        return expressView;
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

    public void destroy() {
        if (expressView != null && expressView.getParent() instanceof ViewGroup) {
            ((ViewGroup) expressView.getParent()).removeView(expressView);
        }
        expressView = null;
        listener = null;
    }
}
