package helper;

import android.app.Application;
import android.util.Log;

import app.config.GlobalConfig;

/**
 * Makes the Application known to the helpers that read it from GlobalConfig (the user-id set-up
 * asks for this through its initApplication callback).
 */
public final class ApplicationHelper {
    private static final String TAG = "ApplicationHelper";

    private ApplicationHelper() {
    }

    public static void init(Application application) {
        if (application == null) {
            return;
        }
        GlobalConfig.setApplication(application);
        GlobalConfig.setAppContext(application);
        Log.d(TAG, "init: " + application.getPackageName());
    }
}
