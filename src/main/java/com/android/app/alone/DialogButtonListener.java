/*
 * Update-prompt callback bound to one UpdateInfo: the left button starts the clone through T
 * unless StubActivity.o returns true, and the right button calls n for every update type but "3".
 */
package com.android.app.alone;

import android.text.TextUtils;
import android.util.Log;

import com.bravorio.fsds.account.ApkVersionInfo;
import com.bravorio.fsds.account.UpdateInfo;

public class DialogButtonListener implements ApkVersionInfo.UpdateCallback {
    public final StubActivity activity;
    public final UpdateInfo updateInfo;

    public DialogButtonListener(StubActivity activity, UpdateInfo updateInfo) {
        this.activity = activity;
        this.updateInfo = updateInfo;
    }

    @Override
    public void onClickLeft() {
        if (StubActivity.o(activity)) {
            return;
        }
        activity.T();
    }

    @Override
    public void onClickRight() {
        Log.d("StubActivity", "onClickRight: ");
        // TextUtils.equals treats null as equal only to null, so a null update type still reaches
        // n.
        if (!TextUtils.equals(updateInfo.getUpdateType(), "3")) {
            StubActivity.n(activity, true);
        }
    }
}
