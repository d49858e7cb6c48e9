package com.bravorio.fsds.account;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.bravorio.version.R;

import java.io.File;

/**
 * Installing apk files on the device: the update dialog, the download of a new version through the
 * system download manager (finished by {@link DownloadReceiver}), and the system installer.
 */
public class ApkInstaller {
    private static final String TAG = "ApkInstaller";
    static final String PREFS = "apk_installer";
    static final String KEY_DOWNLOAD_ID = "download_id";

    private ApkInstaller() {
    }

    /** Authority of the file provider that shares apk files with the installer. */
    static String authority(Context context) {
        return context.getPackageName() + ".fileprovider";
    }

    /** The update dialog: version name and notes from the bundle ("verName", "content"). */
    public static Dialog createUpdateDialog(Context context, Bundle bundle, DialogUtil.DialogCallback callback) {
        StringBuilder message = new StringBuilder();
        String verName = bundle == null ? null : bundle.getString("verName");
        String content = bundle == null ? null : bundle.getString("content");
        if (!TextUtils.isEmpty(verName)) {
            message.append(verName);
        }
        if (!TextUtils.isEmpty(content)) {
            if (message.length() > 0) {
                message.append('\n');
            }
            message.append(content);
        }
        return DialogUtil.createDialog(context, false, message.toString(), false,
                context.getString(android.R.string.cancel), context.getString(R.string.update_yes), callback,
                false, null);
    }

    /** Downloads the apk at url with the system download manager; the id is kept for the receiver. */
    public static long startDownload(Context context, String url) {
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (dm == null || TextUtils.isEmpty(url)) {
            return -1;
        }
        String name = Uri.parse(url).getLastPathSegment();
        if (TextUtils.isEmpty(name) || !name.endsWith(".apk")) {
            name = context.getPackageName() + ".apk";
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setMimeType("application/vnd.android.package-archive");
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, name);
        long id = dm.enqueue(request);
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putLong(KEY_DOWNLOAD_ID, id).apply();
        return id;
    }

    /** Opens the system installer for the apk file. */
    public static void install(Context context, File file) {
        if (file == null || !file.exists()) {
            Log.w(TAG, "install: no file " + file);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, authority(context), file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void installApk(Context context, File file) {
        install(context, file);
    }

    /**
     * pathOrUrl is an apk file or a download link. A file is installed at once; a link is
     * downloaded first and installed when the download ends. startNow is accepted for callers
     * that start the download immediately; either way it starts now.
     */
    public static void installApk(Context context, String pathOrUrl, boolean startNow) {
        if (TextUtils.isEmpty(pathOrUrl)) {
            return;
        }
        File file = new File(pathOrUrl);
        if (file.isFile()) {
            install(context, file);
        } else {
            startDownload(context, pathOrUrl);
        }
    }
}
