/*
 * Float-window view state listener whose callbacks each write one debug line under the tag
 * AppToolsForUserUtil and change no state.
 */
package com.bravorio.fsds.uuu;

import android.util.Log;

import com.yhao.floatwindow.ViewStateListener;

/**
 * 悬浮窗状态改变
 */
public class FloatStateListener implements ViewStateListener {
    @Override
    public void onDismiss() {
        Log.d("AppToolsForUserUtil", "onDismiss: ");
    }

    @Override
    public void onBackToDesktop() {
        Log.d("AppToolsForUserUtil", "onBackToDesktop: ");
    }

    @Override
    public void onShow() {
        Log.d("AppToolsForUserUtil", "onShow: ");

    }

    @Override
    public void onHide() {
        Log.d("AppToolsForUserUtil", "onHide: ");
    }

    @Override
    public void onMoveAnimStart() {
        Log.d("AppToolsForUserUtil", "onMoveAnimStart: ");
    }

    @Override
    public void onMoveAnimEnd() {
        Log.d("AppToolsForUserUtil", "onMoveAnimEnd: ");
    }

    /**
     * Ignores the coordinates and logs nothing, so frequent position updates add no log output.
     */
    @Override
    public void onPositionUpdate(int x, int y) {

    }
}
