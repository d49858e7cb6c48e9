package anr;

import android.os.Looper;

/**
 * An "application not responding" event: the main thread did not answer in time. Its stack trace
 * is the main thread's stack at that moment.
 */
public class ANRError extends Error {
    private static final long serialVersionUID = 1L;

    /** How long the main thread was blocked, in milliseconds. */
    public final long duration;

    public ANRError(long duration) {
        super("Application Not Responding for at least " + duration + " ms");
        this.duration = duration;
        setStackTrace(Looper.getMainLooper().getThread().getStackTrace());
    }
}
