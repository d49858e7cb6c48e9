package com.bravorio.fsds.account;

import android.content.Context;

import panel.InfoPanel;

/**
 * The message panel with the page's defaults: back leads to the page that started the message
 * center, loading and resume do nothing, and toasts go through ToastUtil. Pages override what they
 * show differently.
 */
public class InfoPanelCallbackBase extends InfoPanel {

    @Override
    public Class getMainActivityClass() {
        return null;
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void showToast(Context context, String s) {
        ToastUtil.show(context, s);
    }
}
