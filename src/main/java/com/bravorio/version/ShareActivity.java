package com.bravorio.version;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Opened from the share page of the main banner: hands the app's name to the system share sheet
 * and closes.
 */
public class ShareActivity extends Activity {
    private static final String TAG = "ShareActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CharSequence appName = getApplicationInfo().loadLabel(getPackageManager());
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, appName);
        send.putExtra(Intent.EXTRA_TEXT, appName);
        try {
            startActivity(Intent.createChooser(send, getString(R.string.ic_share)));
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "onCreate: no app to share with");
        }
        finish();
    }
}
