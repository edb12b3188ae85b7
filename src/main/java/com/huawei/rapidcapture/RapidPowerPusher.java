/*
 * Finds a platform LogPower class by reflection once, at class load, along with its push(int,
 * String) method and APP_START_SPEEDUP constant; push() then reports that constant with this
 * package name. If any lookup failed, push() logs a warning and does nothing.
 */
package com.huawei.rapidcapture;

import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class RapidPowerPusher {
    private static final String packageName = AppUtil.getContext().getPackageName();
    /**
     * -1 marks that the constant could not be read.
     */
    private static int appStartSpeedupValue = -1;
    private static Class<?> logPowerClass;
    private static Method pushMethod;

    static {
        try {
            logPowerClass = Class.forName("android.util.LogPower");
            pushMethod = logPowerClass.getDeclaredMethod("push", Integer.TYPE, String.class);
            Field field = logPowerClass.getDeclaredField("APP_START_SPEEDUP");
            appStartSpeedupValue = field.getInt(null);
        } catch (ClassNotFoundException | NoSuchMethodException | NoSuchFieldException | IllegalAccessException e) {
            Log.error("RapidPower", "android.util.LogPower Not supported~:" + e.getMessage());
        }
    }

    static void push() {
        Log.verbose("RapidPower", "RapidPower push:");
        if (logPowerClass == null || pushMethod == null || appStartSpeedupValue == -1) {
            Log.warn("RapidPower", "RapidPower not support");
            return;
        }
        try {
            // Reflection errors during the call are logged and not rethrown.
            pushMethod.invoke(logPowerClass, new Object[] {appStartSpeedupValue, packageName});
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            Log.error("RapidPower", "RapidPower got exception" + e.getMessage());
        }
    }
}
