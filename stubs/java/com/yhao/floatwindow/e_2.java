// Stand-in for the FloatWindow library (com.yhao.floatwindow): its internal helper (obfuscated name e_2) that callers reach after a refused permission.
package com.yhao.floatwindow;

/**
 * c() ends the overlay permission request: waiting requests are dropped and the request screen
 * is closed.
 */
public class e_2 {
    public static void c() {
        FloatActivity.cancelPending();
    }
}
