package com.bravorio.fsds.ads.banner;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Takes a picture with the device's camera app for the picker page. The picture is written to a
 * new file in the app's external pictures folder (cache when there is none), which MediaManager
 * keeps so that the page can read it when the camera returns.
 */
public class CameraManager {
    private static final String TAG = "CameraManager";
    private static final CameraManager INSTANCE = new CameraManager();

    public static CameraManager getInstance() {
        return INSTANCE;
    }

    /** Starts the camera; the result comes to activity.onActivityResult with requestCode. */
    public void openCamera(Activity activity, int requestCode) {
        File dir = activity.getExternalFilesDir("Pictures");
        if (dir == null) {
            dir = new File(activity.getCacheDir(), "Pictures");
        }
        if (!dir.exists() && !dir.mkdirs()) {
            Log.d(TAG, "openCamera: cannot create " + dir);
        }
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        MediaManager.getInstance().setCameraFile(file);
        Uri uri;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Log.d(TAG, "openCamera: no camera app " + e);
            MediaManager.getInstance().setCameraFile(null);
        }
    }
}
