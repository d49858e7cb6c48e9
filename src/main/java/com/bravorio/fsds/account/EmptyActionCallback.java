/*
 * Gives the six ActionCallback hooks shown here empty bodies, so subclasses override only the
 * outcomes they need and the rest do nothing.
 */
package com.bravorio.fsds.account;

/**
 * 空操作的回调
 */
public abstract class EmptyActionCallback extends ActionCallback {
    @Override
    public void onSuccess() {

    }

    @Override
    public void onError() {

    }

    @Override
    public void onDismiss() {

    }

    @Override
    public void onFirstResult(boolean success, boolean alreadyVip) {

    }

    @Override
    public void onSecondResult(boolean success, boolean alreadyVip) {

    }

    @Override
    public void onThirdResult(boolean success, boolean alreadyVip) {

    }
}
