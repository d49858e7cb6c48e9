/*
 * Generic two-button dialog callback that dismisses the dialog and then runs the Runnable for the
 * pressed side, where either Runnable may be null.
 */
package com.android.app.alone;

import android.app.Dialog;

import com.bravorio.fsds.account.DialogUtil;

public class DialogRunnableListener implements DialogUtil.DialogCallback {
    public final Runnable leftAction;
    public final Runnable rightAction;

    public DialogRunnableListener(Runnable leftAction, Runnable rightAction) {
        this.leftAction = leftAction;
        this.rightAction = rightAction;
    }

    @Override
    public void onClickLeft(Dialog dialog) {
        // The action runs only when the dialog was still showing, so a null dialog or a tap on one
        // already dismissed runs nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            if (leftAction != null) {
                leftAction.run();
            }
        }
    }

    @Override
    public void onClickRight(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            if (rightAction != null) {
                rightAction.run();
            }
        }
    }
}
