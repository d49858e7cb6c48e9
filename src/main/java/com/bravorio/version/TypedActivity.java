package com.bravorio.version;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.bravorio.fsds.account.DownloadDummyActivity;
import com.bravorio.fsds.account.ForwardDummyActivity;
import com.bravorio.fsds.account.KeepAliveActivity;
import com.galtenor.kxqp.ui.BaseTransparentActivity;

/**
 * A transparent trampoline that picks one of the dummy activities by the int extra "type":
 * 1 ForwardDummyActivity, 2 DownloadDummyActivity, 3 KeepAliveActivity. The extras are passed on
 * and this activity finishes at once.
 */
public class TypedActivity extends BaseTransparentActivity {
    public static final int TYPE_FORWARD = 1;
    public static final int TYPE_DOWNLOAD = 2;
    public static final int TYPE_KEEP_ALIVE = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent source = getIntent();
        int type = source != null ? source.getIntExtra("type", 0) : 0;
        Log.d("TypedActivity", "onCreate: type = " + type);
        Class<?> target;
        switch (type) {
            case TYPE_FORWARD:
                target = ForwardDummyActivity.class;
                break;
            case TYPE_DOWNLOAD:
                target = DownloadDummyActivity.class;
                break;
            case TYPE_KEEP_ALIVE:
                target = KeepAliveActivity.class;
                break;
            default:
                target = null;
                break;
        }
        if (target != null) {
            Intent intent = new Intent(this, target);
            if (source.getExtras() != null) {
                intent.putExtras(source.getExtras());
            }
            startActivity(intent);
        }
        finish();
    }
}
