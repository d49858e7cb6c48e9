/*
 * Reacts to edits of the new-password field. It caps the field at 20 characters and wipes the
 * confirm field when this one is emptied. It enables the confirm button only when both trimmed
 * fields match, and it shows the clear icon only when there is text.
 */
package com.bravorio.fsds.account;

import android.text.Editable;
import android.text.TextUtils;
import android.view.View;

import com.galtenor.kxqp.util.ResourceUtil2;
import com.bravorio.version.R;

public class NewPwdWatcher extends PasswordResetActivity.PasswordWatcher {

    public final PasswordResetActivity activity;

    public NewPwdWatcher(PasswordResetActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        int length = editable.length();
        // A 21-character entry shows the length toast and is cut back to its first 20 characters.
        // setText runs this watcher again, which then sees 20 characters and leaves the text
        // alone, and setSelection(20) puts the caret at the end.
        if (length > 20) {
            String toastContent = ResourceUtil2.getString(PasswordResetActivity.getContext(activity),R.string.account_password_length);
            ToastUtil.showToast(PasswordResetActivity.getContext(activity),toastContent);
            CharSequence sequence = editable.subSequence(0, 20);
            PasswordResetActivity.getNewPwdInput(activity).setText(sequence);
            PasswordResetActivity.getNewPwdInput(activity).setSelection(20);
        }
        // Clearing the confirm field fires ConfirmPwdWatcher as well, so an empty new password
        // also leaves the confirm button disabled.
        if (TextUtils.isEmpty(editable) && PasswordResetActivity.getConfirmPwdInput(activity) != null) {
            PasswordResetActivity.getConfirmPwdInput(activity).setText("");
        }
        // The same trimmed-equality rule ConfirmPwdWatcher uses, so editing either field gives the
        // same button state.
        if (!TextUtils.isEmpty(editable) && PasswordResetActivity.getConfirmPwdInput(activity).getText().toString().trim().
                equals(PasswordResetActivity.getNewPwdInput(activity).getText().toString().trim())) {
            PasswordResetActivity.getConfirmButton(activity).setEnabled(true);
        } else {
            PasswordResetActivity.getConfirmButton(activity).setEnabled(false);
        }

        PasswordResetActivity.getConfirmButton(activity)
                .setTextColor(ResourceUtil2.getColor(PasswordResetActivity.getContext(activity), PasswordResetActivity.getConfirmButton(activity).isEnabled() ? R.color.app_title_white : R.color.image_item_text_color));

        PasswordResetActivity.getClearNewIcon(activity).setVisibility(TextUtils.isEmpty(editable) ? View.GONE : View.VISIBLE);
    }
}
