package com.bravorio.fsds.account;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;

/**
 * Ends a download started by {@link ApkInstaller#startDownload}: a finished download is handed to
 * the installer; a click on the download notification opens the system download list.
 */
public class DownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent == null ? null : intent.getAction();
        if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action)) {
            Intent view = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
            view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(view);
            return;
        }
        if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            return;
        }
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        long expected = context.getSharedPreferences(ApkInstaller.PREFS, Context.MODE_PRIVATE)
                .getLong(ApkInstaller.KEY_DOWNLOAD_ID, -2);
        if (id != expected) {
            return;
        }
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (dm == null) {
            return;
        }
        try (Cursor cursor = dm.query(new DownloadManager.Query().setFilterById(id))) {
            if (cursor != null && cursor.moveToFirst()) {
                int status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                String local = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI));
                if (status == DownloadManager.STATUS_SUCCESSFUL && local != null) {
                    String path = Uri.parse(local).getPath();
                    if (path != null) {
                        ApkInstaller.install(context, new File(path));
                    }
                }
            }
        }
    }
}
