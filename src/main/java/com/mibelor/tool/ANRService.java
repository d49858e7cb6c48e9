/*
 * Handles ANR intents one at a time on the IntentService worker thread. An optional upload URL
 * extra is applied to the ANRUploader singleton first. Then the action either turns a serialized
 * ANRError into a report and handles it, or has the uploader check its stored files.
 */
package com.mibelor.tool;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import anr.ANRError;
import anr.ANRUploader;

public class ANRService extends IntentService {
    public ANRService() {
        super("ANRService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("ANRHandler", String.format("ANRService/onCreate:thread(%s)", Thread.currentThread().getName()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("ANRHandler", String.format("ANRService/onDestroy:thread(%s)", Thread.currentThread().getName()));
    }

    @Override
    public void onHandleIntent(Intent intent) {
        if (intent == null) return;
        String action = intent.getAction();
        // Intents without an action are dropped before the upload URL extra is read, so that URL
        // is not applied either.
        if (TextUtils.isEmpty(action)) return;
        String upload;
        if (!TextUtils.isEmpty(upload = intent.getStringExtra("key_upload_url"))) {
            ANRUploader.getInstance(this).setUploadUrl(upload);
        }
        if ("action.anr.happened".equals(action)) {
            ANRError anr = (ANRError) intent.getSerializableExtra("anr_error");
            // A missing or null anr_error extra is ignored without creating a report.
            if (anr != null) {
                ANRUploader sketcher = ANRUploader.getInstance(this);
                sketcher.handleReport(sketcher.createReport(anr));
            }
        }else if ("action.anr.check.file".equals(action)) {
            ANRUploader sketcher = ANRUploader.getInstance(this);
            sketcher.checkFiles();
        }
    }
}
