/*
 * Answers LaunchChecker for one app: when the launch may go on, the app goes through AbiManager's
 * check with onDone as the step to run; while the checker reports it is busy, a loading toast is
 * shown and onDone is not run, so the user has to tap again.
 */
package com.bravorio.fsds.app.platforms;

import android.content.Context;

import com.bravorio.version.R;
import com.bravorio.fsds.account.AbiManager;
import com.bravorio.fsds.account.AppItem;
import com.bravorio.fsds.account.LaunchChecker;
import com.bravorio.fsds.account.ToastUtil;

/**
 * 启动检查回调：可继续时执行启动，忙碌时提示加载中
 */
public class LoadingInstallCallback implements LaunchChecker.Listener {

    private final ASM manager;
    private final Context context;
    private final AppItem info;
    private final Runnable onDone;

    public LoadingInstallCallback(ASM manager, Context context, AppItem info, Runnable onDone) {
        this.manager = manager;
        this.context = context;
        this.info = info;
        this.onDone = onDone;
    }

    @Override
    public void onContinue() {
        AbiManager.checkAndLaunch(context, info, onDone);
    }

    @Override
    public void onLoading() {
        ToastUtil.show(context, R.string.dialog_loading);
    }
    
}
