package com.bravorio.fsds.account;

import com.bravorio.version.AppInstaller;

/**
 * Decides whether a launch may go on now: while an app is being added to the virtual space the
 * engine is busy, and the caller is told to wait.
 */
public final class LaunchChecker {

    public interface Listener {
        /** Nothing is being added: the launch can go on. */
        void onContinue();

        /** An add is running: the launch has to wait. */
        void onLoading();
    }

    private LaunchChecker() {
    }

    public static void check(Listener listener) {
        if (listener == null) {
            return;
        }
        if (AppInstaller.isAdding) {
            listener.onLoading();
        } else {
            listener.onContinue();
        }
    }
}
