package com.bravorio.fsds.core;

/** Told when the user's login or VIP state changed (login, logout, payment). */
public interface OnUserStateChangedListener {
    void onUserStateChanged();
}
