/*
 * Transparent activity whose only job is to start VL's process guard shortly after it is created,
 * logging the process it runs in. It closes on its first pause. Callers go through the static
 * start method, which works from any Context.
 */
package com.bravorio.fsds.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.galtenor.kxqp.util.ProcessUtil;
import com.galtenor.kxqp.ui.BaseTransparentActivity;
import com.galtenor.kxqp.util.ThreadUtil;
import com.bravorio.fsds.process.VL;

import page.PageNameProvider;

public class KeepAliveActivity extends BaseTransparentActivity implements PageNameProvider {
    private static final String NAME = "DummyActivity3";

    @Override
    @NonNull
    public String getPageName() {
        return "DummyActivity3";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(NAME, "onCreate: "+android.os.Process.myPid());
        // The guard is posted through ThreadUtil with a 500 ms delay rather than called inline, so
        // onCreate returns before it starts.
        ThreadUtil.postDelayed(KeepAliveActivity.this::launchProcessGuard, 500L);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(NAME, "onResume: ");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(NAME, "onStop: ");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(NAME, "onPause: ");
        // Finishing here keeps the activity alive only while it stays in the foreground.
        finish();
    }

    private void launchProcessGuard() {
        VL.startProcessGuard(KeepAliveActivity.this);
    }

    public static void start(final Context context) {
        Log.d(NAME, "startSelf: " + context + ", " + ProcessUtil.getProcessName()+", "+ android.os.Process.myPid());
        Intent intent = new Intent(context, KeepAliveActivity.class);
        // NEW_TASK is required when the given context is not an Activity, such as a service or the
        // application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
