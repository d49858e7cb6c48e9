/*
 * MessageQueue idle handler for the fragment; the boolean returned by the native queueIdle tells
 * the queue whether to keep it registered.
 */
package com.bravorio.fsds.ui;

import android.os.MessageQueue;

/**
 * 队列空闲监听器
 */
public class QueueIdleListener implements MessageQueue.IdleHandler {
    private final MainFragment fragment;
    public QueueIdleListener(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public native boolean queueIdle();
}
