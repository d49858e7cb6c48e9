package com.bravorio.fsds.account;

/**
 * Result of a free-trial request: onSuccessWithState tells whether a trial was held before
 * (freeB) and whether one is held now (freeA). As a ResultCallback it can also follow the VIP
 * status refresh that comes after a granted trial.
 */
public abstract class TrialStateCallback implements ResultCallback {

    public abstract void onSuccessWithState(boolean freeB, boolean freeA);
}
