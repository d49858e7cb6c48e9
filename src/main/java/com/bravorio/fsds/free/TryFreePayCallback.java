/*
 * Applies the local effects of a VIP free-trial claim made by FTI.receive before the outer
 * callback hears the result, so that callback already sees the updated settings. A granted trial
 * also grants the no-ad right and tells BiManager the trial is on.
 */
package com.bravorio.fsds.free;

import android.content.Context;

import com.example.bytedancebi.BiManager;
import com.bravorio.version.GameUtil;
import com.bravorio.fsds.account.SpStateNative;
import com.bravorio.fsds.account.TrialStateCallback;
import com.bravorio.fsds.ads.banner.ShareUtil;
import com.bravorio.fsds.common.SpM;
import com.bravorio.fsds.util.log.LogUtil;

import netrequest.NetRequestUtil;

public class TryFreePayCallback extends TrialStateCallback {

    public final FTI trialImpl;
    public final TrialStateCallback callback;
    public final Context context;

    public TryFreePayCallback(FTI trialImpl, TrialStateCallback callback, Context context) {
        this.trialImpl = trialImpl;
        this.callback = callback;
        this.context = context;
    }

    @Override
    public void onSuccess() {
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public void onSuccessWithState(boolean freeB, boolean freeA) {
        LogUtil.log("FreeTrialImpl", "tryFreePay onSuccessWithState: " +
                "freeB = " + freeB + " freeA = " + freeA);
        // Only a trial that FSU now counts as running turns these on; the three marks below are
        // set whether or not the trial was granted.
        if (freeA) {
            GameUtil.resetState(context);
            SpStateNative.getInstance().setNoAdFreeTrial(context, true);
            BiManager.setFreeTrialState(true);
            NetRequestUtil.instance.updateMimoSplashBlackList(context);
        }
        SpM.putBoolean(
                context, "open_freePay", "hasOpenFreePay", true);
        SpM.putBoolean(
                context, "firstStart", "isFirstStart", false);
        ShareUtil.setFreeTrialHidden(context, true);
        if (callback != null) {
            callback.onSuccessWithState(freeB, freeA);
        }
    }

    @Override
    public void onError() {
        // A failed request sets none of the marks, so the opened, first-start and hidden-entry
        // marks stay as they were.
        LogUtil.log("FreeTrialImpl", "tryFreePay onError: ");
        if (callback != null) {
            callback.onError();
        }
    }
}
