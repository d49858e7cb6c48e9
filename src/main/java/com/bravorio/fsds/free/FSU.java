package com.bravorio.fsds.free;

import android.content.Context;

// 具体实现位于本地库
public class FSU {
    public static FSU instance;
    public Context context;

    /**
     * Stores the application context when one is available so the instance does not hold an
     * Activity; a null context leaves the field null.
     */
    public FSU(Context context) {
        // A null argument is tolerated here, but any later use of the context field must then
        // handle null.
        if (context != null) {
            if (context.getApplicationContext() != null) {
                this.context = context.getApplicationContext();
            } else {
                this.context = context;
            }
        }
    }

    /**
     * Returns the instance from the native library; Java code never assigns the static instance
     * field itself.
     */
    public static native FSU x(Context context);

    public native int A();

    public native int B();

    public native void C(int value);

    public native void D(int value);

    public native void E(int value);

    public native void F(int value);

    public native void G(int value);

    public native void H(int value);

    public native void I(int value);

    public native void J(int value);

    public native void K(int value);

    public native void L(int value);

    public native void M(int value);

    public native boolean a();

    public native boolean b();

    public native boolean c(int value);

    public native boolean d();

    public native boolean e(int value);

    public native boolean f();

    public native boolean g();

    public native boolean h(int value);

    public native boolean i();

    public native boolean j(int value);

    public native boolean k();

    public native boolean l(int value);

    public native boolean m();

    public native boolean n(int value);

    public native boolean o();

    public native boolean p(int value);

    public native boolean q();

    public native boolean r(int value);

    public native int s();

    public native int t();

    public native int u();

    public native int v();

    public native int w();

    public native int y();

    public native int z();
}
