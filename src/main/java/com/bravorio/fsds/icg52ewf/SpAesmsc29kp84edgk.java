/*
 * Keeps a few app flags in the private SharedPreferences file mainInfo: the introduction style, a
 * first-install mark, lock mode and a need-refresh flag. Callers get the shared instance from
 * getInstance. Each getter or setter then opens the file through prefs and reads or writes one
 * key, and the setters commit with apply. getBoolean instead reads a preferences object the caller
 * passes in. The class also declares native methods that have no Java body.
 */
package com.bravorio.fsds.icg52ewf;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences helper; the lettered natives that nothing calls stay native.
 */
public class SpAesmsc29kp84edgk {

    public static final String TAG = "SpAesmsc29kp84edgk";

    /**
     * Holds the instance that getInstance creates on its first call and returns afterwards.
     */
    public static SpAesmsc29kp84edgk b;

    public static String c;

    /**
     * getInstance creates its single instance through this constructor.
     */
    @Deprecated
    public SpAesmsc29kp84edgk() {
    }

    /**
     * The key is used exactly as given, and a missing key reads as false.
     */
    public boolean getBoolean(SharedPreferences sp, String encryptedKey) {
        return sp.getBoolean(encryptedKey, false);
    }

    /**
     * Calling a native method before its implementing library is loaded throws
     * UnsatisfiedLinkError.
     */
    public native boolean a(Context context);

    public native int e(Context context, String key);

    public native int f(SharedPreferences sp, String encryptedKey);

    public native boolean g(Context context);

    public native String h(Context context);

    public native int i(Context context);

    public native String j(Context context);

    public native String k(SharedPreferences sp, String encryptedKey);

    public native int l(Context context);

    public native boolean m(Context context);

    public native void n(Context context, boolean flag);

    public native void o(Context context, int code);

    public native void p(SharedPreferences sp, String key, boolean value);

    public native void q(SharedPreferences sp, String prefsName, boolean value);

    public native void r(Context context);

    public native void s(SharedPreferences sp, String key, int value);

    public native void t(Context context, boolean enabled);

    public native void u(Context context, int level);

    public native void v(Context context, int mode);

    public native void w(SharedPreferences sp, String key, String value);


    /**
     * Returns the one instance of this class.
     */
    public static synchronized SpAesmsc29kp84edgk getInstance() {
        // Synchronized so that concurrent first calls share one instance.
        if (b == null) {
            b = new SpAesmsc29kp84edgk();
        }
        return b;
    }

    private static SharedPreferences prefs(Context context) {
        // Android returns the same SharedPreferences object for the same name, so repeated calls
        // see one in-memory copy.
        return context.getSharedPreferences("mainInfo", Context.MODE_PRIVATE);
    }

    /** The home page's introduction style; -1 while unset. */
    public int getIntroductionStyle(Context context) {
        // Reads -1 until setIntroductionStyle has stored a value.
        return prefs(context).getInt("introduction_style", -1);
    }

    public void setIntroductionStyle(Context context, int style) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following get already sees the new style.
        prefs(context).edit().putInt("introduction_style", style).apply();
    }

    public boolean hasFirstInstall(Context context) {
        // Stays false until markFirstInstall runs; this class has no way to reset it.
        return prefs(context).getBoolean("first_install", false);
    }

    public void markFirstInstall(Context context) {
        prefs(context).edit().putBoolean("first_install", true).apply();
    }

    public boolean isLockMode(Context context) {
        return prefs(context).getBoolean("lock_mode", false);
    }

    public void setLockMode(Context context, boolean lock) {
        prefs(context).edit().putBoolean("lock_mode", lock).apply();
    }

    public void setNeedRefresh(Context context, boolean needRefresh) {
        prefs(context).edit().putBoolean("need_refresh", needRefresh).apply();
    }

    public static native void b(String code);
    
}
