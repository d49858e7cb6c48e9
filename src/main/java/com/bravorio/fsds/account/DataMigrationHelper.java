package com.bravorio.fsds.account;

import android.content.Context;
import android.content.Intent;

import com.bravorio.version.AppInfo;
import com.bravorio.version.R;

/**
 * Moves a clone's data to the 64-bit assistant (see AbiManager.canMigrateData): the assistant is
 * opened with the clone's package and space, and it takes the data over.
 */
public final class DataMigrationHelper {

    private DataMigrationHelper() {
    }

    public static void startMigration(Context context, AppInfo appInfo) {
        if (context == null || appInfo == null) {
            return;
        }
        if (!AbiManager.isAssistantPkgInstalled(context)) {
            ToastUtil.showToastRes(context, R.string.arm_app_need_assistant);
            return;
        }
        String assistant = AbiManager.getAssistantPkgName(context);
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(assistant);
        if (intent == null) {
            ToastUtil.showToastRes(context, R.string.arm_app_need_assistant);
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("action", "migrate");
        intent.putExtra("pkg", appInfo.getPackageName());
        intent.putExtra("user", appInfo.getUid());
        context.startActivity(intent);
    }
}
