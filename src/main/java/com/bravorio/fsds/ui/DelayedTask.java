/*
 * Runnable that keeps a fragment, an offset and a position for its native run method; note that
 * the constructor takes offset before position.
 */
package com.bravorio.fsds.ui;

/**
 * 延迟执行的任务
 */
public class DelayedTask implements Runnable {
    private final MainFragment fragment;
    private final int position;
    private final int offset;
    public DelayedTask(MainFragment fragment, int offset, int position) {
        this.fragment = fragment;
        this.offset = offset;
        this.position = position;
    }

    @Override
    public native void run();
}
