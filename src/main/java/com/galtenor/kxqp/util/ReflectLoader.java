package com.galtenor.kxqp.util;

import android.util.Log;

import java.lang.reflect.Method;

/**
 * Loads classes by name and calls their methods by reflection, for the parts that are present
 * only in some builds (pay channels). Every failure is logged and answered with null.
 */
public class ReflectLoader {

    private static final String TAG = "ReflectLoader";

    /** Loader used first; the loader of this class when unset. */
    public static ClassLoader classLoader;

    private ReflectLoader() {
    }

    /** The class of that name, or null when it is not present. */
    public static Class<?> loadClass(String className) {
        ClassLoader loader = classLoader != null ? classLoader : ReflectLoader.class.getClassLoader();
        try {
            return Class.forName(className, true, loader);
        } catch (ClassNotFoundException | LinkageError e) {
            Log.d(TAG, "loadClass: " + className + " not found");
            return null;
        }
    }

    /** Calls the static one-argument method methodName(paramType) of cls with arg. */
    public static Object invokeStaticMethod(Class<?> paramType, Object arg, String methodName, Class<?> cls) {
        if (cls == null) {
            return null;
        }
        try {
            Method method = cls.getMethod(methodName, paramType);
            return method.invoke(null, arg);
        } catch (Exception e) {
            Log.d(TAG, "invokeStaticMethod: " + cls.getName() + "." + methodName + " failed: " + e);
            return null;
        }
    }

    /** Calls the method methodName(paramTypes) of target with args. */
    public static Object invokeMethod(Class<?>[] paramTypes, Object[] args, String methodName, Object target) {
        if (target == null) {
            return null;
        }
        try {
            Method method = target.getClass().getMethod(methodName, paramTypes);
            return method.invoke(target, args);
        } catch (Exception e) {
            Log.d(TAG, "invokeMethod: " + target.getClass().getName() + "." + methodName + " failed: " + e);
            return null;
        }
    }
}
