package com.galtenor.kxqp.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.mibelor.maid.core.PermissionChecker;
import com.mibelor.maid.core.util.ResourceHelper;
import com.galtenor.kxqp.SmtServService;

public class PermissionRequestActivity extends Activity {
    private static Context appContext;
    private boolean started = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("PermissionRequest", "onCreate");
        appContext = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Resources res = getResources();
        setContentView(res.getIdentifier("ly_mainactivity", "layout", getPackageName()));
        Launch64Activity.hideLauncherIfInstalled(appContext);
        // The service starts at once only when checkPermissions returns true; otherwise it waits
        // for onRequestPermissionsResult.
        boolean need = PermissionChecker.checkPermissions(appContext, 1, null);
        if (need) {
            startSmtService();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d("PermissionRequest", "onRequestPermissionsResult");
        // Only a denied WRITE_EXTERNAL_STORAGE stops the flow; other denied permissions still lead
        // on to starting the service.
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            int grantResult = grantResults[i];
            Log.d("PermissionRequest", "onRequestPermissionsResult: permission = " + permission);
            if (TextUtils.equals(permission, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Log.d("PermissionRequest", "onRequestPermissionsResult: " + grantResult);
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    //未授予存储权限
                    Log.d("PermissionRequest", "未开启权限");
                    String permissionTip = ResourceHelper.getString(appContext, "permission_string");
                    if (!TextUtils.isEmpty(permissionTip)) {
                        Toast.makeText(appContext, permissionTip, Toast.LENGTH_SHORT).show();
                    }
                    // Tells listeners that adding finished without storage permission, passing
                    // along the caller's "from" value (0 if absent).
                    Intent intent = new Intent(getPackageName() + ".action.addList.done");
                    intent.putExtra("from", getIntent().getIntExtra("from", 0));
                    intent.putExtra("permission", 1);
                    sendBroadcast(intent);
                    finish();
                    return;
                }
            }
        }
        startSmtService();
    }

    private void startSmtService() {
        Log.d("PermissionRequest", "startSmtServService");
        Intent startingIntent = getIntent();
        Intent intent = new Intent(this, SmtServService.class);
        String action = startingIntent.getStringExtra("action");
        if (TextUtils.isEmpty(action)) {
            // With no "action" extra the service gets the ".action.plta64" action, the same one
            // that makes Launch64Activity skip its dialog.
            intent.setAction(getPackageName() + ".action.plta64");
        } else {
            intent.setAction(action);
        }
        intent.setPackage(getPackageName());
        // All extras from the caller are forwarded to the service unchanged.
        Bundle extras = startingIntent.getExtras();
        if (extras != null) {
            intent.putExtras(extras);
        }
        try {
            startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // For type 2 the activity stays open here; onPause closes it later.
        if (startingIntent.getIntExtra("type", -1) != 2) {
            finish();
        }
    }

    @Override
    public void finish() {
        Log.d("PermissionRequest", "finish: ");
        super.finish();
    }

    @Override
    protected void onPause() {
        Log.d("PermissionRequest", "onPause: ");
        super.onPause();
        if (getIntent() != null) {
            if (getIntent().getIntExtra("type", -1) == 2) {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        Log.d("PermissionRequest", "onDestroy: ");
        super.onDestroy();
    }

    /**
     * Back is ignored so the permission prompt cannot be left that way.
     */
    @Override
    public void onBackPressed() {
    }
}
