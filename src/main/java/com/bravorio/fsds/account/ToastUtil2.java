/*
 * Keeps one shared Toast so quick calls collapse into a single message. showToast drops any
 * pending display, then reuses the existing Toast by cancelling it and swapping its text, or
 * creates one the first time. It then posts hideRunnable, which shows the toast after 100 ms.
 * showToastForType maps type codes to string resources and delegates to ToastUtil.showRes instead
 * of using the shared toast.
 */
package com.bravorio.fsds.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.bravorio.version.R;

/**
 * 保证只出现一个Toast
 */
@Deprecated
public class ToastUtil2 {
    /**
     * Default passed by showToastForType to showToastResId.
     */
    public static int duration = 2000;

    public static Toast toast;
    /**
     * Created during class initialisation, so it binds to the looper of the thread that first uses
     * this class.
     */
    public static final Handler handler = new Handler();
    /**
     * Shows the shared toast; showToast posts it with a 100 ms delay and removes any earlier
     * posting first.
     */
    public static final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            getToast().show();
        }
    };
    public static Toast getToast() {
        return toast;
    }

    //类型： 无 1 动画 2 拒绝添加 3 已过期
    public static void showToastForType(Context context, int type) {
        // Unknown types such as 0 leave resId at 0, which showToastResId skips, so no toast
        // appears.
        int resId = 0;
        switch (type) {
            case 1:
                resId = R.string.toast_adv_animation;
                break;
            case 2:
                resId = R.string.toast_deny_add;
                break;
            case 3:
                resId = R.string.toast_multi_overdue;
                break;
        }
        showToastResId(context, resId, duration);
    }

    public static void showToastResId(Context context, int resId, int duration) {
        if (resId > 0) {
            ToastUtil.showRes(context, resId);
        }
    }

    /**
     * 显示Toast
     *
     * @param message  要显示的信息
     */
    @SuppressLint("ShowToast")
    public static void showToast(final Context context, String message, int duration) {
        //删除还没执行的任务
        handler.removeCallbacks(hideRunnable);
        // Reusing one instance means a new message replaces the visible one instead of queuing
        // behind it.
        Toast toast = getToast();
        if (toast != null) {
            toast.cancel();
            toast.setText(message);
        } else {
            ToastUtil2.toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        }
        //延时显示Toast
        handler.postDelayed(hideRunnable, 100);
    }

}
