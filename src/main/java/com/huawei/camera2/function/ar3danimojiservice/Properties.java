package com.huawei.camera2.function.ar3danimojiservice;

import android.annotation.SuppressLint;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * System attributes acquisition utility class.
 *
 */
public class Properties {
    private static final String TAG = Properties.class.getSimpleName();

    /**
     * Get the value in the System Properties by the key. If the key does't exist, the value will be set as the defaultVal.
     * @param key key
     * @param defaultVal default value in case of key not exists
     * @return the value of the key, default integer value if nonexistent.
     */
    public static int getInt(final String key, final int defaultVal) {
        // Start from the default so any reflection failure below still returns the caller's value.
        int result = defaultVal;
        try {
            // SystemProperties is a hidden platform class, so it is reached by name through
            // reflection rather than linked directly.
            @SuppressLint("PrivateApi") Class<?> spClz = Class.forName("android.os.SystemProperties");
            Method method = spClz.getDeclaredMethod("getInt", String.class, int.class);
            setAccessible(method, true);
            // The boxed Integer result is unboxed here; the target method takes the default itself
            // and applies it when the key is absent.
            result = (Integer) method.invoke(null, key, defaultVal);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            // Failures are logged without rethrowing, and result keeps defaultVal.
            Log.w(TAG, "Properties.getInt exception");
        }

        return result;
    }

    /**
     * Get the value in the System Properties by the key. If the key does't exist, the value will be set as the defaultVal.
     * @param key key
     * @param defaultVal default value in case of key not exists
     * @return the value of the key, default boolean value if nonexistent.
     */
    public static boolean getBoolean(final String key, final boolean defaultVal) {
        boolean result = defaultVal;
        try {
            @SuppressLint("PrivateApi") Class<?> spClz = Class.forName("android.os.SystemProperties");
            Method method = spClz.getDeclaredMethod("getBoolean", String.class, boolean.class);
            setAccessible(method, true);
            // Same pattern as getInt: on any listed exception the default survives.
            result = (Boolean) method.invoke(null, key, defaultVal);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            Log.w(TAG, "Properties.getBoolean exception");
        }

        return result;
    }

    /**
     * Makes the reflected method callable, wrapped in a privileged block so a security manager
     * check applies to this code's own permissions.
     */
    private static void setAccessible(final Method method, final boolean accessible) {
        AccessController.doPrivileged(new PrivilegedAction<Object>() {
            @Override
            public Object run() {
                method.setAccessible(accessible);
                return null;
            }
        });
    }
}
