package permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

/**
 * Whether the app holds a permission.
 */
public class PermissionUtil {
    /** Name used for "may post notifications" on every Android version. */
    public static final String NOTIFICATION = "android.permission.NOTIFICATION_SERVICE";

    /**
     * True when the app holds the permission. For {@link #NOTIFICATION} and POST_NOTIFICATIONS
     * this is whether its notifications are switched on.
     */
    public static boolean hasPermission(Context context, String permission) {
        if (context == null || permission == null) {
            return false;
        }
        if (NOTIFICATION.equals(permission) || Manifest.permission.POST_NOTIFICATIONS.equals(permission)) {
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        }
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
