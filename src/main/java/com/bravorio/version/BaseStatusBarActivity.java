/*
 * Base activity that paints a coloured strip behind the status bar and pushes the title bar below
 * the notch or status area. onCreate may first repair orientation on Oreo, then colours the status
 * bar. Each onResume runs updateTitleBar, which offsets and colours the top view, marks
 * GlobalConfig ready and recolours the status bar; onStop clears the ready flag again. Subclasses
 * steer this through the public flags, which must be set before the callback that reads them runs.
 */
package com.bravorio.version;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.android.app.util.resource.ResourceUtil;
import com.galtenor.kxqp.util.ViewFinder;
import com.galtenor.kxqp.util.ResourceUtil2;

import orientation.OrientationFixer;

import app.config.GlobalConfig;

import com.galtenor.kxqp.util.ButtonStyler;

public class BaseStatusBarActivity extends Activity {
    public View statusBarView;
    public Context activityInstance;
    public boolean fixStatusBar = true;
    public boolean finishAnimated = true;
    public boolean finishNoAnimation = false;
    public boolean transparentStatusBar = false;
    public boolean titleBarEnabled = true;
    public boolean firstLayout = true;
    /**
     * When true, onCreate colours the status bar at once (if fixStatusBar is on). Subclasses that
     * draw their first screen full screen, such as the launcher, set it to false before calling
     * super.onCreate and handle the status bar themselves.
     */
    public boolean applyStatusBarOnCreate = true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and only on API 26 exactly, when OrientationFixer asks for
        // it; the result is only logged.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && OrientationFixer.shouldFixOrientation(this)){
            boolean result = OrientationFixer.fixOrientation(this);
            Log.d("BaseActivity", "onCreate fixOrientation when Oreo, result = " + result);
        }
        super.onCreate(savedInstanceState);
        activityInstance = this;
        if (applyStatusBarOnCreate && fixStatusBar) {
            setStatusBarColor2(this, R.color.add_title_bg);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the status strip is rebuilt each time; setStatusBarColor2
        // removes the previous strip first to keep a single copy.
        updateTitleBar();
    }

    /**
     * Applies the status-height margin to the top view only once per instance, guarded by
     * firstLayout, so later resumes do not apply it again. The top background and status colour
     * are redone on every call, and GlobalConfig is marked ready even when the title bar is
     * disabled.
     */
    public void updateTitleBar(){
        //如果使用标题栏, 沉浸式状态栏下需要调整top的布局
        if (titleBarEnabled){
            View contentView = findViewById(Window.ID_ANDROID_CONTENT);
            View top = ViewFinder.findViewById(R.id.top, contentView);
            if (firstLayout){
                firstLayout = false;
                int statusHeight = ResourceUtil.getDiffOfNotch_StatusHeight(this);
                ButtonStyler.setMarginDiff(top, 0, statusHeight, 0, 0);
            }

            //非沉浸式状态栏下top需设置背景颜色
            View rlTop = ViewFinder.findViewById(R.id.top, top);
            ButtonStyler.setBgColor(rlTop, ResourceUtil2.getColor(this, R.color.add_title_bg), "top");
        }
        // Stays true while this activity is in front; onStop sets it back to false.
        GlobalConfig.setReady(true);

        //状态栏颜色
        if (fixStatusBar)
            setStatusBarColor2(this, R.color.add_title_bg);
    }

    @Override
    public void onStop() {
        super.onStop();
        GlobalConfig.setReady(false);
    }

    public int getNotchStatusHeight() {
        int notchHeight = ResourceUtil.getNotchStatusHeight(this);
        return notchHeight;
    }

    @SuppressLint("NewApi")
    public void setStatusBarColor2(Context ctx, int color) {
        Activity activity = (Activity) ctx;
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        ViewGroup decorView = (ViewGroup) window.getDecorView();
        int statusBarHeight = getNotchStatusHeight();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
        // One strip view is kept per activity and reused, so repeated calls only recolour and
        // re-attach it.
        if (statusBarView == null) {
            statusBarView = new View(this);
        }
        if (!this.transparentStatusBar) {
            int statusBarColor = getResources().getColor(color);
            statusBarView.setBackgroundColor(statusBarColor);

            statusBarView.setLayoutParams(layoutParams);
            // Detaching first matters because addView throws IllegalStateException for a view that
            // already has a parent.
            removeStatusBarView(ctx);
            decorView.addView(statusBarView);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        // The first child of the content frame is the layout given to setContentView; it is null
        // before one is set, hence the check.
        ViewGroup rootView = (ViewGroup) ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
        if (rootView != null && !this.transparentStatusBar) {
            // fitsSystemWindows pads the layout by the status-bar inset, so content starts below
            // the coloured strip instead of under it.
            rootView.setFitsSystemWindows(true);
            rootView.setClipToPadding(true);
        }
    }

    /**
     * Resets the same window flags as setStatusBarColor2 and detaches the strip; any failure, such
     * as ctx not being an Activity, is printed and ignored.
     */
    public void removeStatusBarView(Context ctx) {
        if (statusBarView != null) {
            try {
                Activity activity = (Activity) ctx;
                Window window = activity.getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
                ViewGroup decorView = (ViewGroup) window.getDecorView();
                decorView.removeView(statusBarView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Read by onCreate and each updateTitleBar, so a change shows from the next resume.
     */
    public void setFixStatusBar(boolean isFix) {
        this.fixStatusBar = isFix;
    }

    @Override
    public void finish() {
        // finishAnimated wins over finishNoAnimation; with both false, the system's default
        // transition is kept.
        super.finish();
        if (finishAnimated) {
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        } else if (finishNoAnimation) {
            overridePendingTransition(0, 0);
        }
    }

    public void setTransparentStatusBar(boolean isTransparent) {
        this.transparentStatusBar = isTransparent;
    }
}
