package com.bravorio.fsds;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.BeforeClass;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.backend.BackendServer;

/**
 * What each test starts from: the backend replacement running on 127.0.0.1 (once per JVM) and a
 * fresh app process (TestBackend.freshProcess) before each test.
 */
public abstract class AppTestCase {

    protected static BackendServer server;

    @BeforeClass
    public static void startBackend() {
        server = TestBackend.start();
    }

    @Before
    public void startFreshProcess() {
        TestBackend.freshProcess();
    }

    /** Runs the main looper until the condition holds; the app's worker threads run meanwhile. */
    public static void waitFor(BooleanSupplier condition, String what) {
        waitFor(condition, what, 10000, 100, 0);
    }

    /**
     * The same with its own timeout, the clock's step and a real-time pause per step (all in ms):
     * with a pause as long as the step, the clock moves no faster than real time.
     */
    public static void waitFor(BooleanSupplier condition, String what, long timeout, long step, long pause) {
        long end = System.currentTimeMillis() + timeout;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            if (pause > 0) {
                try {
                    Thread.sleep(pause);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            } else {
                Thread.yield();
            }
        }
    }
}
