package com.galtenor.kxqp.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread helper: a handler on the main looper for UI work, a shared pool for background work and
 * one serial worker for tasks that must run one after another.
 */
public final class ThreadUtil {

    private static final String TAG = "ThreadUtil";

    private static volatile Handler mainHandler;

    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool(new NamedFactory("bg"));

    private static final ExecutorService SERIAL = Executors.newSingleThreadExecutor(new NamedFactory("serial"));

    private ThreadUtil() {
    }

    public static Handler getMainHandler() {
        if (mainHandler == null) {
            synchronized (ThreadUtil.class) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return mainHandler;
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    // ---------------- main thread ----------------

    /** Posts the task to the main thread; it always runs later, never inside the caller. */
    public static void post(Runnable runnable) {
        getMainHandler().post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        getMainHandler().postDelayed(runnable, delayMillis);
    }

    public static void postToMain(Runnable runnable) {
        post(runnable);
    }

    public static void postUITask(Runnable runnable) {
        post(runnable);
    }

    /** Runs the task at once when already on the main thread, else posts it there. */
    public static void runOnMainThread(Runnable runnable) {
        if (isMainThread()) {
            runnable.run();
        } else {
            post(runnable);
        }
    }

    public static void runOnMain(Runnable runnable) {
        runOnMainThread(runnable);
    }

    public static void runOnUiThread(Runnable runnable) {
        runOnMainThread(runnable);
    }

    public static void runOnUi(Runnable runnable) {
        runOnMainThread(runnable);
    }

    public static void runOnUiThreadDelayed(Runnable runnable, long delayMillis) {
        postDelayed(runnable, delayMillis);
    }

    public static void runOnDelayed(Runnable runnable, long delayMillis) {
        postDelayed(runnable, delayMillis);
    }

    public static void runDelayed1(Runnable runnable, long delayMillis) {
        postDelayed(runnable, delayMillis);
    }

    /** Runs the task on the main thread after the current message has finished. */
    public static void runDelayed(Runnable runnable) {
        post(runnable);
    }

    public static void runLater(Runnable runnable) {
        post(runnable);
    }

    // ---------------- background ----------------

    public static void execute(Runnable runnable) {
        BACKGROUND.execute(wrap(runnable));
    }

    public static void runInBackground(Runnable runnable) {
        execute(runnable);
    }

    public static void runOnBackground(Runnable runnable) {
        execute(runnable);
    }

    public static void runAsync(Runnable runnable) {
        execute(runnable);
    }

    public static void runOnSubThread(Runnable runnable) {
        execute(runnable);
    }

    public static void runOnThread(Runnable runnable) {
        execute(runnable);
    }

    public static void runOnWorker(Runnable runnable) {
        execute(runnable);
    }

    public static void runOnWorkerThread(Runnable runnable) {
        execute(runnable);
    }

    public static void runOnIo(Runnable runnable) {
        execute(runnable);
    }

    public static void runOnIoThread(Runnable runnable) {
        execute(runnable);
    }

    /** Tasks given here run one at a time, in the order they were given. */
    public static void runOnSerialThread(Runnable runnable) {
        SERIAL.execute(wrap(runnable));
    }

    public static void runOnQueue(Runnable runnable) {
        runOnSerialThread(runnable);
    }

    private static Runnable wrap(Runnable runnable) {
        return () -> {
            try {
                runnable.run();
            } catch (Throwable e) {
                android.util.Log.e(TAG, "background task failed", e);
            }
        };
    }

    private static final class NamedFactory implements ThreadFactory {
        private final String prefix;
        private final AtomicInteger count = new AtomicInteger();

        NamedFactory(String prefix) {
            this.prefix = prefix;
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ThreadUtil-" + prefix + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    }
}
