package com.bravorio.fsds.account;

/**
 * State of the main screen, set by the main activity as it goes through its life cycle, for code
 * that has to know whether the home screen is showing.
 */
public final class MainPageState {
    public static final int STATE_NONE = 0;
    public static final int STATE_RESUMED = 1;
    public static final int STATE_PAUSED = 2;

    private static volatile int state = STATE_NONE;

    private MainPageState() {
    }

    public static void setState(int newState) {
        state = newState;
    }

    public static int getState() {
        return state;
    }

    /** True while the main screen is in the foreground. */
    public static boolean isResumed() {
        return state == STATE_RESUMED;
    }
}
