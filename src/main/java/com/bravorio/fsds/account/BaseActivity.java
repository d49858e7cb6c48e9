package com.bravorio.fsds.account;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.bravorio.version.R;

/**
 * Base for activities; it keeps common handles set in onCreate and a default click listener that
 * does nothing.
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {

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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored for subclasses; these fields stay null until onCreate has run.
        context = BaseActivity.this;
        resources = this.getResources();
        packageName = this.getPackageName();

        // Subclasses may use these ids for their transitions.
        slideInAnim = R.anim.slide_left_in;
        slideOutAnim = R.anim.slide_left_out;
    }
}
