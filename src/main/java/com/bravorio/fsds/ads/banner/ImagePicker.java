package com.bravorio.fsds.ads.banner;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.bravorio.fsds.account.AppItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lets the user pick a picture (ImageShowActivity) and hands it to the page that asked: as a file
 * path ({@link ImageLoadCallback}) or, cropped square, as a bitmap ({@link PickCallback}). Also
 * holds the bitmap and file helpers of the avatar, icon and feedback pictures.
 */
public class ImagePicker {
    private static final String TAG = "ImagePicker";
    private static final ImagePicker INSTANCE = new ImagePicker();

    private ImageLoadCallback loadCallback;
    private PickCallback pickCallback;

    /** Result of a pick as a file path. */
    public interface ImageLoadCallback {
        void imageLoadComplete(String path);

        void imageLoadFailed(String path);
    }

    /** Result of a pick as a square bitmap. */
    public interface PickCallback {
        void onSuccess(Bitmap bitmap);

        void onError(String msg);
    }

    public static ImagePicker getInstance() {
        return INSTANCE;
    }

    /** Picks one picture as it is; the path arrives in {@code callback}. */
    public void pickImage(Context context, ImageLoadCallback callback) {
        loadCallback = callback;
        pickCallback = null;
        start(context, false, true);
    }

    public void pick(Context context, ImageLoadCallback callback) {
        pickImage(context, callback);
    }

    /**
     * Picks one picture; the path arrives in {@code callback}. {@code needCrop} crops it square
     * first, {@code origin} keeps the picture as it is.
     */
    public void pickImage(Context context, ImageLoadCallback callback, boolean needCrop, boolean origin) {
        loadCallback = callback;
        pickCallback = null;
        start(context, needCrop, origin);
    }

    /** Picks one picture and crops it square; the bitmap arrives in {@code callback}. */
    public void pickImage(Context context, PickCallback callback) {
        pickCallback = callback;
        loadCallback = null;
        start(context, true, false);
    }

    private void start(Context context, boolean needCrop, boolean origin) {
        MediaManager.getInstance().clear();
        Intent intent = new Intent(context, ImageShowActivity.class);
        intent.putExtra("needCrop", needCrop);
        intent.putExtra("origin", origin);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The picker page put the picture, unchanged, into slot 0. */
    public void onOriginPicked() {
        deliver();
    }

    /** The picker page put the picture into slot 0; {@code ok} false when none was chosen. */
    public void onPicked(boolean ok) {
        if (ok) {
            deliver();
        } else {
            fail("nothing picked");
        }
    }

    /** The picker page put the cropped picture into slot 0. */
    public void onCropped() {
        deliver();
    }

    private void deliver() {
        AppItem item = MediaManager.getInstance().getImage(0);
        String path = item == null ? null : item.path;
        if (TextUtils.isEmpty(path)) {
            fail(path);
            return;
        }
        ImageLoadCallback load = loadCallback;
        PickCallback pick = pickCallback;
        loadCallback = null;
        pickCallback = null;
        if (load != null) {
            load.imageLoadComplete(path);
        } else if (pick != null) {
            Bitmap bitmap = decodeBitmap(path, 400, 400);
            if (bitmap != null) {
                pick.onSuccess(rotateBitmap(readPictureDegree(path), bitmap));
            } else {
                pick.onError("cannot read " + path);
            }
        }
    }

    private void fail(String path) {
        ImageLoadCallback load = loadCallback;
        PickCallback pick = pickCallback;
        loadCallback = null;
        pickCallback = null;
        if (load != null) {
            load.imageLoadFailed(path);
        } else if (pick != null) {
            pick.onError("no picture");
        }
    }

    // ---------------- files ----------------

    private static String dir(File parent, String name) {
        File dir = new File(parent, name);
        if (!dir.exists() && !dir.mkdirs()) {
            Log.d(TAG, "cannot create " + dir);
        }
        return dir.getAbsolutePath() + File.separator;
    }

    /** Folder of the avatar and icon pictures, ending with a separator. */
    public static String getImageDir(Context context) {
        return dir(context.getFilesDir(), "images");
    }

    /** Folder of the avatar ("usericon" + user id), ending with a separator. */
    public static String getAvatarDir(Context context) {
        return getImageDir(context);
    }

    /**
     * A Uri that another app (the system crop page) may read {@code file} through: a content Uri
     * of the app's file provider from Android 7 on, where file Uris may not leave the app.
     */
    public static Uri getUriForFile(File file, Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }

    /** Folder of cropped pictures, ending with a separator. */
    public static String getCropDir(Context context) {
        return dir(context.getCacheDir(), "crop");
    }

    /** A new file path in the image folder: time stamp plus {@code suffix}. */
    public static String generateFileName(Context context, String suffix) {
        return getImageDir(context) + System.currentTimeMillis() + suffix;
    }

    /** Copies a picked picture into the app's cache so it can be read as a file; null on failure. */
    public static String copyUriToAppPrivateDirectory(Context context, Uri uri) {
        File out = new File(getCropDir(context), "picked_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                os.write(buffer, 0, read);
            }
            return out.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            Log.d(TAG, "copyUriToAppPrivateDirectory: " + e.getMessage());
            return null;
        }
    }

