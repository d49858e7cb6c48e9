/*
 * Runnable that keeps a MainActivity for its native run method.
 */
package com.bravorio.fsds.ui;

public class ActivityRunnable implements Runnable {

    public final MainActivity activity;

    public ActivityRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public native void run();

}
