/*
 * Invisible relay that starts DownloadDummyActivity with a copy of its own extras, then closes
 * once that activity takes the foreground. Only the uid, package name, APK path and the two
 * boolean flags are carried over; any other extras are dropped.
 */
package com.bravorio.fsds.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.galtenor.kxqp.ui.BaseTransparentActivity;
import com.bravorio.fsds.util.log.LogUtil;

import page.PageNameProvider;

public class ForwardDummyActivity extends BaseTransparentActivity implements PageNameProvider {
    private static final String NAME = "DummyActivity";

    @Override
    @NonNull
    public String getPageName() {
        return NAME;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.debug(NAME, "onCreate: ");
        Intent intent = new Intent(this, DownloadDummyActivity.class);
        if (getIntent() != null) {
            // The uid and both flags are always written, using 0 and false when absent, so the
            // next activity sees the same defaults.
            intent.putExtra("uid", getIntent().getIntExtra("uid", 0));
            String pkgName = getIntent().getStringExtra("pkgName");
            // Strings are copied only when non-empty; a missing path makes DownloadDummyActivity
            // finish without downloading.
            if (!TextUtils.isEmpty(pkgName)) {
                intent.putExtra("pkgName", pkgName);
            }
            String apkPath = getIntent().getStringExtra("apkPath");
            if (!TextUtils.isEmpty(apkPath)) {
                intent.putExtra("apkPath", apkPath);
            }
            intent.putExtra("ignoreLimit", getIntent().getBooleanExtra("ignoreLimit", false));
            intent.putExtra("isFromShortcut", getIntent().getBooleanExtra("isFromShortcut", false));
        }
        // The target is started even without a source intent, and it then gets no path and closes.
        startActivity(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.debug(NAME, "onPause: ");
        // The pause comes as soon as DownloadDummyActivity reaches the front, so this relay closes
        // right after handing off.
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
