package com.android.app.content.avds;

import android.view.ViewGroup;

/**
 * Callback of a list of native ads (NativeListAvd): load, click, errors, and the download and
 * install steps of app ads.
 */
public abstract class AvdListCallBack {

    public void onAdLoaded(ViewGroup viewGroup, Avds_TongjiData tongjiData) {
    }

    public void onAdclick(Avds_TongjiData tongjiData, NativeListAvd nativeListAvd, int position) {
    }

    public void onError(String msg, int sourceId) {
    }

    public void onProgress(int current, int total, NativeListAvd nativeListAvd) {
    }

    public void onDownloadSuccess(String path) {
    }

    public void onRequestInstall() {
    }

    public void onInstallComplete() {
    }
}
