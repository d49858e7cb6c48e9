/*
 * Builds an Intent for CropImageActivity that carries the source image as its data and the
 * destination in MediaStore.EXTRA_OUTPUT. setSquareAspect adds ratio extras, start or
 * startForResult launch it, and getOutputUri reads the destination back from an intent carrying
 * the same extra.
 */
package com.bravorio.fsds.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

public class CropBuilder {
    public Intent intent;

    public CropBuilder(Uri inputFileUri, Uri outputFileUri) {
        intent = new Intent();
        intent.setData(inputFileUri);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
    }

    public static Uri getOutputUri(Intent intent) {
        return intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    }

    public static CropBuilder create(Uri inputFileUri, Uri outputFileUri) {
        CropBuilder builder = new CropBuilder(inputFileUri, outputFileUri);
        return builder;
    }

    public CropBuilder setSquareAspect() {
        // Both extras set to 1 ask for a 1:1 crop; without this call no aspect extras are sent.
        intent.putExtra("aspect_x", 1);
        intent.putExtra("aspect_y", 1);
        return this;
    }

    public Intent buildIntent(Context context) {
        // Changes and returns the same intent each time, so later extras still apply to it.
        intent.setClass(context, CropImageActivity.class);
        return intent;
    }

    public void start(Activity context) {
        // Callers handling the result must compare against this same request code.
        startForResult(context, 0x1a35);
    }

    public void startForResult(Activity context, int requestCode) {
        Intent intent = buildIntent(context);
        context.startActivityForResult(intent, requestCode);
    }
}
