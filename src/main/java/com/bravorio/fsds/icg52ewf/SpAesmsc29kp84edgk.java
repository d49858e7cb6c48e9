package com.bravorio.fsds.icg52ewf;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences helper whose methods are all native; behaviour lies in the native library.
 */
public class SpAesmsc29kp84edgk {

    public static final String TAG = "SpAesmsc29kp84edgk";

    /**
     * Static fields b and c are used from the native side.
     */
    public static SpAesmsc29kp84edgk b;

    public static String c;

    /**
     * Instances are meant to come from d() rather than this constructor.
     */
    @Deprecated
    public SpAesmsc29kp84edgk() {
    }

    public native boolean c(SharedPreferences sp, String encryptedKey);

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
     * Static native method returning an instance of this class.
     */
    public static native SpAesmsc29kp84edgk d();

    public static native void b(String code);
    
}
