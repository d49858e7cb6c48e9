/*
 * Runnable that binds VersionManager to its context, logs, calls canRun(6000, 6000), then records
 * ext_app_info/login_multi as true.
 */
package com.bravorio.version;

import android.content.Context;

import com.bravorio.fsds.common.SpM;

public class TrialDialogTask implements Runnable {
    public final Context context;

    public TrialDialogTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        VersionManager settings = VersionManager.getInstance();
        settings.setContext(context);
        GameUtil.f("onClickRight: popTrialDialog");
        settings.canRun(6000, 6000);
        // Written only after canRun returns; if it throws, the flag stays unset.
        SpM.putBoolean(context, "ext_app_info", "login_multi", true);
    }

}
