package com.bravorio.fsds.ads;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

/**
 * Base of the bridges through which the host app hands its calls on. It keeps the Application
 * given at start; subclasses add their own handling and call these first.
 */
public class BaseBridge {
    protected static Application application;

    /** Called from the host's Application.onCreate. */
    public void onApplicationCreate(Application app) {
        application = app;
    }

    /** Called with an intent the host received; the base keeps the application context. */
    public void onIntent(Context context, Intent intent) {
        if (application == null && context != null && context.getApplicationContext() instanceof Application) {
            application = (Application) context.getApplicationContext();
        }
    }
}
