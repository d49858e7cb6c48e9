package com.bravorio.fsds.core;

import android.app.Activity;

/** The activity that hosts the home page, as the page's parts need it. */
public class MainDelegate {
    public final Activity activity;

    public MainDelegate(Activity activity) {
        this.activity = activity;
    }

    public boolean isAlive() {
        return ActivityChecker.isAlive(activity);
    }
}
