/*
 * Invisible activity that turns a launch intent into a download request. It reads a uid, package
 * name, APK path and two flags from its extras and hands them to DownloadManager. It then closes
 * as soon as it leaves the foreground. It is reached through ForwardDummyActivity, which copies
 * exactly these extras into its launch intent.
 */
package com.bravorio.fsds.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.galtenor.kxqp.ui.BaseTransparentActivity;
import com.bravorio.version.DownloadManager;
import com.bravorio.fsds.util.log.LogUtil;

import page.PageNameProvider;

public class DownloadDummyActivity extends BaseTransparentActivity implements PageNameProvider {
    private static final String NAME = "DummyActivity2";

    @Override
    @NonNull
    public String getPageName() {
        return "DummyActivity2";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(NAME, "onCreate: ");
        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras fall back to uid 0 and false flags; a missing path is handled below.
            int uid = intent.getIntExtra("uid", 0);
            String pkgName = intent.getStringExtra("pkgName");
            String apkPath = intent.getStringExtra("apkPath");
            boolean ignoreLimit = getIntent().getBooleanExtra("ignoreLimit", false);
            boolean isFromShortcut = getIntent().getBooleanExtra("isFromShortcut", false);
            Log.d(NAME, "onCreate: " + uid + ", " + pkgName + ", " + apkPath + ", " + ignoreLimit + ", " + isFromShortcut);
            // Without an APK path there is nothing to download, so the activity closes at once.
            if (TextUtils.isEmpty(apkPath)) {
                finish();
            } else {
                // The application context is passed so the download does not hold on to this
                // short-lived activity.
                DownloadManager.getInstance().startDownload(getApplicationContext(),
                        apkPath, pkgName, uid, false, ignoreLimit, false, isFromShortcut);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.debug(NAME, "onPause: ");
        // Nothing closes this activity after a download starts, so finishing on the first pause is
        // what removes it.
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        LogUtil.debug(NAME, "finish: ");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.debug(NAME, "onDestroy: ");
    }
}
