/*
 * Receives the outcome of the VIP rights offer opened by StubActivity.U: success sets
 * finishRequested so the gate closes on resume, and cancel finishes it at once.
 */
package com.android.app.alone;

import com.bravorio.fsds.account.PluginManager;
import com.bravorio.fsds.ppp.ali.PU;

public class LoginCallback implements PluginManager.PluginCallback {
    public final StubActivity activity;

    public LoginCallback(StubActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String msg) {
        StubActivity.q(activity, true);
    }

    @Override
    public void onFailure(String msg) {
        // On failure, a payment reported by PU.checkPaid starts the clone through T; without one
        // the gate closes on return.
        boolean hasPay = PU.checkPaid(activity, true);
        if (hasPay) {
            activity.T();
        } else {
            StubActivity.q(activity, true);
        }
    }

    @Override
    public void onCancel() {
        StubActivity.r(activity);
    }
}
