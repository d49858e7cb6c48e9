package com.bravorio.fsds.account;

/**
 * Outcome of a request whose result is stored rather than returned (VIP status, free trial).
 */
public interface ResultCallback {
    void onSuccess();

    void onError();
}