    /** Saves {@code bitmap} scaled to width x height as PNG at {@code name + tag}. */
    public void saveBitmap(Bitmap bitmap, int width, int height, String name, String tag) {
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        try (OutputStream os = new FileOutputStream(name + tag)) {
            scaled.compress(Bitmap.CompressFormat.PNG, 100, os);
        } catch (IOException e) {
            Log.d(TAG, "saveBitmap: " + e.getMessage());
        }
    }

    /**
     * A JPEG copy of the picture at {@code path} of at most {@code maxBytes} bytes (quality lowered
     * step by step, then size halved), for upload; null when it cannot be read.
     */
    public static File compressImage(Context context, String path, long maxBytes) {
        Bitmap bitmap = decodeBitmap(path, 1080, 1920);
        if (bitmap == null) {
            return null;
        }
        bitmap = rotateBitmap(readPictureDegree(path), bitmap);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        while (maxBytes > 0 && bytes.size() > maxBytes) {
            if (quality > 30) {
                quality -= 15;
            } else {
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / 2),
                        Math.max(1, bitmap.getHeight() / 2), true);
            }
            bytes.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
            if (bitmap.getWidth() <= 1 && bitmap.getHeight() <= 1) {
                break;
            }
        }
        File out = new File(context.getCacheDir(), "upload_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream os = new FileOutputStream(out)) {
            bytes.writeTo(os);
            return out;
        } catch (IOException e) {
            Log.d(TAG, "compressImage: " + e.getMessage());
            return null;
        }
    }

    // ---------------- bitmaps ----------------

    /**
     * Reads the picture at {@code path}, sampled down so it is not much larger than width x height
     * (0 for no limit); null when the file is missing or not a picture.
     */
    public static Bitmap decodeBitmap(String path, int width, int height) {
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        if (width > 0 && height > 0) {
            while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap loadBitmap(String path, int width, int height) {
        return decodeBitmap(path, width, height);
    }

    /** Rotation the camera recorded for the picture (0, 90, 180 or 270). */
    public static int readPictureDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    public static Bitmap rotateBitmap(int degree, Bitmap bitmap) {
        if (degree == 0 || bitmap == null) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * The centre square of {@code bitmap} scaled to width x height; x and y move the square from
     * the centre.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height, int x, int y) {
        if (bitmap == null) {
            return null;
        }
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        int left = Math.max(0, Math.min(bitmap.getWidth() - side, (bitmap.getWidth() - side) / 2 + x));
        int top = Math.max(0, Math.min(bitmap.getHeight() - side, (bitmap.getHeight() - side) / 2 + y));
        Bitmap square = Bitmap.createBitmap(bitmap, left, top, side, side);
        return Bitmap.createScaledBitmap(square, width, height, true);
    }

    public static Bitmap cropBitmap(Bitmap bitmap, int width, int height, int x, int y) {
        return scaleBitmap(bitmap, width, height, x, y);
    }
}
