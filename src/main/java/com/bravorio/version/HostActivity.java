package com.bravorio.version;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.android.app.manager.AITD;
import com.galtenor.kxqp.ui.BaseTransparentActivity;

import page.PageNameProvider;

/**
 * Transparent host that starts a clone after the launch splash: the intent names the space uid
 * ("user") and the package ("gamelib"). It closes once the launch has been handed over, or at once
 * when the intent names no package.
 */
public class HostActivity extends BaseTransparentActivity implements PageNameProvider {
    private static final String TAG = "HostActivity";

    /** Set while a dialog shown on this host was dismissed without going on. */
    private static volatile boolean dialogDismissed;

    public static void setDialogDismissed(boolean dismissed) {
        dialogDismissed = dismissed;
    }

    @Override
    public String getPageName() {
        return "启动分身界面";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int user = getIntent().getIntExtra("user", 0);
        String packageName = getIntent().getStringExtra("gamelib");
        Log.d(TAG, "onCreate: user=" + user + ", pkg=" + packageName + ", from=" + getIntent().getStringExtra("from"));
        if (TextUtils.isEmpty(packageName)) {
            finish();
            return;
        }
        AITD.launchApp(this, user, packageName, result -> {
            Log.d(TAG, "launched " + packageName + ": " + result);
            finish();
        });
    }
}
