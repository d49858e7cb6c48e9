package com.galtenor.kxqp.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.bravorio.fsds.account.BiEventBuilder;
import com.bravorio.fsds.account.DialogUtil;
import com.bravorio.version.GUB;
import com.bravorio.version.R;

/**
 * The privacy consent shown by the launcher on a first start: a dialog with the user agreement and
 * privacy policy notice and the buttons "disagree" (left) and "agree and continue" (right), plus a
 * second "retain" dialog that asks once more after a disagree. Neither dialog can be cancelled with
 * back or an outside tap, so the user has to pick a button. Storing the consent is the caller's
 * job (GUB.agreePrivacy).
 */
public class PrivacyDialogHelper {
    private static final String TAG = "PrivacyDialogHelper";

    /** Told which button the user picked. */
    public interface DialogListener {
        void onAgree();

        void onDisagree();
    }

    public Dialog privacyDialog;
    public Dialog retainDialog;

    /**
     * The start flow may go on without asking: the user agreed to the privacy terms before.
     */
    public static boolean canStart(Activity activity) {
        return GUB.isUserAgree(activity);
    }

    /** Reports a click in the consent flow as a BI event with the given id and action. */
    public static void reportEvent(Context context, String desc, int eventId, int action) {
        Log.d(TAG, "reportEvent: " + desc + ", " + eventId + ", " + action);
        BiEventBuilder.getInstance().newEvent().setEventId(eventId).setAction(action)
                .setDescription(desc).build().report(context);
    }

    /** Shows the consent dialog; keyListener gets the key events (the launcher ignores back). */
    public void showPrivacyDialog(Context context, DialogListener listener,
                                  DialogInterface.OnKeyListener keyListener) {
        dismissDialog(privacyDialog);
        privacyDialog = createDialog(context, R.string.privacy_dialog_title,
                R.string.privacy_dialog_content, R.string.privacy_disagree, R.string.privacy_agree,
                listener);
        privacyDialog.setOnKeyListener(keyListener);
        showDialog(context, privacyDialog);
    }

    /** Asks again after a disagree: agree goes on, disagree leaves the app (the caller decides). */
    public void showRetainDialog(Context context, DialogListener listener) {
        dismissDialog(retainDialog);
        retainDialog = createDialog(context, R.string.privacy_dialog_title,
                R.string.privacy_retain_content, R.string.privacy_exit, R.string.privacy_agree,
                listener);
        retainDialog.setOnKeyListener((dialog, keyCode, event) ->
                keyCode == android.view.KeyEvent.KEYCODE_BACK);
        showDialog(context, retainDialog);
    }

    /** Closes whichever of the two dialogs is showing. */
    public void dismiss() {
        dismissDialog(privacyDialog);
        dismissDialog(retainDialog);
    }

    private Dialog createDialog(Context context, int titleId, int contentId, int leftId, int rightId,
                                DialogListener listener) {
        return new DialogUtil.DialogBuilder()
                .setTitle(context.getString(titleId))
                .setContent(context.getString(contentId))
                .setNegativeText(context.getString(leftId))
                .setPositiveText(context.getString(rightId))
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setCallback(new DialogUtil.DialogCallback() {
                    @Override
                    public void onLeftClick(Dialog dialog) {
                        dismissDialog(dialog);
                        if (listener != null) {
                            listener.onDisagree();
                        }
                    }

                    @Override
                    public void onRightClick(Dialog dialog) {
                        dismissDialog(dialog);
                        if (listener != null) {
                            listener.onAgree();
                        }
                    }
                })
                .build(context);
    }

    private static void showDialog(Context context, Dialog dialog) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        dialog.show();
    }

    private static void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                Log.e(TAG, "dismiss: " + e.getMessage());
            }
        }
    }
}
