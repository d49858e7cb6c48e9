package com.bravorio.fsds.account;

/**
 * Result of a free-trial action (check, claim, timeout check). onSuccess and onError end every
 * action; the other calls report details and do nothing unless overridden.
 */
public abstract class ActionCallback {

    public abstract void onSuccess();

    public abstract void onError();

    public void onDismiss() {
    }

    /** The trial state changed on the server since the last check. */
    public void onSuccessWithStatusChange() {
    }

    /** freeB: a trial was held before; freeA: a trial is held now. */
    public void onSuccessWithVIPFreeStatus(boolean freeB, boolean freeA) {
    }

    public void onSuccessWithMultiFreeStatus(boolean freeB, boolean freeA) {
    }

    public void onSuccessWithNoAdFreeStatus(boolean freeB, boolean freeA) {
    }

    /** A trial ended; type is "free", "adVip", "multi", "ad" or "appLock". */
    public void onFreeTimeOut(String type) {
    }

    public void onFirstResult(boolean success, boolean alreadyVip) {
    }

    public void onSecondResult(boolean success, boolean alreadyVip) {
    }

    public void onThirdResult(boolean success, boolean alreadyVip) {
    }
}
