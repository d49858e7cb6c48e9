package com.bravorio.fsds.account;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import page.PageNameProvider;

/**
 * Base of the account and settings pages: status bar helpers, the soft keyboard, and the page
 * name used in reports. Subclasses name their page by overriding one of getPageTitle,
 * pageTitle, getPageName or b; {@link #getPageTitle()} reaches whichever one is overridden.
 */
public class BaseActivity2 extends Activity implements PageNameProvider {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /** Name of this page in reports. */
    public String getPageTitle() {
        return pageTitle();
    }

    public String pageTitle() {
        return getPageName();
    }

    @Override
    public String getPageName() {
        return b();
    }

    public String b() {
        return getClass().getSimpleName();
    }

    /** Whether the content view leaves room for the status bar. */
    public void setFitSystemWindow(boolean fit) {
        ViewGroup content = findViewById(android.R.id.content);
        if (content != null && content.getChildCount() > 0) {
            content.getChildAt(0).setFitsSystemWindows(fit);
        }
    }

    /** Draws the page under a transparent status bar, or gives the bar back its own space. */
    public void setTranslucentStatus(boolean translucent) {
        Window window = getWindow();
        if (translucent) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility()
                    & ~(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE));
        }
    }

    /** Dark status bar icons on a light page ({@code light} true), light icons otherwise. */
    public void setStatusBarLightMode(boolean light) {
        View decor = getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /** Paints the status bar with {@code drawable} (a colour, or the top of a picture). */
    public void setStatusBarBackground(Context context, Drawable drawable) {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (drawable instanceof android.graphics.drawable.ColorDrawable) {
            window.setStatusBarColor(((android.graphics.drawable.ColorDrawable) drawable).getColor());
        } else {
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setBackgroundDrawable(drawable);
        }
    }

    /** Focuses {@code editText} and opens the keyboard for it. */
    public void showSoftInput(EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
