package com.bravorio.fsds.account;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.galtenor.kxqp.util.ThreadUtil;

/**
 * Shows toasts from any thread: the toast itself is always made on the main thread.
 */
public final class ToastUtil {

    private static final String TAG = "ToastUtil";

    private static Toast lastToast;

    private ToastUtil() {
    }

    // ---------------- text ----------------

    public static void show(Context context, CharSequence text) {
        showText(context, text, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int resId) {
        showRes(context, resId);
    }

    public static void showToast(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showToast(Context context, int resId) {
        showRes(context, resId);
    }

    public static void showText(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showToastText(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showMessage(Context context, CharSequence text) {
        show(context, text);
    }

    // ---------------- string resources ----------------

    public static void showRes(Context context, int resId) {
        if (context == null || resId == 0) {
            return;
        }
        show(context, context.getString(resId));
    }

    public static void showToastRes(Context context, int resId) {
        showRes(context, resId);
    }

    public static void showMessageRes(Context context, int resId) {
        showRes(context, resId);
    }

    public static void showShortToast(Context context, int resId) {
        showRes(context, resId);
    }

    // ---------------- custom views ----------------

    /** Shows the view as a toast in the middle of the screen for about durationMillis. */
    public static void showCustomToast(Context context, View view, int durationMillis) {
        if (context == null || view == null) {
            return;
        }
        ThreadUtil.runOnMainThread(() -> {
            Toast toast = new Toast(context.getApplicationContext() != null ? context.getApplicationContext() : context);
            toast.setView(view);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(durationMillis > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            replace(toast);
            toast.show();
            ThreadUtil.postDelayed(toast::cancel, durationMillis);
        });
    }

    public static void showView(Context context, View view, int durationMillis) {
        showCustomToast(context, view, durationMillis);
    }

    /**
     * Shows the popup centred over the activity's window and dismisses it after durationMillis.
     * focusable says whether the popup takes focus (and so touches) from the window below.
     */
    public static void showPopup(Activity activity, PopupWindow popup, int durationMillis, boolean focusable) {
        if (activity == null || popup == null) {
            return;
        }
        ThreadUtil.runOnMainThread(() -> {
            if (activity.isFinishing()) {
                return;
            }
            View anchor = activity.getWindow().getDecorView();
            popup.setFocusable(focusable);
            popup.setOutsideTouchable(focusable);
            try {
                popup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
            } catch (RuntimeException e) {
                android.util.Log.w(TAG, "showPopup failed", e);
                return;
            }
            ThreadUtil.postDelayed(() -> {
                if (popup.isShowing() && !activity.isDestroyed()) {
                    popup.dismiss();
                }
            }, durationMillis);
        });
    }

    private static void showText(Context context, CharSequence text, int duration) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        ThreadUtil.runOnMainThread(() -> {
            Toast toast = Toast.makeText(appContext, text, duration);
            replace(toast);
            toast.show();
        });
    }

    /** A new toast takes the place of the one still on screen, so messages don't queue up. */
    private static void replace(Toast toast) {
        if (lastToast != null) {
            lastToast.cancel();
        }
        lastToast = toast;
    }
}
