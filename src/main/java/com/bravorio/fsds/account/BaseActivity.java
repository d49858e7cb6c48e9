package com.bravorio.fsds.account;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.bravorio.version.R;

/**
 * Base for activities; it keeps common handles set in onCreate and a default click listener that
 * does nothing. It is a FragmentActivity (through BasePageActivity, which also gives the page title
 * for reports) because subclasses host fragments (the main screen's ViewPager2 pages, the login
 * fragments) and use getSupportFragmentManager and registerForActivityResult.
 */
public abstract class BaseActivity extends BasePageActivity implements View.OnClickListener {

    public Context context;
    public Resources resources;
    public String packageName;

    /**
     * 动画类型：左移入，左移出
     */
    public int slideInAnim;
    public int slideOutAnim;

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored for subclasses; these fields stay null until onCreate has run.
        context = BaseActivity.this;
        resources = this.getResources();
        packageName = this.getPackageName();

        // Subclasses may use these ids for their transitions.
        slideInAnim = R.anim.slide_left_in;
        slideOutAnim = R.anim.slide_left_out;
    }

    /**
     * Dark status bar icons ({@code dark} true, for a light page) or light ones.
     */
    public void setStatusBarDark(boolean dark) {
        View decor = getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * Paints the status bar with the colour resource {@code colorRes}.
     */
    public void setStatusBarColor(Context context, int colorRes) {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(context.getResources().getColor(colorRes));
    }

    /**
     * Paints the status bar with {@code drawable}: a colour directly, any other drawable as the
     * window background behind a transparent status bar.
     */
    public void setStatusBarBackground(Context context, Drawable drawable) {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (drawable instanceof ColorDrawable) {
            window.setStatusBarColor(((ColorDrawable) drawable).getColor());
        } else {
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Sets up the status bar above the page's title bar: transparent over the page
     * ({@code transparent} true) or in the title bar colour (add_title_bg).
     */
    public void initTitleBar(boolean transparent) {
        if (transparent) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else {
            setStatusBarColor(this, R.color.add_title_bg);
        }
    }
}
