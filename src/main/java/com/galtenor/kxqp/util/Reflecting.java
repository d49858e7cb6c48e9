package com.galtenor.kxqp.util;

import android.util.Log;

import java.lang.reflect.Method;

/**
 * Class lookups and static calls by name, used for the ad SDK factories that may come from a jar
 * loaded at run time. Lookups go through {@link #mClassLoader} once a caller has set it.
 */
public class Reflecting {
    private static final String TAG = "Reflecting";

    public static ClassLoader mClassLoader;

    /**
     * The class with this name, or null when it can't be loaded.
     */
    public static Class getClass(String className) {
        if (className == null) {
            return null;
        }
        ClassLoader loader = mClassLoader != null ? mClassLoader : Reflecting.class.getClassLoader();
        try {
            return Class.forName(className, true, loader);
        } catch (ClassNotFoundException | LinkageError e) {
            Log.d(TAG, "getClass: not found " + className);
            return null;
        }
    }

    /**
     * Calls the static method methodName(parameterTypes) of clazz with args; returns its result,
     * or null when the method is missing or throws.
     */
    public static Object invokeMethod(Class[] parameterTypes, Object[] args, String methodName, Class clazz) {
        if (clazz == null || methodName == null) {
            return null;
        }
        try {
            Method method = clazz.getDeclaredMethod(methodName, parameterTypes);
            method.setAccessible(true);
            return method.invoke(null, args);
        } catch (Exception | LinkageError e) {
            Log.d(TAG, "invokeMethod: " + clazz.getName() + "." + methodName + " failed: " + e);
            return null;
        }
    }
}
