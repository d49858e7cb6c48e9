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
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.yield();
        }
    }
}
