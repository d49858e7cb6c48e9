package service;

import android.app.Activity;
import android.content.Intent;

/**
 * The gesture password (app lock of the whole app) as a service found through
 * registry.ServiceRegistry under "gesture_password_service".
 */
public interface GesturePasswordService {
    /**
     * Shows the gesture password page over the given activity when a gesture password is set and
     * has to be entered now.
     *
     * @param intent     the intent that started the activity, handed on to the page
     * @param fromLaunch true when asked from the app start
     * @param scene      where the check comes from (1 = launcher)
     * @return true when the page was shown and the caller must not go on
     */
    boolean showIfNeeded(Activity activity, Intent intent, boolean fromLaunch, int scene);
}
