package anr;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes ANR reports to files under the app's files folder ("anr/") and uploads them, one POST per
 * file, to the upload URL it was given; a file is deleted once the server took it (HTTP 2xx).
 * Without an upload URL the files wait for a later check.
 */
public class ANRUploader {
    private static final String TAG = "ANRHandler";
    private static final int MAX_FILES = 20;
    private static ANRUploader instance;

    private final File dir;
    private volatile String uploadUrl;

    private ANRUploader(Context context) {
        dir = new File(context.getFilesDir(), "anr");
    }

    public static synchronized ANRUploader getInstance(Context context) {
        if (instance == null) {
            instance = new ANRUploader(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public void setUploadUrl(String url) {
        uploadUrl = url;
    }

    /** The report text: time, device, app process and the blocked main thread's stack. */
    public String createReport(ANRError error) {
        StringWriter text = new StringWriter();
        PrintWriter out = new PrintWriter(text);
        out.println("time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        out.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
                + " (" + Build.VERSION.SDK_INT + ")");
        out.println("process: " + android.os.Process.myPid());
        error.printStackTrace(out);
        out.flush();
        return text.toString();
    }

    /** Saves the report and uploads everything that is waiting. */
    public void handleReport(String report) {
        if (TextUtils.isEmpty(report)) {
            return;
        }
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e(TAG, "handleReport: can't create " + dir);
            return;
        }
        File file = new File(dir, "anr_" + System.currentTimeMillis() + ".txt");
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(report.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e(TAG, "handleReport: " + e.getMessage());
            return;
        }
        trimOldFiles();
        checkFiles();
    }

    /** Uploads the waiting report files (needs an upload URL). */
    public synchronized void checkFiles() {
        File[] files = dir.listFiles((d, name) -> name.startsWith("anr_") && name.endsWith(".txt"));
        if (files == null || files.length == 0) {
            return;
        }
        String url = uploadUrl;
        if (TextUtils.isEmpty(url)) {
            Log.d(TAG, "checkFiles: " + files.length + " waiting, no upload url");
            return;
        }
        for (File file : files) {
            if (upload(url, file) && !file.delete()) {
                Log.e(TAG, "checkFiles: can't delete " + file);
            }
        }
    }

    private boolean upload(String url, File file) {
        HttpURLConnection connection = null;
        try {
            byte[] body = Files.readAllBytes(file.toPath());
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            connection.setRequestProperty("X-File-Name", file.getName());
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int code = connection.getResponseCode();
            Log.d(TAG, "upload " + file.getName() + ": " + code);
            return code >= 200 && code < 300;
        } catch (IOException e) {
            Log.e(TAG, "upload " + file.getName() + ": " + e.getMessage());
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Keeps the newest MAX_FILES reports. */
    private void trimOldFiles() {
        File[] files = dir.listFiles((d, name) -> name.startsWith("anr_"));
        if (files == null || files.length <= MAX_FILES) {
            return;
        }
        java.util.Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        for (int i = 0; i < files.length - MAX_FILES; i++) {
            files[i].delete();
        }
    }
}
