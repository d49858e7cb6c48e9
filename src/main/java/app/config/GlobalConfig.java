/*
 * Holds app-wide static state and helpers: the Application and its context, readiness flags, a
 * display style kept in the global_config preferences, the new-user timestamp, and checks for
 * storage and phone-state permissions. The preferences handle is created lazily by whichever
 * display-style call runs first and then shared. setApplication needs to run before code that
 * relies on getApplication, such as checkExternalStorage called with a null context.
 */
package app.config;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.galtenor.kxqp.util.DisplayStyleUtil;
import com.bravorio.fsds.util.log.LogUtil;

/**
 * 全局配置类
 */
public class GlobalConfig {
    public static SharedPreferences globalPrefs;
    public static boolean enabled;
    public static boolean ready;
    //default style
    public static int defaultStyle = 103;
    public static Application application;
    public static Context appContext;

    public static Application getApplication() {
        return application;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static String getDefKey(int style) {
        String defKey = "DEF_I3";
        return defKey;
    }

    public static String getDefKeyForStyle(Context activity) {
        return getDefKey(defaultStyle);
    }

    /** The AB group key, the same as getDefKeyForStyle. */
    public static String getAbGroup(Context context) {
        return getDefKeyForStyle(context);
    }

    public static int getDefaultStyle(Context context) {
        return defaultStyle;
    }

    public static int getDisplayStyle(Context context) {
        // The handle is opened on first use and reused afterwards; getDisplayStyle and
        // setDisplayStyle each create it if it is absent.
        if (globalPrefs == null) {
            globalPrefs = context.getSharedPreferences("global_config", Context.MODE_PRIVATE);
        }
        int style = globalPrefs.getInt("defDisplayStyle2", -1);
        // -1 marks an unset value, which reads as 7. For example, a fresh install returns 7 and so
        // counts as the default style in isDisplayStyleDefault.
        return style == -1 ? 7 : style;
    }

    public static void setDisplayStyle(Context context, int style) {
        if (globalPrefs == null) {
            globalPrefs = context.getSharedPreferences("global_config", Context.MODE_PRIVATE);
        }
        // apply() writes to disk asynchronously, and DisplayStyleUtil is told about the new style
        // right away without waiting for the write.
        globalPrefs.edit().putInt("defDisplayStyle2", style).apply();
        DisplayStyleUtil.onStyleChanged(style);
    }

    public static void setAppContext(Context context) {
        appContext = context;
    }

    public static void setApplication(Application app) {
        application = app;
    }

    public static boolean isReady() {
        return ready;
    }

    public static void setReady(boolean enable) {
        ready = enable;
    }

    public static boolean isDisplayStyleDefault(Context context) {
        return getDisplayStyle(context) == 7;
    }

    public static int getDisplayType(Context context) {
        return 1;
    }

    public static boolean isFeatureEnabled(Context context) {
        return false;
    }

    public static boolean isAllowed(Context context) {
        return true;
    }

    public static int getReserved(Context context) {
        return 0;
    }

    public static int getStyleIndex(Context context) {
        // Gives 4 when the display style is 7 (including unset) and 3 otherwise.
        return 2 + (isDisplayStyleDefault(context) ? 1 : 0) + 1;
    }

    public static long getNewUserTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("hello", Context.MODE_PRIVATE);
        SharedPreferences prefs2 = context.getSharedPreferences("main_process", Context.MODE_PRIVATE);
        long val = prefs.getLong("new_usr_time", 0L);
        long val2 = prefs2.getLong("new_usr_time", 0L);
        LogUtil.log("GlobalConfig", "getNewUserTime: new_usr_time = " + val + " , " + val2);
        // Both preference files are read and the larger timestamp wins; for example, 0 and 1500
        // gives 1500, and with neither set the result is 0.
        if (val2 > val) {
            return val2;
        }
        return val;
    }

    public static boolean hasExternalStorage(Context context) {
        // fix is true here, so the media-location permission is never checked on this path.
        return checkExternalStorage(context, true);
    }


    public static boolean checkExternalStorage(Context context, boolean fix) {
        if (context == null) {
            context = getApplication();
        }
        try {
            // Below Android M, or for an app targeting below M, runtime permissions don't apply
            // and only the mount state is checked. A context that is still null after the fallback
            // also takes that path.
            if (!(context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                    || context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M)) {
                // On Android R and later, when the app also targets R, all-files access alone is
                // enough and returns true before the write permission is checked.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                        && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.R) {
                    boolean externalStorageManager = Environment.isExternalStorageManager();
                    Log.d("GlobalConfig", "hasExternalStorage: externalStorageManager = " + externalStorageManager);
                    if (externalStorageManager) {
                        return true;
                    }
                }
                // If WRITE_EXTERNAL_STORAGE is not granted, the result is false regardless of the
                // mount state.
                boolean notHasSdPermission = context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
                LogUtil.log("GlobalConfig", "hasExternalStorage: notHasSdPermission = " + notHasSdPermission);
                if (!notHasSdPermission) {
                    boolean accessMediaLocation = true;
                    // 仅在 fix 为 false 时检查媒体位置权限
                    if (!fix) {
                        // ACCESS_MEDIA_LOCATION exists only from Android Q, so on older versions
                        // accessMediaLocation stays true.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                                && context.checkSelfPermission(Manifest.permission.ACCESS_MEDIA_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            accessMediaLocation = false;
                        }
                    }
                    LogUtil.log("GlobalConfig", "hasExternalStorage: accessMediaLocation=" + accessMediaLocation);
                    return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && accessMediaLocation;
                }
                return false;
            }
            String state = Environment.getExternalStorageState();
            return state != null && state.equals(Environment.MEDIA_MOUNTED);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean hasPhoneStatePermission(Context context) {
        // Before M, dangerous permissions are granted at install time, so this returns true
        // without checking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    public static void prepare(Context context) {

    }
}
