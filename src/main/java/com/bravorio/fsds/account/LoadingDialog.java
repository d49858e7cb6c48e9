package com.bravorio.fsds.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galtenor.kxqp.util.ThreadUtil;

/**
 * A "please wait" dialog: a spinner with an optional message. The object keeps the context it
 * is shown in; every call may come from any thread and is carried out on the main thread.
 *
 * getInstance() gives the shared one; create()/obtain()/newInstance() give a private one.
 */
public class LoadingDialog {

    private static final String TAG = "LoadingDialog";

    private static volatile LoadingDialog instance;

    private Context context;
    private Dialog dialog;
    private TextView messageView;
    private CharSequence message;
    private boolean cancelable = true;
    private int state;

    public static LoadingDialog getInstance() {
        if (instance == null) {
            synchronized (LoadingDialog.class) {
                if (instance == null) {
                    instance = new LoadingDialog();
                }
            }
        }
        return instance;
    }

    public static LoadingDialog create() {
        return new LoadingDialog();
    }

    public static LoadingDialog obtain() {
        return new LoadingDialog();
    }

    public static LoadingDialog newInstance() {
        return new LoadingDialog();
    }

    // ---------------- context ----------------

    /** Sets the context the dialog is shown in; null releases it (and closes the dialog). */
    public void setContext(Context context) {
        ThreadUtil.runOnMainThread(() -> {
            if (this.context != context) {
                dismissNow();
                dialog = null;
                messageView = null;
            }
            this.context = context;
        });
    }

    public void init(Context context) {
        setContext(context);
    }

    public void attach(Context context) {
        setContext(context);
    }

    // ---------------- showing ----------------

    /** Shows the dialog in the given context, keeping the current message. */
    public void show(Context context) {
        setContext(context);
        ThreadUtil.runOnMainThread(this::showNow);
    }

    /** Shows the dialog with the string resId as its message. */
    public void show(int resId) {
        setMessage(resId);
    }

    public void showWithMessage(int resId) {
        setMessage(resId);
    }

    /** Sets the message (0 for none) and shows the dialog. */
    public void setMessage(int resId) {
        ThreadUtil.runOnMainThread(() -> {
            message = resId != 0 && context != null ? context.getString(resId) : null;
            showNow();
        });
    }

    /** State 0 is plain loading: the spinner without a message. */
    public void setState(int state) {
        ThreadUtil.runOnMainThread(() -> {
            this.state = state;
            if (state == 0) {
                message = null;
            }
            showNow();
        });
    }

    public int getState() {
        return state;
    }

    public void setCancelable(boolean cancelable) {
        ThreadUtil.runOnMainThread(() -> {
            this.cancelable = cancelable;
            if (dialog != null) {
                dialog.setCancelable(cancelable);
            }
        });
    }

    public boolean isShowing() {
        Dialog d = dialog;
        return d != null && d.isShowing();
    }

    public void dismiss() {
        ThreadUtil.runOnMainThread(this::dismissNow);
    }

    /** The work the dialog waited for is done. */
    public void onFinish() {
        dismiss();
    }

    // ---------------- main thread ----------------

    private void showNow() {
        Activity activity = findActivity(context);
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            Log.w(TAG, "show: no live activity for " + context);
            return;
        }
        if (dialog == null) {
            dialog = build(context);
        }
        messageView.setText(message);
        messageView.setVisibility(message == null || message.length() == 0 ? View.GONE : View.VISIBLE);
        dialog.setCancelable(cancelable);
        if (!dialog.isShowing()) {
            try {
                dialog.show();
            } catch (RuntimeException e) {
                Log.w(TAG, "show failed", e);
            }
        }
    }

    private void dismissNow() {
        Dialog d = dialog;
        if (d != null && d.isShowing()) {
            try {
                d.dismiss();
            } catch (RuntimeException e) {
                Log.w(TAG, "dismiss failed", e);
            }
        }
    }

    private Dialog build(Context context) {
        Dialog d = new Dialog(context);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setCanceledOnTouchOutside(false);

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        int pad = dp(context, 20);
        box.setPadding(pad, pad, pad, pad);
        box.setMinimumWidth(dp(context, 110));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#CC000000"));
        bg.setCornerRadius(dp(context, 10));
        box.setBackground(bg);

        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        box.addView(progressBar);

        messageView = new TextView(context);
        messageView.setTextColor(Color.WHITE);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(0, dp(context, 10), 0, 0);
        box.addView(messageView);

        d.setContentView(box);
        Window window = d.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setDimAmount(0.2f);
        }
        return d;
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private static int dp(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }
}
