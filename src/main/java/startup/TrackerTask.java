package startup;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bravorio.fsds.account.ForegroundManager;

/**
 * Tracks the app's activities once the user agreed to the privacy terms: the resumed activity is
 * kept in ForegroundManager, and the number of started activities tells whether the app is in the
 * foreground. start() registers the tracking once per process.
 */
public class TrackerTask implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "TrackerTask";
    private static boolean registered;
    private static int startedCount;

    private final Application application;

    /**
     * @param startedActivities number of activities already started when tracking begins
     */
    public TrackerTask(Application application, int startedActivities) {
        this.application = application;
        synchronized (TrackerTask.class) {
            if (!registered) {
                startedCount = Math.max(0, startedActivities);
            }
        }
    }

    public void start() {
        synchronized (TrackerTask.class) {
            if (registered || application == null) {
                return;
            }
            registered = true;
        }
        application.registerActivityLifecycleCallbacks(this);
        Log.d(TAG, "start: tracking activities");
    }

    /** True while at least one activity of the app is started. */
    public static synchronized boolean isAppForeground() {
        return startedCount > 0;
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        synchronized (TrackerTask.class) {
            startedCount++;
        }
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        ForegroundManager.getInstance().setCurrentActivity(activity);
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        synchronized (TrackerTask.class) {
            startedCount = Math.max(0, startedCount - 1);
        }
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        ForegroundManager.getInstance().clearCurrentActivity(activity);
    }
}
