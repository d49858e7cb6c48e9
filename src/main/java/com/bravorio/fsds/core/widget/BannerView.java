package com.bravorio.fsds.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The container of the banner ad on the home page. */
public class BannerView extends FrameLayout {

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the view of a loaded banner in place of any earlier one. */
    public void showAd(android.view.View adView) {
        removeAllViews();
        if (adView != null) {
            if (adView.getParent() instanceof android.view.ViewGroup) {
                ((android.view.ViewGroup) adView.getParent()).removeView(adView);
            }
            addView(adView);
            setVisibility(VISIBLE);
        }
    }

    /** Removes the banner (e.g. after the user paid) and hides the container. */
    public void reset() {
        removeAllViews();
        setVisibility(GONE);
    }

    public boolean isContainAd() {
        return getChildCount() > 0;
    }
}
