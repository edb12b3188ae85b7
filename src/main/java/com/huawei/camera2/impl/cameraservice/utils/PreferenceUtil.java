/*
 * Reads Android system properties by reflection on android.os.SystemProperties, and returns the
 * caller's default whenever the class or method cannot be resolved or called. The string and
 * boolean readers look up the method again on every call, make it accessible, then call it
 * statically. The user-type reader goes through SystemPropertiesReader instead, which finds getInt
 * by name and argument count.
 */
package com.huawei.camera2.impl.cameraservice.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.AccessController;

/**
 * Properties utility class
 */
public final class PreferenceUtil {

    // access to the get method
    public static String getProperty(String name, String def) {
        // Starting from the default means any caught failure returns def unchanged.
        String ret = def;
        Method getString = null;
        try {
            getString = Class.forName("android.os.SystemProperties")
                    .getDeclaredMethod("get", new Class[]{String.class, String.class});
            AccessController.doPrivileged(new AccessibleMethodAction(getString));
            // The receiver is null because get is static; the result is the property value or def.
            ret = (String) getString.invoke(null, new Object[]{name, def});
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException exc) {
            Log.error("c", "Properties.get exception");
        }
        return ret;
    }

    // access to the getBoolean method
    public static boolean getBooleanProperty(String name, boolean def) {
        boolean ret = def;
        Method getBoolean = null;
        try {
            getBoolean = Class.forName("android.os.SystemProperties")
                    .getDeclaredMethod("getBoolean", new Class[]{String.class, boolean.class});
            AccessController.doPrivileged(new AccessibleMethodAction(getBoolean));
            // The cast unboxes the returned Boolean; a caught exception leaves ret at def.
            ret = (Boolean) getBoolean.invoke(null, new Object[]{name, def});
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException exc) {
            Log.error("c", "Properties.getBoolean exception");
        }
        return ret;
    }

    /**
     * get logSystem user type
     *
     * @return user type
     */
    public static int getLogSystemUserType() {
        SystemPropertiesReader reader = new SystemPropertiesReader("android.os.SystemProperties");
        Object ctrlTypeObj = reader.invokeMethod("getInt", "ro.logsystem.usertype", 1);
        // A null or non-Integer result falls back to 1, the same value passed as the default; for
        // example, invokeMethod returns null when the class failed to load.
        return ctrlTypeObj != null && ctrlTypeObj instanceof Integer ? (Integer) ctrlTypeObj : 1;
    }
}
