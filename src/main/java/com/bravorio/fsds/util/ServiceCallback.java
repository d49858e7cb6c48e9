/*
 * ApiClient callback holding a VMFU set once at construction; its success and failure handlers are
 * both native methods.
 */
package com.bravorio.fsds.util;

import com.bravorio.fsds.account.ApiClient;

public class ServiceCallback implements ApiClient.Callback{
    public final VMFU vipManager;

    public ServiceCallback(VMFU vipManager) {
        this.vipManager = vipManager;
    }

    @Override
    public native void onFailed(String errorMsg);

    @Override
    public native void onSuccess(String result);

}
