package orientation;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * Android 8.0 throws "Only fullscreen opaque activities can request orientation" when a
 * translucent or floating activity has a fixed orientation. These helpers tell such an activity
 * apart and clear its requested orientation before onCreate goes on.
 */
public class OrientationFixer {
    private static final String TAG = "OrientationFixer";

    /**
     * True when the activity's theme makes it translucent or floating.
     */
    public static boolean shouldFixOrientation(Activity activity) {
        TypedArray a = null;
        try {
            a = activity.obtainStyledAttributes(new int[]{
                    android.R.attr.windowIsTranslucent, android.R.attr.windowIsFloating});
            return a.getBoolean(0, false) || a.getBoolean(1, false);
        } catch (Exception e) {
            Log.d(TAG, "shouldFixOrientation: " + e);
            return false;
        } finally {
            if (a != null) {
                a.recycle();
            }
        }
    }

    /**
     * Sets the activity's requested orientation to unspecified; true when that worked.
     */
    public static boolean fixOrientation(Activity activity) {
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo info = (ActivityInfo) field.get(activity);
            if (info == null) {
                return false;
            }
            info.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            return true;
        } catch (Exception | LinkageError e) {
            Log.d(TAG, "fixOrientation: " + e);
            return false;
        }
    }
}
