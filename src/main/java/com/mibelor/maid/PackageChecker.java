package com.mibelor.maid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.bravorio.fsds.account.DisplayUtil;
import com.bravorio.fsds.process.VL;
import com.bravorio.version.AppInstaller;
import com.bravorio.version.BaseGameUtil;
import com.bravorio.version.GameUtil;
import com.bravorio.version.R;
import com.bravorio.version.VersionManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Start-up checks of the engine and the app lists, calls to the multi-open helper apps, and a few
 * file and icon helpers used on the way.
 */
public class PackageChecker {
    private static final String TAG = "PackageChecker";
    private static final PackageChecker INSTANCE = new PackageChecker();

    private Context context;

    private PackageChecker() {
    }

    public static PackageChecker getInstance() {
        return INSTANCE;
    }

    /** Keeps the application context. */
    public void attach(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    // ---------------- engine and app lists ----------------

    /** True once the app lists of this process are loaded. */
    public static boolean isPtLoaded() {
        return GameUtil.isPtLoaded();
    }

    public static boolean isVmLoaded() {
        return VL.isVmReady();
    }

    /** True once the engine is ready. */
    public static boolean isReady() {
        return VL.isVmReady();
    }

    /** Loads the app lists of this process. */
    public void init(Context context) {
        attach(context);
        GameUtil.getInstance().syncPtData(this.context);
    }

    /** Connects the engine. */
    public void initVm(Context context) {
        attach(context);
        VL.init(this.context);
    }

    /** Connects the engine and loads the app lists. */
    public void prepare(Context context) {
        initVm(context);
        init(context);
    }

    /**
     * Adds the clone of clonePkg to space uid for the helper app ffhPkg: the engine adds it and it
     * joins the app list of that space; with notify the home grid is asked to refresh.
     */
    public boolean addApp(String clonePkg, String ffhPkg, int uid, Context context, boolean notify) {
        attach(context);
        if (!AppInstaller.install(this.context, clonePkg, uid)) {
            Log.w(TAG, "addApp: " + clonePkg + " cannot be added to space " + uid);
            return false;
        }
        VersionManager manager = VersionManager.getInstance();
        manager.loadConfig(this.context);
        com.bravorio.version.AppInfo info = manager.addLocalPkg(clonePkg, uid, false);
        if (info != null) {
            info.ffhPkg = ffhPkg;
        }
        if (notify) {
            this.context.sendBroadcast(new Intent(this.context.getPackageName() + ".action.refresh.app")
                    .setPackage(this.context.getPackageName()));
        }
        return true;
    }

    // ---------------- helper apps ----------------

    public static ArrayList<String> getOtherMultiApps(Context context, boolean includeUninstalled) {
        return GameUtil.getOtherMultiApps(context, includeUninstalled);
    }

    /**
     * Calls method on the provider of the helper app pkg (authority "&lt;pkg&gt;.multi.provider"),
     * with the extras of intent. Null when the helper is missing or does not answer.
     */
    public static Bundle callExtApp(Context context, String method, String pkg, Intent intent) {
        return callExtApp(context, method, pkg, intent, false);
    }

    /** As above; quiet leaves a missing helper out of the log. */
    public static Bundle callExtApp(Context context, String method, String pkg, Intent intent, boolean quiet) {
        if (pkg == null || pkg.isEmpty()) {
            return null;
        }
        Bundle extras = intent == null ? null : intent.getExtras();
        try {
            return context.getContentResolver().call(Uri.parse("content://" + pkg + ".multi.provider"), method,
                    null, extras);
        } catch (Exception e) {
            if (!quiet) {
                Log.w(TAG, "callExtApp: " + pkg + " " + method + ": " + e.getMessage());
            }
            return null;
        }
    }

    public static boolean isInstalled(Context context, String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Version of this app when it was first installed. */
    public static int getOriginVersion(Context context) {
        return GameUtil.getOriginVersion(context);
    }

    /** True when paying before login is switched on ("pay_pre_use_file"/"pay_pre_enabled"). */
    public static boolean isPayPreEnabled(Context context) {
        return context.getSharedPreferences("pay_pre_use_file", Context.MODE_PRIVATE).getBoolean("pay_pre_enabled", false);
    }

    /** Version of the downloaded jar name (kept in "res_version"); -1 when there is none. */
    public static int getJarVersion(Context context, String name) {
        String value = context.getSharedPreferences("res_version", Context.MODE_PRIVATE).getString(name, "-1");
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    /** True the first time it is asked for uid; later calls are false. */
    public static boolean checkFirstRun(Context context, int uid) {
        SharedPreferences sp = context.getSharedPreferences("package_checker", Context.MODE_PRIVATE);
        String key = "first_run_" + uid;
        if (sp.getBoolean(key, false)) {
            return false;
        }
        sp.edit().putBoolean(key, true).apply();
        return true;
    }

    // ---------------- files and icons ----------------

    public boolean isStorageReady(Context context) {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Copies the folder src into dst; existing files are replaced only with overwrite. */
    public void copyDir(String src, String dst, boolean overwrite) {
        File from = new File(src);
        File[] children = from.listFiles();
        if (children == null) {
            return;
        }
        File to = new File(dst);
        to.mkdirs();
        for (File child : children) {
            File target = new File(to, child.getName());
            if (child.isDirectory()) {
                copyDir(child.getPath(), target.getPath(), overwrite);
            } else if (overwrite || !target.exists()) {
                try {
                    copyFile(child, target);
                } catch (IOException e) {
                    Log.e(TAG, "copyDir: " + child + ": " + e.getMessage());
                }
            }
        }
    }

    public void copyFile(File src, File dst) throws IOException {
        File parent = dst.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        return BaseGameUtil.drawableToBitmap(drawable);
    }

    /** Writes the bitmap as PNG to path. */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "saveBitmap: " + e.getMessage());
            return false;
        }
    }

    /** The app icon with the mirror mark and the space number of uid. */
    public static Bitmap getMarkedIcon(Context context, Drawable drawable, String pkg, int uid) {
        Bitmap bitmap = BaseGameUtil.drawableToBitmap(drawable);
        if (bitmap == null) {
            return null;
        }
        return DisplayUtil.mergeIcons(context, bitmap, R.drawable.icon_front_mirror, uid, Color.BLACK);
    }
}
