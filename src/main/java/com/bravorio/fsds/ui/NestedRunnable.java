/*
 * Runnable that keeps another Runnable for its native run method.
 */
package com.bravorio.fsds.ui;

public class NestedRunnable implements Runnable {
    public final Runnable outer;

    public NestedRunnable(Runnable a) {
        outer = a;
    }

    @Override
    public native void run();
}
