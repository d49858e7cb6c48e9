package com.bravorio.fsds.core;

import android.content.Context;

import com.bravorio.fsds.account.TrialResultListener;
import com.bravorio.fsds.free.FTI;

/**
 * Entry point of the screens to the free-trial flows, which FTI carries out against the server:
 * requesting the free trial and remembering the last trial result (FreeTrialImpl claims
 * trial tickets).
 */
public class FreeTrialManager {

    private static final FreeTrialManager INSTANCE = new FreeTrialManager();

    private FreeTrialManager() {
    }

    public static FreeTrialManager getInstance() {
        return INSTANCE;
    }

    /**
     * Asks the server for the free trial; the listener gets 1 (granted), 2 (not granted) or 3
     * (request failed).
     */
    public void requestTrial(Context context, TrialResultListener listener) {
        FTI.getInstance().queryStatus(context, listener);
    }

    /** The trial offered in the pay page's dialog; the same request as requestTrial. */
    public void receive(Context context, TrialResultListener listener) {
        requestTrial(context, listener);
    }

    private int status = 0;

    /** Remembers the last trial result code (see TrialResultListener). */
    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void saveResult(int code) {
        setStatus(code);
    }
}
