/*
 * Finishes a reward-video claim of the "ad" trial made by FTI.startTrial. When the server reports
 * the trial running, it turns on the stored no-ad right, shows a toast and tells the reward
 * callback, which also gets the outcome either way.
 */
package com.bravorio.fsds.free;

import android.content.Context;

import com.galtenor.kxqp.util.RewardAdUtil;
import com.bravorio.version.R;
import com.bravorio.fsds.account.SpStateNative;
import com.bravorio.fsds.account.ToastUtil;
import com.bravorio.fsds.account.TrialStateCallback;
import com.bravorio.fsds.util.log.LogUtil;

public class RewardNoAdTrialCallback extends TrialStateCallback {
    public final FTI trialImpl;
    public final Context context;
    public final RewardAdUtil.RewardCallback callback;

    public RewardNoAdTrialCallback(FTI trialImpl, Context context, RewardAdUtil.RewardCallback callback) {
        this.trialImpl = trialImpl;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onSuccessWithState(boolean freeB, boolean freeA) {
        LogUtil.log("FreeTrialImpl", "rewardToNoAdFreeTrial onSuccessWithState: " +
                "freeB = " + freeB + " freeA = " + freeA);
        // With no reward callback nothing else runs, not even the local no-ad flag, although FSU
        // has already stored the reported state.
        if (callback != null) {
            if (freeA) {
                SpStateNative.getInstance().setNoAdFreeTrial(context, true);
                ToastUtil.showToast(context, R.string.no_ad_free_trial_toast);
                // onPayDone runs only when freeA is granted, while onPayResult always runs
                // with freeA, so order matters to listeners.
                callback.onPayDone();
            }
            callback.onPayResult(freeA);
        }
    }

    @Override
    public void onSuccess() {
        LogUtil.log("FreeTrialImpl", "rewardToNoAdFreeTrial onSuccess: ");
    }

    @Override
    public void onError() {
        // Failures reach only a network-error toast; the reward callback hears neither onPayDone
        // nor onPayResult.
        LogUtil.log("FreeTrialImpl", "rewardToNoAdFreeTrial onError: ");
        ToastUtil.showToast(context, R.string.network_error);
    }

}
