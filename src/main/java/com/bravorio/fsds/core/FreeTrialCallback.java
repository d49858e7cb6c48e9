package com.bravorio.fsds.core;

import com.bravorio.fsds.account.TrialStateCallback;

/**
 * Result of claiming the free trial on the pay page: onResult(success, received) once the server
 * answered, received telling whether a trial is held now; onError when the request failed.
 */
public abstract class FreeTrialCallback extends TrialStateCallback {

    public abstract void onResult(boolean success, boolean received);

    @Override
    public void onSuccessWithState(boolean freeB, boolean freeA) {
        onResult(true, freeA);
    }

    @Override
    public void onSuccess() {
    }
}
