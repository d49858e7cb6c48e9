/*
 * Adapts a SettingsActivity.Callback to a switch's checked-change listener. Every toggle is
 * forwarded, with the button and its new state, to the static SettingsActivity.onSwitchChanged,
 * together with the callback fixed at construction.
 */
package com.bravorio.fsds.account;

import retrofit2.Callback;

import android.widget.CompoundButton;

public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    private final SettingsActivity.Callback callback;

    public CheckedChangeListener(SettingsActivity.Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SettingsActivity.onSwitchChanged(callback, buttonView, isChecked);
    }
}
