package com.bravorio.fsds.core;

import com.bravorio.fsds.account.ActionCallback;

/**
 * Result of the check of the free VIP trial: told when a trial ended (its type: "free", "freeOne",
 * "adVip", "multi", "ad", "appLock") and when the VIP state changed on the server.
 */
public abstract class VipFreeTimeListener extends ActionCallback {

    public abstract void onVipFreeTimeOut(String entrance);

    public abstract void onVipStateChanged();

    @Override
    public void onSuccess() {
    }

    @Override
    public void onError() {
    }

    @Override
    public void onSuccessWithStatusChange() {
        onVipStateChanged();
    }

    @Override
    public void onFreeTimeOut(String type) {
        onVipFreeTimeOut(type);
    }
}
