package com.bravorio.fsds.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * A second launcher entry of the app. It opens the normal start page (LauncherActivity) with
 * from = "hello", so the first start shows the guide; GameUtil.hideHelloActivity turns the entry
 * off.
 */
public class HelloActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, LauncherActivity.class);
        Intent source = getIntent();
        if (source != null && source.getExtras() != null) {
            intent.putExtras(source.getExtras());
        }
        intent.putExtra("from", "hello");
        startActivity(intent);
        finish();
    }
}
