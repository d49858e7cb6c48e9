package crash;

import android.content.Context;
import android.util.Log;

import com.bravorio.fsds.account.CrashReportUtils;
import com.galtenor.kxqp.util.ProcessUtil;

/**
 * Handler of uncaught exceptions: the crash is reported (CrashReportUtils writes the log and
 * uploads it to the crash log endpoint), then the handler that was installed before gets the
 * exception, so the process still ends as it would have.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "ExceptionHandler";

    private final Context context;
    private Thread.UncaughtExceptionHandler previous;

    public ExceptionHandler(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The handler that gets the exception after the report. */
    public void setPrevious(Thread.UncaughtExceptionHandler previous) {
        if (previous != this) {
            this.previous = previous;
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, "uncaughtException in " + thread.getName(), ex);
        try {
            String process = ProcessUtil.getProcessName();
            CrashReportUtils.handleCrashEvent(context, ex, process == null ? "" : process, null, null, "");
        } catch (Throwable t) {
            Log.e(TAG, "report failed: " + t);
        }
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }
}
