/*
 * Base activity that tints the status bar, pads and colours a title bar, tracks foreground state
 * and picks the closing animation. Each onResume runs applyTitleStyle, which pads the view named
 * "top" on the first resume only, colours it, marks the app foreground through AppState and, when
 * tinting is on and the colour resource resolves, calls applyStatusBarColor. That method detaches
 * its reused status bar strip with removeStatusBarView before adding it to the decor view again.
 * onStop clears the foreground mark, and finish overrides the exit transition.
 */
package com.galtenor.kxqp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.bravorio.fsds.account.AppState;
import com.android.app.util.resource.ResourceUtil;
import com.mibelor.maid.core.ScreenUtil;
import com.mibelor.maid.core.ViewUtil;

public class ExportBaseActivity extends Activity {
    /**
     * Single coloured strip, created lazily on the first tint and reused after that; it is
     * re-added to the decor view on each tint.
     */
    private View statusBarView;
    private Context activityContext;

    protected boolean statusBarTintEnabled = true;
    protected boolean slideAnimEnabled = true;
    //是否使用no_transition动画覆盖系统动画
    protected boolean noTransitionEnabled = false;
    /**
     * When true, no strip is added and the content child keeps its own insets handling.
     */
    private boolean immersive = false;
    public void setStatusBarImmersive(boolean immersive) {
        this.immersive = immersive;
    }

    /**
     * The color argument is a colour resource id, not an ARGB value; the getColor call below
     * resolves it. From API 21 the window bar is made transparent so the added strip shows
     * through; on KitKat the translucent flag lets content draw under the bar. A context that is
     * not an Activity throws ClassCastException at the cast.
     */
    @SuppressLint("NewApi")
    public void applyStatusBarColor(Context context, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = ((Activity) context).getWindow();
            if (Build.VERSION.SDK_INT >=21) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }

            ViewGroup decorView = (ViewGroup) window.getDecorView();
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    getStatusBarHeight());
            if (statusBarView == null) {
                statusBarView = new View(this);
            }
            if(!immersive){
                color = getResources().getColor(color);
                statusBarView.setBackgroundColor(color);
                statusBarView.setLayoutParams(layoutParams);
                // The strip is reused, so it must be detached first; adding a view that still has
                // a parent throws IllegalStateException on the second resume.
                removeStatusBarView(context);
                decorView.addView(statusBarView);
            }else{
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
            // Making the first content child fit system windows pushes it below the strip instead
            // of under it.
            ViewGroup mContentView = (ViewGroup) findViewById(Window.ID_ANDROID_CONTENT);
            ViewGroup mChildView = (ViewGroup) mContentView.getChildAt(0);
            if (mChildView != null && !immersive) {
                mChildView.setFitsSystemWindows(true);
                mChildView.setClipToPadding(true);
            }
        }
    }

    /**
     * Repeats the window flag setup, then detaches the strip. Any exception, such as a
     * ClassCastException for a context that is not an Activity, is logged and swallowed.
     */
    public void removeStatusBarView(Context context){//移除状态栏颜色视图
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && statusBarView != null) {
            Window window = null;
            try {
                window = ((Activity) context).getWindow();
                if (Build.VERSION.SDK_INT >=21) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(Color.TRANSPARENT);
                } else {
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
                ViewGroup decorView = (ViewGroup) window.getDecorView();
                decorView.removeView(statusBarView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityContext = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        applyTitleStyle();
    }

    /**
     * topPaddingEnabled gates all title styling; insetsPending limits the top inset padding to the
     * first resume of this instance.
     */
    boolean topPaddingEnabled = true;
    boolean insetsPending = true;
    protected void applyTitleStyle() {
        if (topPaddingEnabled) {
            View view = ViewUtil.findViewByName("top", findViewById(android.R.id.content));
            if (insetsPending) {
                insetsPending = false;
                int insetTop = ScreenUtil.getTopPadding(this);
                ViewUtil.setPadding(view, 0, insetTop, 0, 0);
            }
            // The background goes on a view named "top" that is searched for inside the padded
            // one.
            view = (View) ViewUtil.findViewByName("top", view);
            ViewUtil.applyBackground(view, ResourceUtil.getColor(this, "add_title_bg"), "top");
        }
        AppState.setForeground(true);
        if (statusBarTintEnabled) {
            // A zero id means the colour resource was not found, so the status bar is left as it
            // is.
            int color = ResourceUtil.getColorId(this, "add_title_bg");
            if (color != 0) {
                applyStatusBarColor(this, color);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppState.setForeground(false);
    }

    public int getStatusBarHeight() {
        return ScreenUtil.getStatusBarHeight(this);
    }

    public void setStatusBarTintEnabled(boolean statusBarTintEnabled) {
        this.statusBarTintEnabled = statusBarTintEnabled;
    }

    @Override
    public void finish() {
        super.finish();
        // The slide animation wins over noTransitionEnabled, and a (0, 0) pair turns the system
        // animation off. Animations are looked up by name, so one that is missing resolves to id
        // 0.
        if (slideAnimEnabled) {
            overridePendingTransition(getResources().getIdentifier("slide_right_in", "anim", getPackageName()),
                    getResources().getIdentifier("slide_right_out", "anim", getPackageName()));
        } else if (noTransitionEnabled) {
            overridePendingTransition(0, 0);
        }
    }
}
