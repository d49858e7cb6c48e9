/*
 * Keeps the reset screen's confirm button and the confirm field's clear icon in step with the
 * confirm-password text. After each edit it enables the button only when both password fields
 * match, and it recolours the button to show that state.
 */
package com.bravorio.fsds.account;

import android.text.Editable;
import android.text.TextUtils;
import android.view.View;

import com.galtenor.kxqp.util.ResourceUtil2;
import com.bravorio.version.R;

public class ConfirmPwdWatcher extends PasswordResetActivity.PasswordWatcher {

    public final PasswordResetActivity activity;

    public ConfirmPwdWatcher(PasswordResetActivity activity) {
        // A qualified superclass constructor call, needed because PasswordWatcher is an inner
        // class and so needs an enclosing activity.
        activity.super();
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable editable) {
            // Both sides are trimmed, so "abc12345 " matches "abc12345".
            if (!TextUtils.isEmpty(editable) && PasswordResetActivity.getConfirmPwdInput(activity).getText().toString().trim().equals(PasswordResetActivity.getNewPwdInput(activity).getText().toString().trim())) {
                PasswordResetActivity.getConfirmButton(activity).setEnabled(true);
            } else {
                PasswordResetActivity.getConfirmButton(activity).setEnabled(false);

            }
            PasswordResetActivity.getConfirmButton(activity).setTextColor(ResourceUtil2.getColor(PasswordResetActivity.getContext(activity),
                    PasswordResetActivity.getConfirmButton(activity).isEnabled() ? R.color.app_title_white : R.color.image_item_text_color));
            // The clear icon is hidden whenever the field is empty.
            PasswordResetActivity.getClearConfirmIcon(activity).setVisibility(TextUtils.isEmpty(editable) ? View.GONE : View.VISIBLE);
    }
}
