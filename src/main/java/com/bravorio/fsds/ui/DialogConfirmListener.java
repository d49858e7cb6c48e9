/*
 * Dialog callback that keeps a fragment, a list position, a type string and a package name from
 * construction, so the native onConfirm and onCancel handlers have them when the user answers the
 * dialog.
 */
package com.bravorio.fsds.ui;

import android.app.Dialog;

import com.bravorio.fsds.account.DialogUtil;

/**
 * 确认拉起的弹窗回调
 */
public class DialogConfirmListener implements DialogUtil.DialogCallback {
    private final MainFragment fragment;
    private final int position;
    private final String type;
    private final String packageName;

    public DialogConfirmListener(MainFragment fragment, int position, String type, String packageName) {
        this.fragment = fragment;
        this.position = position;
        this.type = type;
        this.packageName = packageName;
    }

    @Override
    public native void onConfirm(Dialog dialog);

    @Override
    public native void onCancel(Dialog dialog);
}
