package com.bravorio.fsds.account;

import retrofit2.Callback;

import android.widget.CompoundButton;

public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    public CheckedChangeListener(SettingsActivity.Callback callback) {
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SettingsActivity.onSwitchChanged(null, buttonView, isChecked);
    }
}
