package com.bravorio.fsds.account;

import android.content.Context;

import com.bravorio.fsds.free.FTI;

/**
 * Claims the VIP free trial for the home grid and keeps the last answer: 1 granted, 2 not
 * granted, 3 request failed (TrialResultListener); 0 before any answer.
 */
public class FreeTrialHelper {
    private static final FreeTrialHelper INSTANCE = new FreeTrialHelper();

    private volatile int status;

    private FreeTrialHelper() {
    }

    public static FreeTrialHelper getInstance() {
        return INSTANCE;
    }

    /** Claims the free trial (FTI.queryStatus); the listener gets the answer. */
    public void requestFreeTrial(Context context, TrialResultListener listener) {
        FTI.getInstance().queryStatus(context, listener);
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
