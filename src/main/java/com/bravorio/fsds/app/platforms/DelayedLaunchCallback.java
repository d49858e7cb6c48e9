/*
 * Marks the item as installed once AppInstaller reports back, then starts it through AppLauncher,
 * either at once or after delayMillis on the manager's main-thread handler.
 */
package com.bravorio.fsds.app.platforms;

import com.bravorio.version.AppLauncher;
import com.bravorio.version.AppInstaller;
import com.bravorio.fsds.account.AppItem;

public class DelayedLaunchCallback extends AppInstaller.Callback {

    private final ASM manager;
    private final AppItem info;
    private final boolean delayed;
    private final int delayMillis;

    public DelayedLaunchCallback(ASM manager, AppItem info, boolean delayed, int delayMillis) {
        this.manager = manager;
        this.info = info;
        this.delayed = delayed;
        this.delayMillis = delayMillis;
    }

    @Override
    public void onResult(int data) {
        // The result code is not read: every result records the item as installed before the
        // start.
        manager.G(info, true);
        if (delayed) {
            // With delayed true and delayMillis 500, the start runs half a second later on the
            // main thread.
            ASM.C(manager).postDelayed(() -> launchApp(info), delayMillis);
        } else {
            launchApp(info);
        }
    }

    /**
     * 启动APP
     */
    private void launchApp(AppItem info) {
        AppLauncher.getInstance().startApp(ASM.B(manager), info.getPackageName(), info.getApkPath(), info.getUid(), info.launchFlag);
    }
    
}
