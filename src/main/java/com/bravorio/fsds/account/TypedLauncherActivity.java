/*
 * Sets the intent's "type" extra to 3 before TypedActivity's onCreate runs, so it is already
 * there.
 */
package com.bravorio.fsds.account;

import android.os.Bundle;

import com.bravorio.version.TypedActivity;

public class TypedLauncherActivity extends TypedActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("type", 3);
        super.onCreate(savedInstanceState);
    }
}
