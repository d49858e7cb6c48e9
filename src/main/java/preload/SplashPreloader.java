package preload;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.galtenor.kxqp.util.ThreadUtil;

import org.json.JSONArray;

import java.util.List;

/**
 * Work done before a splash request, once the user agreed to the privacy terms: the list of apps
 * the user installed (not system apps) is read in the background and kept for the ad reports,
 * which send it with the statuses the server asks for.
 */
public class SplashPreloader {
    private static final String TAG = "SplashPreloader";
    private static volatile JSONArray packages;

    public static void preload(Context context) {
        Context app = context.getApplicationContext();
        ThreadUtil.runOnSubThread(() -> {
            try {
                List<ApplicationInfo> apps = app.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
                JSONArray list = new JSONArray();
                for (ApplicationInfo info : apps) {
                    if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && !app.getPackageName().equals(info.packageName)) {
                        list.put(info.packageName);
                    }
                }
                packages = list;
                Log.d(TAG, "preload: " + list.length() + " packages");
            } catch (Exception e) {
                Log.e(TAG, "preload: " + e.getMessage());
            }
        });
    }

    /** The list read by the last preload, or null before any. */
    public static JSONArray getPackages(Context context) {
        return packages;
    }
}
