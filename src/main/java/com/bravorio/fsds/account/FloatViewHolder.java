package com.bravorio.fsds.account;

import android.view.View;
import android.view.WindowManager;

/** The float window view currently shown (ATFU.floatHolder) with the layout it was added with. */
public class FloatViewHolder {
    public View view;
    public WindowManager.LayoutParams params;

    public FloatViewHolder(View view, WindowManager.LayoutParams params) {
        this.view = view;
        this.params = params;
    }

    /** True while the view is attached to a window. */
    public boolean isShowing() {
        return view != null && view.isAttachedToWindow();
    }
}
