/*
 * Jump callback for the permission helper: a jump click is logged, and the native prepareJump is
 * posted on the fragment's handler to run later; denied permissions go to the native
 * onPermissionDenied.
 */
package com.bravorio.fsds.ui;

import android.content.Context;
import android.util.Log;

import app.mirror.launch.PermissionHelper;

import java.util.List;

/**
 * 跳转操作事件
 */
public class JumpClickHandler extends PermissionHelper.JumpCallback {
    private final MainFragment fragment;
    private final Context context;

    public JumpClickHandler(MainFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public void onJumpClick() {
        Log.d("MainFragment", "onJumpClick: ");
        // The delay is 300 milliseconds, and the lambda runs on the handler's thread rather than
        // inside the click.
        fragment.getHandler().postDelayed(() -> prepareJump(), 300L);

    }

    /**
     * 准备跳转
     */
    private native void prepareJump();

    @Override
    public native void onPermissionDenied(List<String> deniedPermissions);
}
