/*
 * Reports camera-open and preview-start milestones to a platform performance log found by
 * reflection. A static block looks up a logging method that takes an int and a String, and the
 * constant field for each of the four milestone names. If any lookup fails, sIsInitBool stays
 * false and every report becomes a no-op. reportPerformanceRadar maps a name to its field through
 * the parallel names and fields arrays, reads the field's int, and passes it with the value to the
 * logging method.
 */
package com.huawei.camera2.utils;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class TempCameraPerformanceRadar {
    public static final String JLID_CAMERA_OPENCAMERA_BEGIN = "JLID_CAMERA_OPENCAMERA_BEGIN";
    public static final String JLID_CAMERA_OPENCAMERA_END = "JLID_CAMERA_OPENCAMERA_END";
    public static final String JLID_CAMERA_STARTPREVIEW_BEGIN = "JLID_CAMERA_STARTPREVIEW_BEGIN";
    public static final String JLID_CAMERA_STARTPREVIEW_END = "JLID_CAMERA_STARTPREVIEW_END";
    private static final String JLOG_CLAZZ_NAME = "android.util.Jlog";
    private static final String JLOG_CONSTANTS_CLAZZ_NAME = "android.util.JlogConstants";
    private static final String RADAR_METHOD_NAME = "d";
    private static final String TAG = "TempCameraPerformanceRadar";
    /**
     * names and fields are parallel arrays: fields[i] holds the constant whose name is names[i],
     * so index 2 pairs JLID_CAMERA_STARTPREVIEW_BEGIN with its field.
     */
    private static String[] names = new String[]{JLID_CAMERA_OPENCAMERA_BEGIN, JLID_CAMERA_OPENCAMERA_END, JLID_CAMERA_STARTPREVIEW_BEGIN, JLID_CAMERA_STARTPREVIEW_END};
    private static Field[] fields = new Field[names.length];
    private static boolean sIsInitBool = false;
    private static Method sLogMethod;

    static {
        try {
            sLogMethod = Class.forName(JLOG_CLAZZ_NAME).getDeclaredMethod(RADAR_METHOD_NAME, new Class[]{Integer.TYPE, String.class});
            Class<?> cls = Class.forName(JLOG_CONSTANTS_CLAZZ_NAME);
            for (int i = 0; i < names.length; i++) {
                fields[i] = cls.getDeclaredField(names[i]);
            }
            // Set only after the method and all four fields resolve, so a partial lookup never
            // enables reporting.
            sIsInitBool = true;
        } catch (NoSuchMethodException e) {
            Log.error(TAG, "NoSuchMethodException android.util.JLog Not supported~:" + e);
            sIsInitBool = false;
        } catch (ClassNotFoundException e2) {
            Log.error(TAG, "ClassNotFoundException android.util.JLog Not supported~:" + e2);
            sIsInitBool = false;
        } catch (NoSuchFieldException e3) {
            Log.error(TAG, "NoSuchFieldException android.util.JLogConstants Not supported~:" + e3);
            sIsInitBool = false;
        }
    }

    private TempCameraPerformanceRadar() {
    }

    /**
     * Linear search over the four names. Any other name returns null, and the report then skips
     * the log call.
     */
    private static Field getFieldByName(String name) {
        for (int i = 0; i < fields.length; i++) {
            if (name.equals(names[i])) {
                return fields[i];
            }
        }
        return null;
    }

    public static void reportPerformanceRadar(String name, String value) {
        // A null or empty name or value is dropped before tracing starts.
        if (sIsInitBool && !TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
            Log beginLog = Log.beginTrace(TAG, "reportPerformanceRadar " + name);
            try {
                Field field = getFieldByName(name);
                if (field != null) {
                    // field.getInt(null) reads the constant as a static field, and its int becomes
                    // the log method's first argument.
                    sLogMethod.invoke(null, new Object[]{Integer.valueOf(field.getInt(null)), value});
                    Log.info(TAG, " : " + name + " , " + value);
                }
            } catch (IllegalAccessException e) {
                Log.error(TAG, "IllegalAccessException when reportPerformanceRadar:" + e);
            } catch (InvocationTargetException e2) {
                Log.error(TAG, "InvocationTargetException when reportPerformanceRadar:" + e2);
            } catch (IllegalArgumentException e3) {
                Log.error(TAG, "IllegalArgumentException when reportPerformanceRadar:" + e3);
            }
            // Ends the trace after successful reports, after the caught reflection failures, and
            // after unknown names.
            beginLog.end();
        }
    }
}
