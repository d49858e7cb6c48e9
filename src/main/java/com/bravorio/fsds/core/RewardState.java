package com.bravorio.fsds.core;

/** Whether a reward ad (watched to unlock an add or a start) is on screen. */
public class RewardState {
    private static volatile boolean showing;

    public static boolean isShowing() {
        return showing;
    }

    public static void setShowing(boolean value) {
        showing = value;
    }
}
