package com.android.app.content.avds;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bravorio.fsds.account.VipUtil;

import adtask.AdTask;

/**
 * The non-standard ad of the home page: a native ad shown in its own small container (not in the
 * banner, not in a grid). Ad-free users get none.
 */
public class NonStandardManager {
    /** Ad type code of a native ad in AvdsFactory.getAD. */
    public static final int AD_TYPE_NATIVE = 8;

    private final Context context;
    private final ViewGroup container;
    private NativeAvd ad;

    public NonStandardManager(Context context, ViewGroup container) {
        this.context = context;
        this.container = container;
    }

    public void loadNonStandardAd() {
        if (container == null || VipUtil.isAdFree(context)) {
            hideNonStandardView();
            return;
        }
        NativeAvd loaded = new AdTask<NativeAvd>(context, AD_TYPE_NATIVE, 0, null).obtain();
        if (loaded == null) {
            hideNonStandardView();
            return;
        }
        if (ad != null) {
            ad.destory();
        }
        ad = loaded;
        container.removeAllViews();
        container.setVisibility(View.VISIBLE);
        loaded.applyNativeAd(context, new AvdParallelCallBack(), container, null);
    }

    /** Removes the ad (e.g. after the user paid) and hides its container. */
    public void hideNonStandardView() {
        if (ad != null) {
            ad.destory();
            ad = null;
        }
        if (container != null) {
            container.removeAllViews();
            container.setVisibility(View.GONE);
        }
    }
}
