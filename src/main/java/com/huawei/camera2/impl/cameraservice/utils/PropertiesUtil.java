/*
 * Reads Android system properties through reflection on android.os.SystemProperties and returns
 * the caller's default whenever the class or method cannot be reached. get and getBoolean look up
 * declared methods by exact parameter types, make them accessible inside a privileged action, and
 * call them statically. getInteger instead goes through ReflectClass.invokeS, which matches public
 * methods by name only.
 */
package com.huawei.camera2.impl.cameraservice.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * Properties
 */
public class PropertiesUtil {
    private static final String TAG = PropertiesUtil.class.getSimpleName();

    private PropertiesUtil() {
    }

    /**
     * get system property from SystemProperties
     *
     * @param key String
     * @param defValue String
     * @return String
     */
    public static String get(String key, String defValue) {
        Class<?> ps = null;
        Method method = null;
        // Starts as the default so that every caught exception falls through to returning
        // defValue.
        String res = defValue;
        try {
            ps = Class.forName("android.os.SystemProperties");
            method = ps.getDeclaredMethod("get", new Class[]{String.class, String.class});
            setAccessible(method);
            // Static call with a null receiver. defValue is forwarded, so the platform also
            // returns it when the key is unset.
            res = (String) method.invoke(null, key, defValue);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException
                | InvocationTargetException e) {
            Log.error(TAG, "Properties.get exception");
        }
        return res;
    }

    /**
     * get system property from SystemProperties
     *
     * @param key String
     * @param defValue boolean
     * @return boolean
     */
    public static boolean getBoolean(String key, boolean defValue) {
        Class<?> ps = null;
        Method method = null;
        boolean res = defValue;
        try {
            ps = Class.forName("android.os.SystemProperties");
            method = ps.getDeclaredMethod("getBoolean", new Class[]{String.class, boolean.class});
            setAccessible(method);
            // The cast unboxes the Boolean that invoke returns.
            res = (boolean) method.invoke(null, key, defValue);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException
                | InvocationTargetException e) {
            Log.error(TAG, "Properties.getBoolean exception");
        }
        return res;
    }

    /**
     * get system property from SystemProperties
     *
     * @param key String
     * @param defValue int
     * @return int
     */
    public static int getInteger(String key, int defValue) {
        ReflectClass reflectClass = new ReflectClass("android.os.SystemProperties");
        // invokeS returns null on any failure, and the instanceof test also rejects null, so every
        // failure ends in defValue.
        Object object = reflectClass.invokeS("getInt", key, defValue);
        if (object != null && object instanceof Integer) {
            return (int) object;
        }
        return defValue;
    }

    /**
     * Runs setAccessible inside AccessController.doPrivileged, so the call is made with this
     * code's own permissions.
     */
    private static void setAccessible(final Method method) {
        AccessController.doPrivileged(new PrivilegedAction<Object>() {
            @Override
            public Object run() {
                method.setAccessible(true);
                return null;
            }
        });
    }
}
