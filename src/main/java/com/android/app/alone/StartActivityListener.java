/*
 * Dialog callback whose left button dismisses the dialog and finishes the activity, and whose
 * right button opens LoginActivity.
 */
package com.android.app.alone;

import android.app.Dialog;
import android.content.Intent;

import com.bravorio.fsds.account.DialogUtil;
import com.bravorio.fsds.account.LoginActivity;

public class StartActivityListener implements DialogUtil.DialogCallback {
    public final StubActivity activity;

    public StartActivityListener(StubActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClickLeft(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            // Finish runs only if the dialog was still showing, so a null dialog leaves the
            // activity open.
            activity.finish();
        }
    }

    @Override
    public void onClickRight(Dialog dialog) {
        // finishRequested is set before startActivity so that onResume, on return from login,
        // finishes the gate.
        StubActivity.q(activity, true);
        Intent loginIntent = new Intent(activity, LoginActivity.class);
        activity.startActivity(loginIntent);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
