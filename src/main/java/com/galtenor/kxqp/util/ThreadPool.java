package com.galtenor.kxqp.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Worker threads owned by one screen: a shared pool, a serial queue and main-thread posting.
 * shutdown() stops the workers and cancel() drops main-thread tasks not yet run; both are
 * recreated on the next use.
 */
public final class ThreadPool {

    private static final String TAG = "ThreadPool";

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static ExecutorService pool;

    private static ExecutorService serial;

    private ThreadPool() {
    }

    private static synchronized ExecutorService pool() {
        if (pool == null || pool.isShutdown()) {
            pool = Executors.newCachedThreadPool(r -> daemon(r, "ThreadPool-worker"));
        }
        return pool;
    }

    private static synchronized ExecutorService serial() {
        if (serial == null || serial.isShutdown()) {
            serial = Executors.newSingleThreadExecutor(r -> daemon(r, "ThreadPool-serial"));
        }
        return serial;
    }

    private static Thread daemon(Runnable r, String name) {
        Thread thread = new Thread(r, name);
        thread.setDaemon(true);
        return thread;
    }

    public static void execute(Runnable runnable) {
        pool().execute(runnable);
    }

    public static void runInBackground(Runnable runnable) {
        execute(runnable);
    }

    /** Runs tasks one at a time in the order given. */
    public static void executeSerial(Runnable runnable) {
        serial().execute(runnable);
    }

    public static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }

    /** Stops the workers; running tasks are interrupted and queued ones dropped. */
    public static synchronized void shutdown() {
        if (pool != null) {
            pool.shutdownNow();
        }
        if (serial != null) {
            serial.shutdownNow();
        }
    }

    /** Drops the main-thread tasks posted through runOnMain that have not run yet. */
    public static void cancel(String owner) {
        Log.d(TAG, "cancel: " + owner);
        MAIN.removeCallbacksAndMessages(null);
    }
}
