/*
 * A DialogHelper.ClickListener whose left and right button callbacks do nothing.
 */
package com.bravorio.fsds.ads.banner;

import android.app.Dialog;

import com.mibelor.maid.core.DialogHelper;

public class EmptyCallback implements DialogHelper.ClickListener {

    @Override
    public void onClickLeft(Dialog dialog) {
    }

    @Override
    public void onClickRight(Dialog dialog) {
    }
}
