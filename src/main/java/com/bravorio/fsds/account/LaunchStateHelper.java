package com.bravorio.fsds.account;

/** Whether an add-then-start of a clone is under way (set when the add page starts one). */
public final class LaunchStateHelper {
    private static volatile boolean launching;

    private LaunchStateHelper() {
    }

    public static void reset() {
        launching = false;
    }

    public static void setLaunching(boolean value) {
        launching = value;
    }

    public static boolean isLaunching() {
        return launching;
    }
}
