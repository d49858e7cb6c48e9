/*
 * Headless activity that forwards its launch to SmtServService. It builds an explicit intent for
 * that service inside this package, with a package-prefixed action and all of this activity's
 * extras. It starts the service through ConfigFormatter.startServiceCompat and then finishes
 * immediately.
 */
package com.bravorio.fsds.account;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.galtenor.kxqp.SmtServService;
import com.bravorio.version.ConfigFormatter;

/**
 * 启动SmtServService后立即关闭
 */
public class SmtServiceLauncherActivity extends Activity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window feature is requested before super.onCreate, since window features must be set
        // before any content is added.
        requestWindowFeature(1);
        super.onCreate(savedInstanceState);
        Log.d("MultiRequestActivity", "onCreate");
        startSmtServService();
    }

    public final void startSmtServService() {
        Log.d("MultiRequestActivity", "startSmtServService");
        Intent nextIntent = getIntent();
        Intent gotoIntent = new Intent(getPackageName() + ".action.ext");
        gotoIntent.setComponent(new ComponentName(getPackageName(), SmtServService.class.getName()));
        gotoIntent.setPackage(getPackageName());
        Bundle bundle = nextIntent.getExtras();
        // Extras are copied only when present; a launch without extras starts the service with
        // just the action and component.
        if (bundle != null) {
            gotoIntent.putExtras(bundle);
        }
        ConfigFormatter.startServiceCompat(this, gotoIntent);
        finish();
    }
}
