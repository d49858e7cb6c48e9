package com.bravorio.fsds.account;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.bravorio.version.R;
import com.galtenor.kxqp.util.ListenerHelper;
import com.mibelor.maid.core.DialogHelper;

import app.config.GlobalConfig;

/**
 * Storage permission requests with the explanations that go with them: a dialog saying why the
 * permission is needed before the system prompt, and a tip card at the top of the screen (title
 * and text from a string array) while the prompt is up. The request goes to the activity, whose
 * onRequestPermissionsResult hands the outcome to the listener kept in {@link ListenerHelper}.
 */
public class PermissionDialogUtil {
    private static final String TAG = "PermissionDialogUtil";
    /** Request code used when the caller gives none. */
    public static final int REQUEST_CODE_STORAGE = 1;

    public static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * True when storage can be used: the app's own check (all-files access or the storage
     * permission, and a mounted card).
     */
    public static boolean hasStoragePermission(Context context) {
        return GlobalConfig.checkExternalStorage(context, true);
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

    // ---- requests ----

    /**
     * Asks for storage with the given request code; the result goes to listener (may be null).
     */
    public static void requestPermission(Context context, int requestCode, ListenerHelper.PermissionListener listener) {
        Activity activity = findActivity(context);
        if (activity == null) {
            Log.d(TAG, "requestPermission: no activity for " + context);
            if (listener != null) {
                listener.onPermissionDenied();
            }
            return;
        }
        ListenerHelper.permissionListener = listener;
        ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS, requestCode);
    }

    /**
     * Calls back at once when storage is already granted, else asks for it; the result goes to
     * callback.
     */
    public static void requestPermission(Context context, ListenerHelper.PermissionCallback callback) {
        if (hasStoragePermission(context)) {
            if (callback != null) {
                callback.onGranted();
            }
            return;
        }
        Activity activity = findActivity(context);
        if (activity == null) {
            if (callback != null) {
                callback.onDenied();
            }
            return;
        }
        ListenerHelper.permissionCallback = callback;
        ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS, REQUEST_CODE_STORAGE);
    }

    /**
     * True when storage is granted. Otherwise starts {@link #showPermissionDialog(Context, ListenerHelper.PermissionListener)}
     * and returns false; the listener hears the outcome.
     */
    public static boolean checkPermission(Context context, ListenerHelper.PermissionListener listener) {
        if (hasStoragePermission(context)) {
            return true;
        }
        showPermissionDialog(context, listener);
        return false;
    }

    /**
     * Grants at once when storage is already there. Otherwise explains why it is needed; on
     * "go" asks the system with the tip card shown until the answer comes, on "won't" denies.
     */
    public static void showPermissionDialog(final Context context, final ListenerHelper.PermissionListener listener) {
        if (hasStoragePermission(context)) {
            if (listener != null) {
                listener.onPermissionGranted();
            }
            return;
        }
        String message = String.format(context.getString(R.string.permission_for_main_sd2),
                context.getString(R.string.app_name));
        showPermissionDialog(context, message, () -> {
            if (listener != null) {
                listener.onPermissionDenied();
            }
        }, () -> {
            final View tip = createPermissionView(context, R.array.write_external_storage);
            requestPermission(context, REQUEST_CODE_STORAGE, new ListenerHelper.PermissionListener() {
                @Override
                public void onPermissionGranted() {
                    hideView(tip);
                    if (listener != null) {
                        listener.onPermissionGranted();
                    }
                }

                @Override
                public void onPermissionDenied() {
                    hideView(tip);
                    if (listener != null) {
                        listener.onPermissionDenied();
                    }
                }
            });
            showView(context, tip);
        });
    }

    // ---- explanation dialog ----

    /**
     * The explanation dialog: message, a "won't" button running onRefuse and a "go" button
     * running onAccept. Each button closes the dialog first.
     */
    public static void showPermissionDialog(Context context, String message, final Runnable onRefuse,
                                            final Runnable onAccept) {
        Dialog dialog = DialogHelper.createDialog(context, message, false, context.getString(R.string.wont),
                context.getString(R.string.permission_go_02), new DialogHelper.ClickListener() {
                    @Override
                    public void onClickLeft(Dialog d) {
                        d.dismiss();
                        if (onRefuse != null) {
                            onRefuse.run();
                        }
                    }

                    @Override
                    public void onClickRight(Dialog d) {
                        d.dismiss();
                        if (onAccept != null) {
                            onAccept.run();
                        }
                    }
                });
        if (dialog == null) {
            return;
        }
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Activity activity = findActivity(context);
        if (activity != null && (activity.isFinishing() || activity.isDestroyed())) {
            return;
        }
        dialog.show();
    }

    /**
     * Same as {@link #showPermissionDialog(Context, String, Runnable, Runnable)}, for storage.
     */
    public static void showStorageDialog(Activity activity, String message, Runnable onRefuse, Runnable onAccept) {
        showPermissionDialog(activity, message, onRefuse, onAccept);
    }

    // ---- tip card ----

    /**
     * A card with the first item of the string array as title and the second as text.
     */
    public static View createPermissionView(Context context, int arrayRes) {
        String[] texts;
        try {
            texts = context.getResources().getStringArray(arrayRes);
        } catch (Resources.NotFoundException e) {
            texts = new String[0];
        }
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(context, 14);
        card.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(context, 10));
        card.setBackground(bg);
        card.setElevation(dp(context, 6));
        card.setClickable(true);

        if (texts.length > 0) {
            TextView title = new TextView(context);
            title.setText(texts[0]);
            title.setTextColor(Color.parseColor("#222222"));
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            card.addView(title);
        }
        if (texts.length > 1) {
            TextView desc = new TextView(context);
            desc.setText(texts[1]);
            desc.setTextColor(Color.parseColor("#666666"));
            desc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.topMargin = dp(context, 6);
            card.addView(desc, lp);
        }
        return card;
    }

    /**
     * Same as {@link #createPermissionView(Context, int)}.
     */
    public static View createPermissionTip(Context context, int arrayRes) {
        return createPermissionView(context, arrayRes);
    }

    /**
     * Puts the card at the top of the activity's window, below the status bar.
     */
    public static void showView(Context context, View view) {
        Activity activity = findActivity(context);
        if (activity == null || view == null || view.getParent() != null) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        if (!(decor instanceof ViewGroup)) {
            return;
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
        int margin = dp(activity, 12);
        lp.leftMargin = margin;
        lp.rightMargin = margin;
        lp.topMargin = statusBarHeight(activity) + margin;
        ((ViewGroup) decor).addView(view, lp);
    }

    /**
     * Same as {@link #showView(Context, View)}.
     */
    public static void showPermissionTip(Context context, View view) {
        showView(context, view);
    }

    /**
     * Takes the card off the screen again.
     */
    public static void hideView(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * Same as {@link #hideView(View)}.
     */
    public static void dismissView(View view) {
        hideView(view);
    }

    /**
     * Same as {@link #hideView(View)}.
     */
    public static void dismissPermissionTip(View view) {
        hideView(view);
    }

    // ---- agreement check box ----

    /**
     * The user must tick the agreement first: the check box (with its row) shakes and takes focus.
     */
    public static void showProtocolTip(Context context, CheckBox checkBox) {
        if (checkBox == null) {
            return;
        }
        View target = checkBox.getParent() instanceof View ? (View) checkBox.getParent() : checkBox;
        TranslateAnimation shake = new TranslateAnimation(0, dp(checkBox.getContext(), 6), 0, 0);
        shake.setDuration(500);
        shake.setInterpolator(new CycleInterpolator(4));
        target.startAnimation(shake);
        checkBox.requestFocus();
    }

    /**
     * Same as {@link #showProtocolTip(Context, CheckBox)}.
     */
    public static void showPermissionDialog(Context context, CheckBox checkBox) {
        showProtocolTip(context, checkBox);
    }

    private static int statusBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : dp(context, 24);
    }

    private static int dp(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
