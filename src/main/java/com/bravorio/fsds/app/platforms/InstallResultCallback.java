/*
 * Logs every install status that IHU reports and, for result 1001 only, opens IHU's status dialog
 * for that package with 0 as its second argument.
 */
package com.bravorio.fsds.app.platforms;

import android.content.Context;
import android.util.Log;

import com.bravorio.fsds.permission.util.IHU;

public class InstallResultCallback implements IHU.StatusCallback {

    private final ASM manager;
    private final Context context;

    public InstallResultCallback(ASM manager, Context context) {
        this.manager = manager;
        this.context = context;
    }

    @Override
    public void onStatus(int result, String pkg) {
        Log.d("AppStartupManager", "dataInstallLaunch handleUIWithPkg: " + result + ", " + pkg);
        switch (result) {
            case 1001:
                IHU.showStatusDialog(context, 0, pkg);
                break;
            // Every other result is only logged.
            default:
                break;
        }
    }
    
}
