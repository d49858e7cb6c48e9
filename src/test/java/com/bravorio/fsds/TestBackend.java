package com.bravorio.fsds;

import stubs.backend.BackendServer;

/**
 * Starts the backend replacement (stubs/server) once per test JVM on a free port of 127.0.0.1 and
 * points the app's CommonData at it, before any app class reads the setting.
 */
public final class TestBackend {

    private static BackendServer server;

    private TestBackend() {
    }

    public static synchronized BackendServer start() {
        if (server == null) {
            server = BackendServer.start(0);
            System.setProperty("backend.host", "127.0.0.1");
            System.setProperty("backend.port", String.valueOf(server.port()));
        }
        return server;
    }
}
