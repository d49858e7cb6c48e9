/*
 * Permission listener that, once access is granted, starts the game list activity from the
 * fragment's app context and plays zoom in and zoom out transitions; denial goes to the native
 * onDenied.
 */
package com.bravorio.fsds.ui;

import android.app.Activity;
import android.content.Intent;

import com.galtenor.kxqp.util.ListenerHelper;
import com.bravorio.version.R;
import com.bravorio.fsds.account.GameListActivity;

/**
 * 打开游戏列表页面的权限申请回调
 */
public class OpenActivityCallback implements ListenerHelper.PermissionListener {
    private final MainFragment fragment;
    public OpenActivityCallback(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGranted() {
        Intent intent = new Intent(fragment.getAppContext(), GameListActivity.class);
        fragment.getAppContext().startActivity(intent);
        // overridePendingTransition exists only on Activity, so a non-Activity context starts the
        // screen without the custom animation.
        if (fragment.getAppContext() instanceof Activity) {
            ((Activity) fragment.getAppContext()).overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
        }
    }

    @Override
    public native void onDenied();
}
