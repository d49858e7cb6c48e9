/*
 * Dialog callback that keeps only the fragment; onConfirm and onCancel are both native, so any
 * reaction to the dialog runs through JNI with that fragment.
 */
package com.bravorio.fsds.ui;

import android.app.Dialog;

import com.bravorio.fsds.account.DialogUtil;

/**
 * 下载提示回调类
 */
public class DialogDismissListener implements DialogUtil.DialogCallback {
    private final MainFragment fragment;
    public DialogDismissListener(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public native void onConfirm(Dialog dialog);

    @Override
    public native void onCancel(Dialog dialog);
}
