package com.bravorio.version;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.bravorio.fsds.account.ApkInstaller;
import com.galtenor.kxqp.info.DualaidApkInfoUser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Map;

import download.DownloadManager;

/**
 * Fetches the update files the server offers.
 * <ul>
 * <li>"&lt;package&gt;.action.download": downloads urlpath to filepath/filename, checks its md5 and
 * records the finished file with its type and version. Progress and the end are broadcast as
 * "&lt;package&gt;.download.progress" / ".download.finished" with "urlpath", "filename" and
 * "progress".</li>
 * <li>"&lt;package&gt;.action.downloadcomp": handles the finished downloads: a new main package
 * newer than the running version is handed to the installer. The time of the check is kept as
 * "querydl_qtime" in "playTime".</li>
 * </ul>
 */
public class DownloadService extends Service {
    private static final String TAG = "DownloadService";
    private static final String PREFS = "download_service";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        if (TextUtils.equals(action, getPackageName() + ".action.download")) {
            download(intent);
        } else if (TextUtils.equals(action, getPackageName() + ".action.downloadcomp")) {
            handleFinished();
        }
        return START_NOT_STICKY;
    }

    private SharedPreferences prefs() {
        return getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private void download(Intent intent) {
        final String url = intent.getStringExtra("urlpath");
        final String dir = intent.getStringExtra("filepath");
        final String name = intent.getStringExtra("filename");
        final String md5 = intent.getStringExtra("md5");
        final String type = intent.getStringExtra("type");
        final String version = intent.getStringExtra("version");
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(dir) || TextUtils.isEmpty(name)) {
            return;
        }
        final File out = new File(dir, name);
        out.getParentFile().mkdirs();
        final Context context = getApplicationContext();
        DownloadManager.downloadFile(context, url, out, new DownloadManager.DownloadCallback() {
            @Override
            public void onStart() {
                broadcast(".download.progress", url, name, 0);
            }

            @Override
            public void onProgress(int percent) {
                broadcast(".download.progress", url, name, percent);
            }

            @Override
            public void onSuccess(String path) {
                if (!TextUtils.isEmpty(md5) && !md5.equalsIgnoreCase(fileMd5(new File(path)))) {
                    Log.w(TAG, "onSuccess: md5 mismatch, dropping " + path);
                    new File(path).delete();
                    return;
                }
                prefs().edit().putString(path, (type == null ? "" : type) + "|" + (version == null ? "" : version)).apply();
                broadcast(".download.progress", url, name, 100);
                broadcast(".download.finished", url, name, 100);
            }

            @Override
            public void onFailed(String errorMessage) {
                Log.w(TAG, "onFailed: " + url + ": " + errorMessage);
            }
        });
    }

    private void broadcast(String suffix, String url, String name, int progress) {
        Intent intent = new Intent(getPackageName() + suffix);
        intent.setPackage(getPackageName());
        intent.putExtra("urlpath", url);
        intent.putExtra("filename", name);
        intent.putExtra("progress", progress);
        sendBroadcast(intent);
    }

    private void handleFinished() {
        getSharedPreferences("playTime", Context.MODE_PRIVATE).edit().putLong("querydl_qtime", System.currentTimeMillis()).apply();
        int current = DualaidApkInfoUser.getApkVersion(this);
        for (Map.Entry<String, ?> entry : prefs().getAll().entrySet()) {
            File file = new File(entry.getKey());
            String[] parts = String.valueOf(entry.getValue()).split("\\|", -1);
            if (!file.isFile()) {
                prefs().edit().remove(entry.getKey()).apply();
                continue;
            }
            if (parts.length == 2 && "main".equals(parts[0])) {
                int version;
                try {
                    version = Integer.parseInt(parts[1]);
                } catch (NumberFormatException e) {
                    continue;
                }
                if (version > current) {
                    ApkInstaller.install(this, file);
                }
            }
        }
    }

    private static String fileMd5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                digest.update(buf, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
