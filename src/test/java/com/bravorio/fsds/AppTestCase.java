package com.bravorio.fsds;

import org.junit.Before;
import org.junit.BeforeClass;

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
}
