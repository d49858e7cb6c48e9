package com.bravorio.fsds.ads.banner;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.galtenor.kxqp.util.ThreadUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Copies the app's private data (preferences, databases, files) to a dated folder in the app's
 * external files directory, where it can be read for support, and tells the user where it went.
 * Caches, compiled code and native libraries are left out.
 */
public class AppDataDumper {
    private static final String TAG = "AppDataDumper";
    private static final String[] SKIPPED = {"cache", "code_cache", "lib", "app_webview"};

    private final Activity activity;
    private final Context context;

    public AppDataDumper(Activity activity, Context context) {
        this.activity = activity;
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Copies in the background; the target folder is shown in a toast when done. */
    public void dump() {
        ThreadUtil.execute(() -> {
            File target = dumpNow();
            new Handler(Looper.getMainLooper()).post(() -> {
                if (!activity.isFinishing()) {
                    Toast.makeText(activity, target != null ? target.getAbsolutePath() : "-", Toast.LENGTH_LONG).show();
                }
            });
        });
    }

    /** The folder the data was copied to, or null when there is no external files directory. */
    public File dumpNow() {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            return null;
        }
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File target = new File(base, "app_data_dump/" + stamp);
        File dataDir = new File(context.getApplicationInfo().dataDir);
        File[] children = dataDir.listFiles();
        if (children == null) {
            return target;
        }
        for (File child : children) {
            if (!isSkipped(child.getName())) {
                copy(child, new File(target, child.getName()));
            }
        }
        return target;
    }

    private static boolean isSkipped(String name) {
        for (String skipped : SKIPPED) {
            if (skipped.equals(name)) {
                return true;
            }
        }
        return false;
    }

    private static void copy(File from, File to) {
        if (from.isDirectory()) {
            File[] children = from.listFiles();
            if (children == null) {
                return;
            }
            for (File child : children) {
                copy(child, new File(to, child.getName()));
            }
            return;
        }
        File parent = to.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            Log.d(TAG, "cannot create " + parent);
            return;
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            Log.d(TAG, "copy " + from + ": " + e.getMessage());
        }
    }
}
