package report;

import android.os.SystemClock;

/**
 * Marks the moment the user tapped a clone, so the launch report can tell how long the start took.
 */
public final class ClickReporter {
    private static volatile long clickTime;

    private ClickReporter() {
    }

    /** Called on the tap, before the launch work starts. */
    public static void prepare() {
        clickTime = SystemClock.elapsedRealtime();
    }

    /** Milliseconds since the last tap; -1 when there was none. */
    public static long elapsedSinceClick() {
        long t = clickTime;
        return t == 0 ? -1 : SystemClock.elapsedRealtime() - t;
    }
}
