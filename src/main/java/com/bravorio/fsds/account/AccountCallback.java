package com.bravorio.fsds.account;

/**
 * Told the outcome of an account step (login state, VIP check) that GameUtil runs for a caller.
 */
public interface AccountCallback {
    void onSuccess();

    void onFailure(String reason);
}
