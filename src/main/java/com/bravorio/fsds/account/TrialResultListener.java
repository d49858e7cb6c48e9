package com.bravorio.fsds.account;

/**
 * Outcome of a free-trial request as one code: 1 trial granted, 2 not granted, 3 request failed.
 */
public interface TrialResultListener {
    int GRANTED = 1;
    int NOT_GRANTED = 2;
    int FAILED = 3;

    void onResult(int code);
}
