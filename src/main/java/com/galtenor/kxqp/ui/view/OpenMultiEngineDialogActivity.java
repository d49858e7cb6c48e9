/*
 * Shows one confirmation dialog as soon as it is created, and finishes itself once the user
 * chooses. The right button sends a VIP user to MainActivity or starts an engine download. For a
 * non-VIP user it opens a second dialog leading to VipActivity or to an activity named by a class
 * string. Stat events record the dialog being shown and each button press, tagged with a state
 * derived from VIP and plugin status. A receiver registered in onCreate forwards download progress
 * to the downloader, and onResume hands over to MainActivity once a download has started.
 */
package com.galtenor.kxqp.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.mibelor.maid.PackageChecker;
import com.mibelor.maid.core.DialogHelper;
import com.mibelor.maid.core.EngineDownloader;
import com.mibelor.maid.core.GlobalFlags;
import com.mibelor.maid.core.LoginHelper;
import com.bravorio.fsds.account.SpUtils;
import com.mibelor.maid.core.StatHelper;
import com.mibelor.maid.core.UserManager;
import com.mibelor.maid.core.VipActivity;
import com.bravorio.fsds.account.VipUtil;
import com.mibelor.maid.core.engine.EngineUtil;
import com.galtenor.kxqp.res.R;
import com.galtenor.kxqp.ui.MainActivity;

/**
 * 开启多引擎 dlg
 */
public class OpenMultiEngineDialogActivity extends Activity {
    /**
     * Always this activity, kept as a Context for the dialog, stat and preference helpers.
     */
    private Context hostActivity;
    /**
     * Set only when a download starts; the progress receiver skips updates while it is null.
     */
    private EngineDownloader downloader;
    /**
     * Static, so it outlives this instance; set to true right before the dialog is shown.
     */
    public static boolean isDialogShowing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivity = this;
        setContentView(R.layout.empty_layout);
        registerReceivers();
        showMultiEngineDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The right button sets this flag when it starts a download, so the next resume records
        // multi_engin_install in ext_app_info and replaces this activity with MainActivity. If the
        // flag is already true at creation, this happens at the first resume, right after the
        // dialog was shown.
        if (GlobalFlags.multiEngineDownloading) {
            Log.d("OpenMulneDialActivity", "startActivity(intent)");
            Intent intent = new Intent(OpenMultiEngineDialogActivity.this, MainActivity.class);
            SpUtils.putBoolean(hostActivity, "ext_app_info", "multi_engin_install", true);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("OpenMulneDialActivity", "onPause: ");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("OpenMulneDialActivity", "onStop: ");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceivers();
        Log.d("OpenMulneDialActivity", "onDestroy: ");
    }

