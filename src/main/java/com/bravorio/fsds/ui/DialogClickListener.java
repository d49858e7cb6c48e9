/*
 * Holds a MainFragment and two strings for a dialog callback whose positive and negative handlers
 * are native methods; all three fields are public, final and set once in the constructor.
 */
package com.bravorio.fsds.ui;

import android.app.Dialog;

import com.bravorio.fsds.account.DialogUtil;

public class DialogClickListener implements DialogUtil.DialogCallback {
    public final MainFragment fragment;
    public final String first;
    public final String second;
    public DialogClickListener(MainFragment fragment, String first, String second) {
        this.fragment = fragment;
        this.first = first;
        this.second = second;
    }

    @Override
    public native void onPositive(Dialog dialog);

    @Override
    public native void onNegative(Dialog dialog);
}
