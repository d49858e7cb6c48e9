package com.galtenor.kxqp.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;

import com.mibelor.maid.PackageChecker;
import com.bravorio.version.AppLauncher;
import com.mibelor.maid.core.DialogHelper;
import com.mibelor.maid.core.util.ResourceHelper;

public class Launch64Activity extends Activity {
    private static Context appContext;
    private boolean started = false;
    private Dialog dialog;
    //主程序已安装，启动器图标被隐藏
    private boolean hidden;
    private boolean launchNeeded;
    private Dialog pendingDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("Launch64Activity", "onCreate");
        appContext = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Resources res = getResources();
        setContentView(res.getIdentifier("ly_mainactivity", "layout", getPackageName()));
        //只有b64包名才处理，否则直接结束
        if (appContext.getPackageName().endsWith(".b64")) {
            // The order matters: hidden must be set before handleLaunchIntent reads it to choose
            // between the dialog and the main app.
            hidden = hideLauncherIfInstalled(appContext);
            launchNeeded = handleLaunchIntent();
            startSmtServService();

            if (launchNeeded) {
                return;
            }
        } else {
            finish();
        }
    }

    private void startSmtServService() {
        Log.d("Launch64Activity", "startSmtServService");
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(getPackageName(), "com.galtenor.kxqp.SmtServService"));
        intent.setPackage(getPackageName());
        startService(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (getIntent() != null) {
            // With extra type 2 the screen is one-shot and closes as soon as it leaves the
            // foreground.
            if (getIntent().getIntExtra("type", -1) == 2) {
                finish();
            }
        }
    }


    /**
     * Back is ignored, so the screen closes only through the dialog or a finish call.
     */
    @Override
    public void onBackPressed() {
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Message 11 is posted 200 ms after the dialog closes; any duplicates are removed
                // before finishing.
                case 11:
                    removeMessages(11);
                    finish();
                    break;
            }
        }
    };

    /**
     * 处理启动的intent
     */
    private boolean handleLaunchIntent() {
        Intent intent = getIntent();
        boolean handle = true;
        boolean lauch;
        if (intent == null) {
            lauch = true;
        } else {
            // The extra key is spelled "lauch" and defaults to true when absent.
            lauch = intent.getBooleanExtra("lauch", true);
            String action = intent.getAction();
            if (action != null && action.contains(".action.plta64")) {
                handle = false;
            }
        }
        if (handle) {
            if (dialog == null) {
                dialog = DialogHelper.createDialog(appContext, ResourceHelper.getString(appContext, "version_main_needed"), true, null,
                        ResourceHelper.getString(appContext, "b64_download"), new DialogHelper.ClickListener() {
                            @Override
                            public void onClickLeft(Dialog dialog) {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }

                            @Override
                            public void onClickRight(Dialog dialog) {
                                if (dialog != null && dialog.isShowing()) {
                                    AppLauncher.launch(appContext, getMainPackageName(appContext));
                                    dialog.dismiss();
                                }
                            }

                        });
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        handler.sendEmptyMessageDelayed(11, 200);
                    }
                });

            }
            // A dialog already showing is dismissed before being shown again; that dismiss also
            // queues a delayed finish.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (!hidden && dialog != null) {
                dialog.show();
            } else if (hidden && lauch) {
                // The launch intent can be null if the main package has no launcher activity.
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getMainPackageName(appContext));
                if (launchIntent != null) {
                    startActivity(launchIntent);
                }
                finish();
            }
        }
        return handle;
    }

    /**
     * 是否隐藏启动图标。
     *
     * @param context 上下文
     */
    public static boolean hideLauncherIfInstalled(Context context) {
        boolean installed = false;
        String mainPkgName = getMainPackageName(context);
        installed = PackageChecker.isInstalled(context, mainPkgName);
        Log.d("Launch64Activity", "hideLaunch: " + installed + mainPkgName);
        if (installed && !TextUtils.equals(context.getPackageName(), mainPkgName)) {
            setActivityEnabled(false, Launch64Activity.class.getName(), context);
        }
        return installed;
    }

    public static String getMainPackageName(Context context) {
        // Strips a trailing ".b64"; for example "a.b.b64" becomes "a.b", and a name without the
        // suffix is returned as is.
        return context.getPackageName().replaceAll("\\.b64$", "");
    }


    public static String getB64PackageName(Context context) {
        return context.getPackageName() + ".b64";
    }

    /**
     * 启动隐藏组件
     *
     * @param enableFlag 启动是否
     * @param clsName    组件名
     * @param context    上下文
     */
    public static void setActivityEnabled(boolean enableFlag, String clsName, Context context) {
        PackageManager packageManager = context.getPackageManager();
        ComponentName componentName = new ComponentName(context, clsName);
        int currentState = packageManager.getComponentEnabledSetting(componentName);
        if (!enableFlag && (currentState == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
                || currentState == PackageManager.COMPONENT_ENABLED_STATE_ENABLED)) {
            packageManager.setComponentEnabledSetting(componentName,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        } else if (enableFlag) {
            packageManager.setComponentEnabledSetting(componentName,
                    PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
        }
    }


}
