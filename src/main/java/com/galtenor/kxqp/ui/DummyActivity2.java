/*
 * Transient activity that takes an APK path from its launch intent, hands it to DownloadManager,
 * and then closes without showing anything.
 */
package com.galtenor.kxqp.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.bravorio.version.DownloadManager;

public class DummyActivity2 extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("DummyActivity2", "onCreate: ");
        final Intent intent = getIntent();
        if (intent != null) {
            final int uid = intent.getIntExtra("uid", 0);
            final String pkgName = intent.getStringExtra("pkgName");
            final String apkPath = intent.getStringExtra("apkPath");
            final boolean ignoreLimit = getIntent().getBooleanExtra("ignoreLimit", false);
            Log.d("DummyActivity2", "onCreate: "+ uid + ", "+pkgName + ", "+apkPath+ ", "+  ignoreLimit);
            // The download starts only when apkPath is non-empty; uid defaults to 0 and
            // ignoreLimit to false when the extras are absent.
            if (!TextUtils.isEmpty(apkPath)) {
                DownloadManager.getInstance().startDownload(this, apkPath, pkgName, uid, false, ignoreLimit, false, false);
            } else {
                finish();
                return;
            }
        }
        // Reached after a download is started or when the intent is null, so the activity always
        // finishes inside onCreate.
        finish();
    }
}
