/*
 * Reads Android system properties by reflection on android.os.SystemProperties. Each getter looks
 * up the static method it needs, makes it accessible inside a privileged block, and invokes it
 * with a null receiver. Any failure in lookup, invocation or conversion is logged and replaced by
 * the caller's default, so the getters never throw. Nothing is cached, and every call repeats the
 * class and method lookup.
 */
package com.huawei.camera2.utils;

import java.lang.reflect.Method;
import java.security.AccessController;
import java.security.PrivilegedAction;

public class PropertiesUtil {
    private static final String TAG = PropertiesUtil.class.getSimpleName();
    private static final String SYSTEM_PROPERTIES_CLASS_NAME = "android.os.SystemProperties";

    private PropertiesUtil() {
    }

    /**
     * set method accessible
     * 
     * @param method the incoming parameters
     * @param flag flag
     */
    private static void setAccessible(final Method method, final boolean flag) {
        // Runs setAccessible inside AccessController.doPrivileged so the change is made under this
        // class's own permissions; the action returns null because only its side effect matters.
        AccessController.doPrivileged(new PrivilegedAction<Object>() {
            @Override
            public Object run() {
                method.setAccessible(flag);

                return null;
            }
        });
    }

    public static String get(String key, String def) {
        try {
            Class<?> clz = Class.forName(SYSTEM_PROPERTIES_CLASS_NAME);
            Method m = clz.getDeclaredMethod("get", String.class, String.class);
            setAccessible(m, true);
            // The target method is static, so the receiver is null; a result that is not a String
            // falls back to def.
            Object propertyValue = m.invoke(null, key, def);
            if (propertyValue instanceof String) {
                return (String) propertyValue;
            } else {
                return def;
            }
        } catch (Exception e) {
            Log.error(TAG, "Properties.get exception");
            return def;
        }
    }

    public static boolean getBoolean(String key, boolean def) {
        try {
            Class<?> clz = Class.forName(SYSTEM_PROPERTIES_CLASS_NAME);
            Method m = clz.getDeclaredMethod("getBoolean", String.class, boolean.class);
            setAccessible(m, true);
            Object propertyValue = m.invoke(null, key, def);
            if (propertyValue instanceof Boolean) {
                return (Boolean) propertyValue;
            } else {
                return def;
            }
        } catch (Exception e) {
            Log.error(TAG, "Properties.getBoolean exception");
            return def;
        }
    }

    public static float getFloat(String key, float def) {
        try {
            Class<?> clz = Class.forName(SYSTEM_PROPERTIES_CLASS_NAME);
            Method m = clz.getDeclaredMethod("get", String.class, String.class);
            setAccessible(m, true);
            // Reads the raw string and passes the default as text, so a def of 1.5f becomes "1.5";
            // a value that Float.parseFloat rejects throws NumberFormatException, which the catch
            // turns back into def.
            Object propertyValue = m.invoke(null, key, String.valueOf(def));
            if (propertyValue instanceof String) {
                return Float.parseFloat((String) propertyValue);
            } else {
                return def;
            }
        } catch (Exception e) {
            Log.error(TAG, "Properties.getFloat exception");
            return def;
        }
    }

    public static int getInt(String key, int def) {
        try {
            Class<?> clz = Class.forName(SYSTEM_PROPERTIES_CLASS_NAME);
            Method m = clz.getDeclaredMethod("getInt", String.class, int.class);
            setAccessible(m, true);
            Object propertyValue = m.invoke(null, key, def);
            // A null result fails the unboxing with a NullPointerException, which the catch below
            // also maps to def.
            return ((Integer) propertyValue).intValue();
        } catch (Exception e) {
            Log.error(TAG, "Properties.getInt exception");
            return def;
        }
    }
}
