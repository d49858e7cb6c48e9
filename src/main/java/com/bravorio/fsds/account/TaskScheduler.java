package com.bravorio.fsds.account;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs small jobs of the main screen one after another on one background thread, so jobs
 * scheduled on every resume never run at the same time as each other.
 */
public final class TaskScheduler {
    private static final String TAG = "TaskScheduler";

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "main-task-scheduler");
        thread.setDaemon(true);
        return thread;
    });

    private TaskScheduler() {
    }

    public static void schedule(Runnable task) {
        if (task == null) {
            return;
        }
        EXECUTOR.execute(() -> {
            try {
                task.run();
            } catch (Throwable t) {
                Log.e(TAG, "schedule: task failed", t);
            }
        });
    }
}
