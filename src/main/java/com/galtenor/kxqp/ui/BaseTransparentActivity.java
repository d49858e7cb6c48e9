/*
 * On Android 8.0 only, and only when OrientationFixer.shouldFixOrientation agrees, applies
 * OrientationFixer.fixOrientation and logs its result before the normal Activity setup runs; other
 * versions skip straight to super.onCreate.
 */
package com.galtenor.kxqp.ui;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;

import orientation.OrientationFixer;

public class BaseTransparentActivity extends Activity {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && OrientationFixer.shouldFixOrientation(this)) {
            // fixOrientation is called inside the log message, so it runs only when this branch is
            // taken.
            Log.d("BaseTransparentActivity", "onCreate fixOrientation when Oreo, result = " + OrientationFixer.fixOrientation(this));
        }
        super.onCreate(savedInstanceState);
    }
}