    private void showMultiEngineDialog() {
        StatHelper.getInstance().newEvent()
            .setDescription("\u5c01\u53f7\u68c0\u6d4b\u89e6\u53d1\u9632\u5c01\u53f7\u5f15\u64ce\u63d0\u793a")
            .setAction(17000).setState(3).build().report(hostActivity);
        boolean inner = false;
        boolean plugin = false;
        // isVip is called here with false, while the right button calls it with true.
        inner = VipUtil.isVip(hostActivity, false);
        plugin = EngineUtil.hasPlugin(hostActivity);
        // VIP wins over plugin: VIP gives 2, plugin alone gives 1, and neither gives 3; this state
        // tags all three stat events.
        final int state = inner ? 2 : plugin ? 1 : 3;
        String dlgMessage = getString(R.string.open_multi_engine_message);
        // enabled defaults to -1 when absent. Only 1 switches to the alternative message, with a
        // single "got it" label, an empty right label and foul true. Any other value shows confirm
        // and cancel.
        int enable = SpUtils
            .getInt(hostActivity, "ext_app_info", "enabled", -1);
        boolean foul;
        String leftLabel;
        String rightLabel;
        if (enable == 1) {
            dlgMessage =
                getString(R.string.open_multi_engine_message2);
            leftLabel = getString(R.string.i_got_it);
            rightLabel = "";
            foul = true;
        } else {
            leftLabel = getString(R.string.dialog_sure);
            rightLabel = getString(R.string.dialog_cancel);
            foul = false;
        }

        // Both handlers act only while the dialog is still showing, so a tap after dismissal does
        // nothing.
        DialogHelper.ClickListener clickListener = new DialogHelper.ClickListener() {
            @Override
            public void onClickLeft(Dialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    // Action 2 marks the left button; the activity then closes.
                    StatHelper.getInstance().newEvent()
                        .setSource(144, true)
                        .setAction(2)
                        .setState(state)
                        .build().report(hostActivity);
                    dialog.dismiss();//dialog消失
                    finish();
                }
            }

            @Override
            public void onClickRight(Dialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();//dialog消失
                    // Action 3 marks the right button.
                    StatHelper.getInstance().newEvent()
                        .setSource(144, true)
                        .setAction(3)
                        .setState(state)
                        .build().report(hostActivity);
                    boolean vip = VipUtil.isVip(hostActivity, true);
                    if (vip) {
                        // installed ends up true when no package is stored or the stored package
                        // is not installed, and false only when it is installed. The false branch
                        // therefore handles an installed package, and the true branch starts a
                        // download.
                        boolean installed = true;
                        String pkg = SpUtils
                            .getString(hostActivity, "ext_app_info",
                                "pkg", "");
                        if (!TextUtils.isEmpty(pkg)) {
                            installed = !PackageChecker.isInstalled(hostActivity, pkg);
                        }
                        if (!installed) {
                            int enable = SpUtils
                                .getInt(hostActivity, "ext_app_info", "enabled", -1);
                            // enabled is read again at click time; 1 just closes, and otherwise
                            // fromMultiEngineDialog is set before MainActivity starts.
                            if (enable == 1) {
                                finish();
                            } else {
                                GlobalFlags.fromMultiEngineDialog = true;
                                Intent intent = new Intent(
                                    OpenMultiEngineDialogActivity.this,
                                    MainActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            String path = SpUtils
                                .getString(hostActivity, "ext_app_info",
                                    "path", "");
                            // Setting this before the download starts is what makes onResume
                            // switch to MainActivity; the stored path goes to the downloader as
                            // read.
                            GlobalFlags.multiEngineDownloading = true;
                            downloader = new EngineDownloader();
                            downloader.setCallback(new EngineDownloader.Callback() {
                                @Override
                                public void onFinish() {
                                    // 下载完成
                                    Log.d("OpenMulneDialActivity", "onDownMultiFinish()");
                                }
                            });
                            Log.d("OpenMulneDialActivity",
                                "GZP_TEST_2_util.showDownloadProgressBar() " + downloader);
                            downloader.startDownload(hostActivity, path);
                        }
                    } else {
                        // Non-VIP users get the VIP dialog instead.
                        showVipDialog();
                    }
                }
            }
        };

        // Saves the checkbox state on each change under feature_all / no_illegal_prop.
        DialogHelper.CheckListener checkListener = new DialogHelper.CheckListener() {
            @Override
            public void onChecked(boolean check) {
                // 存储到SP中
                SpUtils.putBoolean(hostActivity, "feature_all",
                    "no_illegal_prop", check);
            }
        };

        Dialog dlg = DialogHelper.createCheckDialog(hostActivity, false, dlgMessage, foul, rightLabel,
            leftLabel, clickListener, true, checkListener);
        // Shown only if a dialog was created and is not already visible. Outside touches cannot
        // dismiss it, Back goes through the key listener, and action 1 reports the display.
        if (dlg != null && !dlg.isShowing()) {
            isDialogShowing = true;
            dlg.setOnKeyListener(createKeyListener());
            dlg.setCanceledOnTouchOutside(false);
            dlg.show();
            StatHelper.getInstance().newEvent()
                .setSource(144, true)
                .setAction(1)
                .setState(state)
                .build().report(this);
        }
    }

