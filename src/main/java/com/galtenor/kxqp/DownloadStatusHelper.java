package com.galtenor.kxqp;

import android.content.Context;
import android.content.Intent;

/**
 * Records a new state of a download and tells the home page ("&lt;package&gt;.download.progress",
 * or ".download.finished" when done) so that the cell of the download is redrawn.
 */
public class DownloadStatusHelper {

    public static void update(Context context, int status, DownloadTask task) {
        if (task == null) {
            return;
        }
        task.downloadStatus = status;
        boolean finished = status == 1;
        Intent intent = new Intent(context.getPackageName() + (finished ? ".download.finished" : ".download.progress"));
        intent.setPackage(context.getPackageName());
        intent.putExtra("pkg", task.packageName);
        intent.putExtra("urlpath", task.url);
        intent.putExtra("progress", finished ? 100 : task.progress);
        context.sendBroadcast(intent);
    }
}
