package com.bravorio.fsds.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.bravorio.version.R;

/**
 * Navigation page of a new user, opened by the launcher while navigation is not done ("nav" false
 * in the "hello" preferences). A tap on the page finishes the navigation: the guide counts as
 * viewed, "nav" is stored, and the launcher is started again with from = "hello", which then goes
 * on to the main screen. The launcher's "action.finish.self" broadcast closes this page.
 */
public class NavigationActivity extends Activity {
    private static final String TAG = "NavigationActivity";

    public int defDisplayStyle = -1;
    public boolean navigationFinished;

    public final BroadcastReceiver finishSelfReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive: " + intent.getAction());
            if (!isFinishing()) {
                finish();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        defDisplayStyle = getIntent().getIntExtra("defDisplayStyle", -1);
        setContentView(R.layout.activity_hello);
        IntentFilter finishFilter = new IntentFilter(getPackageName() + "action.finish.self");
        // The broadcast comes only from this app's launcher, so the receiver is not exported.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(finishSelfReceiver, finishFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(finishSelfReceiver, finishFilter);
        }
        View content = findViewById(android.R.id.content);
        content.setOnClickListener(v -> finishNavigation());
        View bottom = findViewById(R.id.rl_bottom_launch);
        if (bottom != null) {
            bottom.setVisibility(View.VISIBLE);
            bottom.setOnClickListener(v -> finishNavigation());
        }
    }

    /** Stores the navigation as done and hands the flow back to the launcher. */
    public final void finishNavigation() {
        if (navigationFinished) {
            return;
        }
        navigationFinished = true;
        getSharedPreferences("hello", Context.MODE_PRIVATE).edit()
                .putBoolean("guide_viewed", true)
                .putBoolean("nav", true)
                .apply();
        if (defDisplayStyle >= 0) {
            getSharedPreferences("global_config", Context.MODE_PRIVATE).edit()
                    .putInt("defDisplayStyle", defDisplayStyle).apply();
        }
        Intent intent = new Intent(this, LauncherActivity.class);
        intent.putExtra("from", "hello");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back also ends the navigation rather than leaving a new user on an empty screen.
        finishNavigation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(finishSelfReceiver);
        } catch (Exception e) {
            Log.e(TAG, "onDestroy: " + e.getMessage());
        }
    }
}
