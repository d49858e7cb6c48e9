package callback;

import android.content.Context;

/**
 * Answers the BI reporter needs from the UI layer (set with BiReport.setUiCallBack).
 */
public interface LoginChecker {

    /** The user type recorded for an ad slot key "type_position", or null. */
    String getUserTypePos(String key);

    /** Whether the app's main screen is in the foreground. */
    boolean isMainForeground();

    /** Whether the device is on a real Wi-Fi network. */
    boolean isWlsTrue(Context context);
}
