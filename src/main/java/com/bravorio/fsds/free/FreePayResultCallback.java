/*
 * Turns the result of a VIP free-trial claim into the number FTI.queryStatus promises its
 * listener: 1 when the trial now runs, 2 when an answer came but the trial is not running, and 3
 * when the request failed.
 */
package com.bravorio.fsds.free;

import com.bravorio.fsds.account.TrialResultListener;
import com.bravorio.fsds.account.TrialStateCallback;
import com.bravorio.fsds.util.log.LogUtil;

public class FreePayResultCallback extends TrialStateCallback {

    public final FTI trialImpl;
    public final TrialResultListener listener;

    public FreePayResultCallback(FTI trialImpl, TrialResultListener listener) {
        this.trialImpl = trialImpl;
        this.listener = listener;
    }

    @Override
    public void onSuccess() {
        // Claim answers reach this class as onSuccessWithState, through TryFreePayCallback, so the
        // listener hears nothing from this method.
        LogUtil.log("FreeTrialImpl", "tryFreePay onSuccess: ");
    }

    @Override
    public void onSuccessWithState(boolean freeB, boolean freeA) {
        LogUtil.log("FreeTrialImpl", "tryFreePay onSuccessWithState: " +
                "freeB = " + freeB + " freeA = " + freeA);
        if (freeA) {
            if (listener != null) {
                listener.onResult(1);
            }
        } else {
            if (listener != null) {
                listener.onResult(2);
            }
        }
    }

    @Override
    public void onError() {
        LogUtil.log("FreeTrialImpl", "tryFreePay onError: ");
        if (listener != null) {
            listener.onResult(3);
        }
    }
}
