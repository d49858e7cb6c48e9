package com.mibelor.maid.core;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.android.app.util.resource.ResourceUtil;

/**
 * Screen measures and layout ids by name.
 */
public final class ScreenUtil {

    private ScreenUtil() {
    }

    public static int getScreenWidth(Context context) {
        return ResourceUtil.getScreenWidth(context);
    }

    public static int dip2px(Context context, float dp) {
        return ResourceUtil.dip2px(context, dp);
    }

    public static int getLayoutId(Context context, String name) {
        return ResourceUtil.getIdentifier(context, name, "layout");
    }

    public static int getStatusBarHeight(Context context) {
        return ResourceUtil.getStatusBarHeight(context);
    }

    /**
     * Padding the title bar needs on top: the status bar height when the activity draws under a
     * translucent or layout-fullscreen status bar, else 0.
     */
    @SuppressWarnings("deprecation")
    public static int getTopPadding(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return 0;
        }
        Window window = activity.getWindow();
        boolean translucent = (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
        boolean behind = (window.getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0;
        return translucent || behind ? getStatusBarHeight(activity) : 0;
    }
}
