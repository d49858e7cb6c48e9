/*
 * Float-window permission listener: success is only logged, while failure logs the context, toasts
 * that the float-window permission is off and then calls e_2.c(). The held context is used only on
 * the failure path.
 */
package com.bravorio.fsds.uuu;

import android.content.Context;
import android.util.Log;

import com.yhao.floatwindow.PermissionListener;
import com.yhao.floatwindow.e_2;
import com.bravorio.fsds.account.ToastUtil;

/**
 * 悬浮窗权限回调
 */
public class FloatPermissionCallback implements PermissionListener {
    public final Context context;
    public FloatPermissionCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onSuccess() {
        Log.d("AppToolsForUserUtil", "onSuccess: ");
    }

    @Override
    public void onFail() {
        Log.d("AppToolsForUserUtil", "onFail: " + context);
        ToastUtil.showToast(context, "未开启悬浮窗权限");
        e_2.c();
    }
}
