package channel;

import android.content.Context;
import android.util.Log;

import java.io.File;

/**
 * Removes the downloaded package of an app (files/packages/downloadDir/&lt;package&gt;/) once it
 * was added to a space.
 */
public class DownloadCleaner {
    private static final String TAG = "DownloadCleaner";

    public static void clean(Context context, String pkg) {
        if (context == null || pkg == null || pkg.isEmpty()) {
            return;
        }
        File dir = new File(context.getFilesDir(), "packages/downloadDir" + File.separator + pkg);
        delete(dir);
        Log.d(TAG, "clean: " + dir);
    }

    private static void delete(File file) {
        if (!file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        if (!file.delete()) {
            Log.w(TAG, "delete failed: " + file);
        }
    }
}
