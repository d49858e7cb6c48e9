/*
 * For FragmentActivity screens on Android 8.0 only, runs OrientationFixer.fixOrientation when
 * shouldFixOrientation agrees and logs the result, all before FragmentActivity's own onCreate;
 * every other version goes directly to super.onCreate.
 */
package com.galtenor.kxqp.ui;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import orientation.OrientationFixer;

public class BaseTransparentFragmentActivity extends FragmentActivity {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && OrientationFixer.shouldFixOrientation(this)) {
            // The fix itself is the call inside the log string, so it runs only within this
            // branch.
            Log.d("BaseTransparentFragAct", "onCreate fixOrientation when Oreo, result = " + OrientationFixer.fixOrientation(this));
        }
        super.onCreate(savedInstanceState);
    }
}
