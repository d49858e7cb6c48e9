package com.android.app.content.avds;

import android.view.ViewGroup;

/**
 * Callback of a splash-style ad request. callBackHasUsed turns true once the request produced an
 * outcome, so a host can tell a silent request from an answered one.
 */
public abstract class AvdSplashCallBack {
    public boolean callBackHasUsed = false;

    public abstract void onAdLoaded(ViewGroup adContainer, Avds_TongjiData data);

    public abstract void onAdclick(Avds_TongjiData data);

    public abstract void onAdDismissed();

    /**
     * Dismissal with a reason: 1 when the user skipped, 2 when the ad ended by itself. Callbacks
     * that do not care about the reason only override onAdDismissed().
     */
    public void onAdDismissed(int from) {
    }

    public abstract void onError(String msg, int code);
}
