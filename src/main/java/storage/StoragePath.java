package storage;

import android.os.Environment;

import java.io.File;

/** The app's folder on shared storage (Android/data/&lt;package&gt;/files/), ending with a separator. */
public class StoragePath {

    public static String getBaseDir(String packageName) {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Android"
                + File.separator + "data" + File.separator + packageName + File.separator + "files" + File.separator;
    }
}
