package com.bravorio.fsds.account;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bravorio.version.AppInfo;
import com.bravorio.version.GUB;

/**
 * Guards of the home screen's touch handling: whether taps may act at all, the network state,
 * whether a full-screen page lies over the home screen, and the icon of a listed app.
 */
public class ConnectionChecker {

    private static volatile boolean flutterShowing = false;

    private ConnectionChecker() {
    }

    /**
     * true while taps on the home screen must be ignored: before the user agreed to the privacy
     * terms (nothing may start yet), or while a full-screen page lies over the home screen.
     */
    public static boolean shouldBlock(Context context) {
        return flutterShowing || !GUB.isUserAgree(context);
    }

    public static boolean shouldIntercept(Context context) {
        return shouldBlock(context);
    }

    public static boolean isBlocked(Context context) {
        return shouldBlock(context);
    }

    /** true when no network is connected. */
    public static boolean isDisconnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return true;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info == null || !info.isConnected();
    }

    /** Marks whether a full-screen page is shown over the home screen. */
    public static void setFlutterShowing(boolean showing) {
        flutterShowing = showing;
    }

    public static boolean isFlutterShowing(Context context, boolean checkOnly) {
        return flutterShowing;
    }

    /** The launcher icon of the app's package as a bitmap (the system default icon if absent). */
    public static Bitmap loadIcon(AppInfo appInfo, Context context) {
        PackageManager pm = context.getPackageManager();
        Drawable drawable;
        try {
            drawable = pm.getApplicationIcon(appInfo.getPackageName());
        } catch (PackageManager.NameNotFoundException e) {
            drawable = pm.getDefaultActivityIcon();
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
