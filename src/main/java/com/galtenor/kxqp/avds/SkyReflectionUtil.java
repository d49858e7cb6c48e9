package com.galtenor.kxqp.avds;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Reflective access to a class that is loaded through a given class loader (an SDK class that the
 * app does not link against). Failures are logged and give null.
 */
public class SkyReflectionUtil {
    private static final String TAG = "SkyReflectionUtil";

    private SkyReflectionUtil() {
    }

    /** Creates an instance of className with the constructor taking parameterTypes. */
    public static Object getNewInstance(String className, ClassLoader classLoader, Class<?>[] parameterTypes, Object... args) {
        try {
            Class<?> clazz = Class.forName(className, true, classLoader);
            Constructor<?> constructor = clazz.getDeclaredConstructor(parameterTypes);
            constructor.setAccessible(true);
            return constructor.newInstance(args);
        } catch (Throwable e) {
            Log.e(TAG, "getNewInstance: " + className + ", " + e);
            return null;
        }
    }

    /** Calls methodName (declared in className or a superclass) on target and returns its result. */
    public static Object invokeMethod(String className, Object target, ClassLoader classLoader, String methodName,
                                      Class<?>[] parameterTypes, Object... args) {
        try {
            Class<?> clazz = Class.forName(className, true, classLoader);
            Method method = null;
            for (Class<?> c = clazz; c != null && method == null; c = c.getSuperclass()) {
                try {
                    method = c.getDeclaredMethod(methodName, parameterTypes);
                } catch (NoSuchMethodException ignored) {
                }
            }
            if (method == null) {
                throw new NoSuchMethodException(className + "." + methodName);
            }
            method.setAccessible(true);
            return method.invoke(target, args);
        } catch (Throwable e) {
            Log.e(TAG, "invokeMethod: " + className + "." + methodName + ", " + e);
            return null;
        }
    }
}
