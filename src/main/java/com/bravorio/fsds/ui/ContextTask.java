/*
 * Runnable that keeps a fragment and a Context for its run method, whose body is native and
 * reached through JNI.
 */
package com.bravorio.fsds.ui;

import android.content.Context;

/**
 * 上下文任务类
 */
public class ContextTask implements Runnable {
    private final MainFragment fragment;
    private final Context context;
    public ContextTask(MainFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public native void run();
}
