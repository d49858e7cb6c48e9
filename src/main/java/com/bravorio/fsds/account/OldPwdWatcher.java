/*
 * Enables the send button only while the old-password field has text, and colours the button to
 * match its enabled state. It shows that field's clear icon only when the field is non-empty.
 */
package com.bravorio.fsds.account;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.galtenor.kxqp.util.ResourceUtil2;
import com.bravorio.version.R;

/**
 * Implements TextWatcher directly rather than extending PasswordWatcher, so the two unused
 * callbacks are left empty here.
 */
public class OldPwdWatcher implements TextWatcher {
    public final PasswordResetActivity activity;

    public OldPwdWatcher(PasswordResetActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (TextUtils.isEmpty(editable)) {
            PasswordResetActivity.getSendCodeButton(activity).setEnabled(false);
        } else {
            PasswordResetActivity.getSendCodeButton(activity).setEnabled(true);
        }
        // The colour is read back from isEnabled, so the text colour always follows the state just
        // set.
        PasswordResetActivity.getSendCodeButton(activity).setTextColor(ResourceUtil2.getColor(PasswordResetActivity.getContext(activity),
                PasswordResetActivity.getSendCodeButton(activity).isEnabled() ? R.color.app_title_white : R.color.image_item_text_color));

        PasswordResetActivity.getClearOldIcon(activity).setVisibility(TextUtils.isEmpty(editable) ? View.GONE : View.VISIBLE);
    }

}
