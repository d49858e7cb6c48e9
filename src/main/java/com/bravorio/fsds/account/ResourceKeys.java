package com.bravorio.fsds.account;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.bravorio.fsds.ads.banner.RomUtil;

import java.io.File;
import java.util.Locale;

/**
 * Names of the guide resources the server sends per phone (pictures that show where a setting
 * is): a key is the ROM name, or with the flag the phone model, lower-cased with '_' for spaces,
 * plus a suffix such as "_applist" or "_launch". The same key names the folder under
 * {@link #getBaseDir} and the stored resource version.
 */
public class ResourceKeys {
    private static final String TAG = "ResourceKeys";

    private static String normalize(String name) {
        return name == null ? "" : name.trim().toLowerCase(Locale.ROOT).replace(" ", "_");
    }

    /** Key of this phone's ROM plus {@code suffix}, e.g. "miui_applist". */
    public static String buildKey(Context context, String suffix) {
        return normalize(RomUtil.getRomName(context)) + suffix;
    }

    /** With {@code byModel} the key is built from the phone model instead of the ROM. */
    public static String buildKeyWithFlag(Context context, String suffix, boolean byModel) {
        if (!byModel) {
            return buildKey(context, suffix);
        }
        return normalize(Build.MODEL) + suffix;
    }

    /** Folder that holds the downloaded guide resources, ending with a separator. */
    public static String getBaseDir(Context context) {
        File dir = new File(context.getFilesDir(), "guide_res");
        if (!dir.exists() && !dir.mkdirs()) {
            Log.d(TAG, "cannot create " + dir);
        }
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * Opens the vendor settings screen {@code packageName}/{@code className} of ROM
     * {@code romName} and tells the user what to switch on there ({@code actionText}). When
     * {@code extraKey} is set, this app's package name is passed under it (the vendor screens
     * take the app to show that way). With {@code forResult} the screen is started for
     * {@code requestCode}. {@code guideDir} holds the guide pictures of this ROM.
     */
    public static boolean launchComponent(String romName, String guideDir, String packageName, String className,
                                          Context context, int requestCode, boolean forResult,
                                          String actionText, String extraKey) {
        Log.d(TAG, "launchComponent: rom=" + romName + ", guide=" + guideDir + ", " + packageName + "/" + className);
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(className)) {
            return false;
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName, className));
        if (!TextUtils.isEmpty(extraKey)) {
            intent.putExtra(extraKey, context.getPackageName());
        }
        try {
            if (forResult && context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        } catch (ActivityNotFoundException | SecurityException e) {
            Log.d(TAG, "launchComponent: " + e.getMessage());
            return false;
        }
        if (!TextUtils.isEmpty(actionText)) {
            Toast.makeText(context, actionText, Toast.LENGTH_LONG).show();
        }
        return true;
    }
}
