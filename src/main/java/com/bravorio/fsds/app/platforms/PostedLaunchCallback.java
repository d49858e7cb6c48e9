/*
 * Hands an install result back to the manager: the result code is not read, and ASM.D0 is posted
 * through ThreadUtil, where D0 checks the space again to choose between starting the app and
 * closing the launch window.
 */
package com.bravorio.fsds.app.platforms;

import com.galtenor.kxqp.util.ThreadUtil;
import com.bravorio.version.AppInstaller;
import com.bravorio.fsds.account.AppItem;

public class PostedLaunchCallback extends AppInstaller.Callback {

    private final ASM manager;
    private final AppItem info;

    public PostedLaunchCallback(ASM manager, AppItem info) {
        this.manager = manager;
        this.info = info;
    }

    @Override
    public void onResult(int data) {
        ThreadUtil.post(() -> continueLaunch(info));
    }

    /**
     * 继续启动流程
     */
    private void continueLaunch(AppItem info) {
        manager.D0(info);
    }
    
}
