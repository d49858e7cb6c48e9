/*
 * Runnable that defers a broadcast inside this package. It holds the action, context, source tag
 * and intent, and on run passes them to GameUtil.e, which copies the intent's extras and sends the
 * broadcast.
 */
package com.bravorio.version;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class IntentLauncher implements Runnable {
    public final String action;
    public final Context context;
    public final String from;
    public final Intent intent;

    public IntentLauncher(String action, Context context, String from, Intent intent) {
        this.action = action;
        this.context = context;
        this.from = from;
        this.intent = intent;
    }

    @Override
    public void run() {
        // A null or empty action sends nothing.
        if (TextUtils.isEmpty(action)) {
            return;
        }
        GameUtil.e(context, action, from, intent);
    }
}
