package com.bravorio.fsds.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravorio.version.R;
import com.bumptech.glide.Glide;

/**
 * App dialogs: a dialog around a given layout, and a standard message dialog (title, text or view,
 * optional "don't remind" check box, up to three buttons) built by {@link DialogBuilder}.
 *
 * Buttons sit left to right: left (negative / cancel), neutral, right (positive / confirm). A
 * single-button dialog keeps only the right one. The standard views carry the ids tv_title,
 * tv_content, cb_noToast, tv_left and tv_right, so callers can find and restyle them.
 */
public final class DialogUtil {

    private static final String TAG = "DialogUtil";

    private DialogUtil() {
    }

    // ---------------- listeners ----------------

    /**
     * Button callback. Callers name the two buttons in several ways (left/right, negative/positive,
     * cancel/confirm); each name falls through to the next by default, so a callback overrides the
     * pair it likes and the dialog still reaches it.
     */
    public interface DialogCallback {
        default void onLeftClick(Dialog dialog) {
            onClickLeft(dialog);
        }

        default void onClickLeft(Dialog dialog) {
            onNegative(dialog);
        }

        default void onNegative(Dialog dialog) {
            onCancel(dialog);
        }

        default void onCancel(Dialog dialog) {
        }

        default void onRightClick(Dialog dialog) {
            onClickRight(dialog);
        }

        default void onClickRight(Dialog dialog) {
            onPositive(dialog);
        }

        default void onPositive(Dialog dialog) {
            onConfirm(dialog);
        }

        default void onConfirm(Dialog dialog) {
            onPositiveClick(dialog);
        }

        default void onPositiveClick(Dialog dialog) {
        }

        default void onNeutralClick(Dialog dialog) {
        }
    }

    /** Button callback of {@link Builder}. */
    public interface ButtonListener extends DialogCallback {
    }

    public interface CheckCallback {
        void onChecked(boolean checked);
    }

    public interface OnCheckListener {
        void onCheck(boolean checked);
    }

    public interface CheckedListener {
        void onCheckedChanged(boolean isChecked);
    }

    /** Told when a {@link PermissionDialogBuilder} dialog is closed without a button (back, outside). */
    public interface NeutralListener {
        void onNeutral();
    }

    // ---------------- plain helpers ----------------

