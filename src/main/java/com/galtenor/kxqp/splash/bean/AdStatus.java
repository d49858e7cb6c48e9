package com.galtenor.kxqp.splash.bean;

/**
 * Load state of one ad unit in a parallel round: WAITING until a load thread takes it, STARTED
 * while the SDK request runs, then LOAD_SUCCESS, NO_AD or OUTTIME.
 */
public enum AdStatus {
    WAITING,
    STARTED,
    LOAD_SUCCESS,
    NO_AD,
    OUTTIME
}