    private DialogInterface.OnKeyListener createKeyListener() {
        return new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Repeat count 0 reacts only to the first Back event of a press, dismissing and
                // finishing once; returning false still lets the dialog process the key itself.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    dialog.dismiss();
                    finish();
                }
                return false;
            }
        };
    }

    private void showVipDialog() {
        String dlgMessage = hostActivity.getString(R.string.open_safe_need_open_vip);
        String leftLabel = hostActivity.getString(R.string.add_dialog_sure);
        String rightLabel = null;
        // vip holds the login state here; when the user is not logged in, a login label becomes
        // the right button.
        boolean vip = UserManager.getInstance().isLogin(hostActivity);
        if (!vip) {
            rightLabel = hostActivity.getString(R.string.add_dialog_login);
        }
        Dialog dlg = DialogHelper.createDialog(hostActivity, dlgMessage, vip,
            rightLabel, leftLabel, new DialogHelper.ClickListener() {
                @Override
                public void onClickLeft(Dialog dialog) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();//dialog消失
                    }
                    // Opens VipActivity, sets fromVipDialog and closes, even if the dialog was
                    // already gone.
                    Intent intent = new Intent(hostActivity, VipActivity.class);
                    hostActivity.startActivity(intent);
                    GlobalFlags.fromVipDialog = true;
                    finish();
                }

                @Override
                public void onClickRight(Dialog dialog) {
                    // Records login source 5, sets fromVipDialog and starts the activity named by
                    // the class string in this package as a new task, then closes.
                    LoginHelper.markSource(hostActivity, 5);
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();//dialog消失
                    }
                    GlobalFlags.fromVipDialog = true;
                    Intent intent = new Intent();
                    ComponentName componentName = new ComponentName(
                        hostActivity.getPackageName(),
                        "com.mibelor.maid.icg52ewf.tev80j.psv08sj08bbit");
                    intent.setComponent(componentName);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    hostActivity.startActivity(intent);
                    finish();
                }
            });
        // A dialog returned already showing is dismissed first, so the show below starts from a
        // hidden dialog.
        if (dlg != null && dlg.isShowing()) {
            dlg.dismiss();
        }
        // The dialog is shown only while this activity is not finishing.
        if (dlg != null && hostActivity instanceof Activity && !((Activity) hostActivity).isFinishing()) {
            dlg.setOnKeyListener(createKeyListener());
            dlg.show();
        }
    }

    /**
     * Listens for the package-prefixed progress and finished actions. Registration in onCreate
     * must pair with unregisterReceivers in onDestroy, since unregistering a receiver that is not
     * registered throws IllegalArgumentException.
     */
    private void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(hostActivity.getPackageName() + ".download.progress");
        intentFilter.addAction(hostActivity.getPackageName() + ".download.finished");
        hostActivity.registerReceiver(progressReceiver, intentFilter);
    }

    /**
     * 取消注册广播接受者
     */
    private void unregisterReceivers() {
        hostActivity.unregisterReceiver(progressReceiver);
    }


    /**
     * Both actions are handled alike. The progress value, which defaults to 0 when the extra is
     * absent, goes to the downloader only when the filename extra starts with the stored plugin
     * package and a download was started here.
     */
    private BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                String action = intent.getAction();
                String temp;
                temp = intent.getStringExtra("filename");
                String nowPkg;
                nowPkg = intent.getStringExtra("pkg");
                String urlPath = intent.getStringExtra("urlpath");
                int progress = intent.getIntExtra("progress", 0);
                String plugPkg = SpUtils.getString(context, "ext_app_info", "pkg", "");
                if (!TextUtils.isEmpty(temp) && !TextUtils.isEmpty(plugPkg) && temp.startsWith(plugPkg)) {
                    if (downloader != null) {
                        downloader.updateProgress(context, progress);
                    }
                }
            }
        }
    };
}