    /** A dialog without title bar whose whole content is the given layout; not shown yet. */
    public static Dialog createDialog(Context context, int layoutId) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutId);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    /**
     * A message dialog with a left and a right button; with singleButton (or no left text) only
     * the right one. Not shown yet.
     */
    public static Dialog createDialog(Context context, String message, boolean singleButton,
                                      String leftText, String rightText, DialogCallback callback) {
        return new DialogBuilder()
                .setContent(message)
                .setSingleButton(singleButton || TextUtils.isEmpty(leftText))
                .setNegativeText(leftText)
                .setPositiveText(rightText)
                .setCallback(callback)
                .build(context);
    }

    /**
     * As above, plus: whether back and outside taps cancel, and an optional "don't remind" check
     * box whose state goes to checkListener.
     */
    public static Dialog createDialog(Context context, boolean cancelable, String message, boolean singleButton,
                                      String leftText, String rightText, DialogCallback callback,
                                      boolean showCheckBox, OnCheckListener checkListener) {
        return new DialogBuilder()
                .setContent(message)
                .setCancelable(cancelable)
                .setCanceledOnTouchOutside(cancelable)
                .setSingleButton(singleButton || TextUtils.isEmpty(leftText))
                .setNegativeText(leftText)
                .setPositiveText(rightText)
                .setShowCheckBox(showCheckBox)
                .setOnCheckChangeListener(checkListener)
                .setCallback(callback)
                .build(context);
    }

    public static Dialog createConfirmDialog(Context context, String message, boolean singleButton,
                                             String cancelText, String confirmText, DialogCallback callback) {
        return createDialog(context, message, singleButton, cancelText, confirmText, callback);
    }

    /** createDialog, then shown when the context's activity is still alive. */
    public static Dialog showDialog(Context context, String message, boolean singleButton,
                                    String leftText, String rightText, DialogCallback callback) {
        Dialog dialog = createDialog(context, message, singleButton, leftText, rightText, callback);
        show(dialog);
        return dialog;
    }

    /** Shows the dialog unless it is showing already or its activity is finishing. */
    public static void show(Dialog dialog) {
        if (dialog == null || dialog.isShowing()) {
            return;
        }
        Activity activity = findActivity(dialog.getContext());
        if (activity != null && (activity.isFinishing() || activity.isDestroyed())) {
            return;
        }
        try {
            dialog.show();
        } catch (RuntimeException e) {
            Log.w(TAG, "show failed", e);
        }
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

    // ---------------- builders ----------------

    /** Builds the standard dialog. Both naming styles (title(..) and setTitle(..)) are accepted. */
    public static class DialogBuilder {
        CharSequence title;
        CharSequence content;
        View contentView;
        String imageUrl;
        CharSequence leftText;
        CharSequence rightText;
        CharSequence neutralText;
        CharSequence checkText;
        int rightBackground;
        Boolean showTitle;
        boolean showContent = true;
        boolean singleButton;
        boolean showCheckBox;
        boolean cancelable = true;
        boolean canceledOnTouchOutside = true;
        DialogCallback callback;
        CheckCallback checkCallback;
        OnCheckListener onCheckListener;
        CheckedListener checkedListener;

        public DialogBuilder title(CharSequence title) {
            return setTitle(title);
        }

        public DialogBuilder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public DialogBuilder setShowTitle(boolean show) {
            this.showTitle = show;
            return this;
        }

        public DialogBuilder setHideTitle(boolean hide) {
            this.showTitle = !hide;
            return this;
        }

        public DialogBuilder message(CharSequence message) {
            return setContent(message);
        }

        public DialogBuilder setMessage(CharSequence message) {
            return setContent(message);
        }

        public DialogBuilder setContent(CharSequence content) {
            this.content = content;
            return this;
        }

        public DialogBuilder setShowContent(boolean show) {
            this.showContent = show;
            return this;
        }

        public DialogBuilder view(View view) {
            return setContentView(view);
        }

        public DialogBuilder setContentView(View view) {
            this.contentView = view;
            return this;
        }

        public DialogBuilder negativeText(CharSequence text) {
            return setNegativeText(text);
        }

        public DialogBuilder setNegativeText(CharSequence text) {
            this.leftText = text;
            return this;
        }

        public DialogBuilder setNegativeButton(CharSequence text) {
            return setNegativeText(text);
        }

        public DialogBuilder positiveText(CharSequence text) {
            return setPositiveText(text);
        }

        public DialogBuilder setPositiveText(CharSequence text) {
            this.rightText = text;
            return this;
        }

        public DialogBuilder setPositiveButton(CharSequence text) {
            return setPositiveText(text);
        }

        public DialogBuilder setConfirmText(CharSequence text) {
            return setPositiveText(text);
        }

        public DialogBuilder setRightButtonText(CharSequence text) {
            return setPositiveText(text);
        }

        public DialogBuilder setRightButtonBackground(int drawableRes) {
            this.rightBackground = drawableRes;
            return this;
        }

        public DialogBuilder neutralText(CharSequence text) {
            this.neutralText = text;
            return this;
        }

        public DialogBuilder setSingleButton(boolean single) {
            this.singleButton = single;
            return this;
        }

        public DialogBuilder cancelable(boolean cancelable) {
            return setCancelable(cancelable);
        }

        public DialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public DialogBuilder canceledOnTouchOutside(boolean cancel) {
            return setCanceledOnTouchOutside(cancel);
        }

        public DialogBuilder setCanceledOnTouchOutside(boolean cancel) {
            this.canceledOnTouchOutside = cancel;
            return this;
        }

        public DialogBuilder setShowCheckBox(boolean show) {
            this.showCheckBox = show;
            return this;
        }

        public DialogBuilder setCheckText(CharSequence text) {
            this.checkText = text;
            return this;
        }

        public DialogBuilder setCheckCallback(CheckCallback checkCallback) {
            this.checkCallback = checkCallback;
            return this;
        }

        public DialogBuilder setOnCheckChangeListener(OnCheckListener listener) {
            this.onCheckListener = listener;
            return this;
        }

        public DialogBuilder callback(DialogCallback callback) {
            return setCallback(callback);
        }

        public DialogBuilder setCallback(DialogCallback callback) {
            this.callback = callback;
            return this;
        }

        public DialogBuilder setDialogCallback(DialogCallback callback) {
            return setCallback(callback);
        }

        public DialogBuilder setListener(DialogCallback callback) {
            return setCallback(callback);
        }

        public Dialog create(Context context) {
            return build(context);
        }

        /** Builds and shows the dialog. */
        public Dialog show(Context context) {
            Dialog dialog = build(context);
            DialogUtil.show(dialog);
            return dialog;
        }

        /** Builds the dialog without showing it. */
        public Dialog build(Context context) {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable && canceledOnTouchOutside);

            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            int pad = dp(context, 20);
            root.setPadding(pad, pad, pad, dp(context, 12));
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(Color.WHITE);
            bg.setCornerRadius(dp(context, 10));
            root.setBackground(bg);

            if (!TextUtils.isEmpty(imageUrl)) {
                ImageView image = new ImageView(context);
                image.setAdjustViewBounds(true);
                root.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                try {
                    Glide.with(context).load(imageUrl).into(image);
                } catch (RuntimeException e) {
                    Log.w(TAG, "image load failed: " + imageUrl, e);
                    image.setVisibility(View.GONE);
                }
            }

            TextView titleView = new TextView(context);
            titleView.setId(R.id.tv_title);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            titleView.setTextColor(Color.BLACK);
            titleView.setGravity(Gravity.CENTER);
            titleView.setText(title);
            boolean titleShown = showTitle != null ? showTitle : !TextUtils.isEmpty(title);
            titleView.setVisibility(titleShown ? View.VISIBLE : View.GONE);
            root.addView(titleView, matchWrap(0));

            if (contentView != null) {
                if (contentView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) contentView.getParent()).removeView(contentView);
                }
                root.addView(contentView, matchWrap(titleShown ? dp(context, 12) : 0));
            } else {
                TextView contentText = new TextView(context);
                contentText.setId(R.id.tv_content);
                contentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                contentText.setTextColor(Color.DKGRAY);
                contentText.setText(content);
                contentText.setVisibility(showContent && !TextUtils.isEmpty(content) ? View.VISIBLE : View.GONE);
                root.addView(contentText, matchWrap(titleShown ? dp(context, 12) : 0));
            }

            CheckBox checkBox = new CheckBox(context);
            checkBox.setId(R.id.cb_noToast);
            checkBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            checkBox.setText(checkText != null ? checkText : context.getString(R.string.remind_never));
            checkBox.setVisibility(showCheckBox ? View.VISIBLE : View.GONE);
            checkBox.setOnCheckedChangeListener((button, checked) -> {
                if (checkCallback != null) {
                    checkCallback.onChecked(checked);
                }
                if (onCheckListener != null) {
                    onCheckListener.onCheck(checked);
                }
                if (checkedListener != null) {
                    checkedListener.onCheckedChanged(checked);
                }
            });
            root.addView(checkBox, matchWrap(dp(context, 8)));

            LinearLayout buttons = new LinearLayout(context);
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            root.addView(buttons, matchWrap(dp(context, 16)));

            TextView left = button(context, R.id.tv_left, leftText, Color.GRAY);
            left.setOnClickListener(v -> {
                if (callback != null) {
                    callback.onLeftClick(dialog);
                } else {
                    dialog.dismiss();
                }
            });
            left.setVisibility(singleButton || TextUtils.isEmpty(leftText) ? View.GONE : View.VISIBLE);
            buttons.addView(left, weighted());

            TextView neutral = button(context, View.NO_ID, neutralText, Color.GRAY);
            neutral.setOnClickListener(v -> {
                if (callback != null) {
                    callback.onNeutralClick(dialog);
                }
            });
            neutral.setVisibility(TextUtils.isEmpty(neutralText) ? View.GONE : View.VISIBLE);
            buttons.addView(neutral, weighted());

            TextView right = button(context, R.id.tv_right, rightText, Color.parseColor("#1E88E5"));
            if (TextUtils.isEmpty(rightText)) {
                right.setText(android.R.string.ok);
            }
            if (rightBackground != 0) {
                right.setBackgroundResource(rightBackground);
                right.setTextColor(Color.WHITE);
            }
            right.setOnClickListener(v -> {
                if (callback != null) {
                    callback.onRightClick(dialog);
                } else {
                    dialog.dismiss();
                }
            });
            buttons.addView(right, weighted());

            dialog.setContentView(root);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85f);
                window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
            }
            return dialog;
        }

        private static TextView button(Context context, int id, CharSequence text, int color) {
            TextView button = new TextView(context);
            if (id != View.NO_ID) {
                button.setId(id);
            }
            button.setText(text);
            button.setTextColor(color);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            button.setGravity(Gravity.CENTER);
            int pad = dp(context, 10);
            button.setPadding(pad, pad, pad, pad);
            return button;
        }

        private static LinearLayout.LayoutParams weighted() {
            return new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        }

        private static LinearLayout.LayoutParams matchWrap(int topMargin) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.topMargin = topMargin;
            return lp;
        }

        private static int dp(Context context, float dp) {
            return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                    context.getResources().getDisplayMetrics()));
        }
    }

    /** Same dialog as {@link DialogBuilder}, with its button listener named ButtonListener. */
    public static class Builder extends DialogBuilder {
    }

    /**
     * Notice dialog for special apps: title, optional image, "never remind" check box, a left
     * and a right button. Unless forced, back and outside taps close it and tell the
     * {@link NeutralListener}.
     */
    public static class PermissionDialogBuilder {
        private final DialogBuilder builder = new DialogBuilder().setShowCheckBox(true);
        private boolean force;
        private NeutralListener neutralListener;

        public PermissionDialogBuilder setCancelable(boolean cancelable) {
            builder.setCancelable(cancelable);
            return this;
        }

        public PermissionDialogBuilder setTitle(CharSequence title) {
            builder.setTitle(title);
            return this;
        }

        public PermissionDialogBuilder setImageUrl(String imageUrl) {
            builder.imageUrl = imageUrl;
            return this;
        }

        /** A forced notice can't be closed without a button and has no "never remind" box. */
        public PermissionDialogBuilder setForce(boolean force) {
            this.force = force;
            return this;
        }

        public PermissionDialogBuilder setCheckText(CharSequence text) {
            builder.setCheckText(text);
            return this;
        }

        public PermissionDialogBuilder setCheckedListener(CheckedListener listener) {
            builder.checkedListener = listener;
            return this;
        }

        public PermissionDialogBuilder setNeutralListener(NeutralListener listener) {
            this.neutralListener = listener;
            return this;
        }

        public PermissionDialogBuilder setLeftText(CharSequence text) {
            builder.setNegativeText(text);
            return this;
        }

        public PermissionDialogBuilder setRightText(CharSequence text) {
            builder.setPositiveText(text);
            return this;
        }

        public PermissionDialogBuilder setCallback(DialogCallback callback) {
            builder.setCallback(callback);
            return this;
        }

        public Dialog create(Context context) {
            if (force) {
                builder.setCancelable(false).setShowCheckBox(false);
            }
            Dialog dialog = builder.build(context);
            if (neutralListener != null) {
                dialog.setOnCancelListener(d -> neutralListener.onNeutral());
            }
            return dialog;
        }

        /** Builds and shows the dialog. */
        public Dialog show(Context context) {
            Dialog dialog = create(context);
            DialogUtil.show(dialog);
            return dialog;
        }
    }
}
