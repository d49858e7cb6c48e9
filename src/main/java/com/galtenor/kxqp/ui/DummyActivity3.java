/*
 * Activity that does no other work and finishes itself half a second after each resume.
 */
package com.galtenor.kxqp.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.galtenor.kxqp.util.ThreadUtil;

public class DummyActivity3 extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("DummyActivity3", "onCreate: ");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("DummyActivity3", "onResume: ");
        // Scheduled on every onResume, so each return to the screen queues another finish after
        // 500 ms.
        ThreadUtil.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("DummyActivity3", "run: finish");
                DummyActivity3.this.finish();
            }
        }, 500L);
    }
}
