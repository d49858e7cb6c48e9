package com.galtenor.kxqp.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Runs a shell command (sh -c) of the debug menu off the calling thread and hands its output
 * (standard and error output together, after the exit code, or the failure message) to the
 * callback on that worker thread.
 */
public final class ShellExecutor {

    public interface Callback {
        void onResult(String msg);
    }

    private ShellExecutor() {
    }

    public static void execute(final String command, final Callback callback) {
        new Thread(() -> {
            String result = run(command);
            if (callback != null) {
                callback.onResult(result);
            }
        }, "ShellExecutor").start();
    }

    private static String run(String command) {
        try {
            Process process = new ProcessBuilder("sh", "-c", command).redirectErrorStream(true).start();
            String out = read(process.getInputStream());
            int code = process.waitFor();
            return "exit " + code + (out.isEmpty() ? "" : "\n" + out);
        } catch (Exception e) {
            return "failed: " + e.getMessage();
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        StringBuilder sb = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(line);
            }
        }
        return sb.toString();
    }
}
