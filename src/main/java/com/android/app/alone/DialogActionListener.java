/*
 * Button handler for the "open VIP" prompt that StubActivity.d0 shows, where d0 finishes the
 * activity as soon as this dialog is dismissed.
 */
package com.android.app.alone;

import android.app.Dialog;

import com.bravorio.fsds.account.DialogUtil;

public class DialogActionListener implements DialogUtil.DialogCallback {
    public final StubActivity activity;

    public DialogActionListener(StubActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClickLeft(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClickRight(Dialog dialog) {
        // S runs before the dismiss so the VIP page is opened and finishRequested is set before
        // the dismiss listener finishes the gate.
        activity.S();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
