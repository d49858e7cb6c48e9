package com.android.app.content.avds;

/**
 * Answer to an ad request that a plugin made for a clone (PluginBase.onAdRequest): the ad data as
 * the ad source returned it, or why there is none.
 */
public abstract class AvdCallBackImp {

    /** data: the ad answer (JSON text). */
    public void onSuccess(String data) {
    }

    public void onError(String msg) {
    }
}
