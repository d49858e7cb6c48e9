package com.mibelor.maid.core;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravorio.version.R;

/**
 * Plain message dialogs with a left and a right button, built in code. A button whose label is
 * null or empty is left out; with singleButton the left one is always left out. The listener gets
 * the dialog and dismisses it itself.
 */
public class DialogHelper {

    public interface ClickListener {
        void onClickLeft(Dialog dialog);

        void onClickRight(Dialog dialog);
    }

    public interface CheckListener {
        void onChecked(boolean check);
    }

    /**
     * Width of a dialog window: 85% of the shorter side of the screen.
     */
    public static void applyLayoutParams(Context context, WindowManager.LayoutParams params) {
        if (context == null || params == null) {
            return;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
        if (shortSide > 0) {
            params.width = (int) (shortSide * 0.85f);
        }
    }

    public static Dialog createDialog(Context context, String message, boolean singleButton, String leftLabel,
                                      String rightLabel, ClickListener listener) {
        return createCheckDialog(context, false, message, singleButton, leftLabel, rightLabel, listener,
                false, null);
    }

    /**
     * As {@link #createDialog}, with a "don't remind again" check box under the message when
     * showCheckBox is set; checked is its first state and checkListener hears each change.
     */
    public static Dialog createCheckDialog(Context context, boolean checked, String message, boolean singleButton,
                                           String leftLabel, String rightLabel, final ClickListener listener,
                                           boolean showCheckBox, final CheckListener checkListener) {
        if (context == null) {
            return null;
        }
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(context, 20);
        root.setPadding(pad, pad, pad, dp(context, 12));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(context, 12));
        root.setBackground(bg);

        TextView messageView = new TextView(context);
        messageView.setText(message);
        messageView.setTextColor(Color.parseColor("#333333"));
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        messageView.setLineSpacing(dp(context, 4), 1f);
        root.addView(messageView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        if (showCheckBox) {
            CheckBox checkBox = new CheckBox(context);
            checkBox.setText(R.string.remind_never);
            checkBox.setTextColor(Color.parseColor("#666666"));
            checkBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            checkBox.setChecked(checked);
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (checkListener != null) {
                    checkListener.onChecked(isChecked);
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.topMargin = dp(context, 12);
            root.addView(checkBox, lp);
        }

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rowParams.topMargin = dp(context, 16);
        root.addView(buttons, rowParams);

        if (!singleButton && !TextUtils.isEmpty(leftLabel)) {
            Button left = makeButton(context, leftLabel, Color.parseColor("#666666"));
            left.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onClickLeft(dialog);
                } else {
                    dialog.dismiss();
                }
            });
            buttons.addView(left);
        }
        if (!TextUtils.isEmpty(rightLabel)) {
            Button right = makeButton(context, rightLabel, Color.parseColor("#3F7CF5"));
            right.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onClickRight(dialog);
                } else {
                    dialog.dismiss();
                }
            });
            buttons.addView(right);
        }

        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.width = ViewGroup.LayoutParams.MATCH_PARENT;
            applyLayoutParams(context, attrs);
            attrs.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            attrs.gravity = Gravity.CENTER;
            window.setAttributes(attrs);
        }
        return dialog;
    }

    private static Button makeButton(Context context, String label, int color) {
        Button button = new Button(context, null, android.R.attr.borderlessButtonStyle);
        button.setText(label);
        button.setAllCaps(false);
        button.setTextColor(color);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        return button;
    }

    private static int dp(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
