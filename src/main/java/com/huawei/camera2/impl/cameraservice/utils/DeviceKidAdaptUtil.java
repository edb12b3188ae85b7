/*
 * Reports whether the device declares one system feature by asking a platform class found through
 * reflection, and logs the answer on every call.
 */
package com.huawei.camera2.impl.cameraservice.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DeviceKidAdaptUtil {
    private static final String TAG = DeviceKidAdaptUtil.class.getSimpleName();

    private DeviceKidAdaptUtil() {
    }

    public static boolean isKidPad(){
        boolean isKidPad = false;
        try {
            // Looks up the class and its static method by name at run time; if the class or method
            // is missing, access is denied or the method throws, the error is logged and false is
            // returned, as it also is when the result is not a Boolean.
            Class<?> cls = Class.forName("com.huawei.android.app.PackageManagerEx");

            Method hm = cls.getDeclaredMethod("hasHwSystemFeature", String.class);
            Object result = hm.invoke(null, "com.huawei.software.features.kidpad");

            if (result instanceof Boolean) {
                isKidPad = (Boolean) result;
            }
        } catch (ClassNotFoundException e) {
            Log.error(TAG, "ClassNotFoundException: " + CameraDeviceUtil.getExceptionMessage(e));
        } catch (IllegalAccessException e) {
            Log.error(TAG, "IllegalAccessException: " + CameraDeviceUtil.getExceptionMessage(e));
        } catch (InvocationTargetException e) {
            Log.error(TAG, "InvocationTargetException: " + CameraDeviceUtil.getExceptionMessage(e));
        } catch (NoSuchMethodException e) {
            Log.error(TAG, "NoSuchMethodException: " + CameraDeviceUtil.getExceptionMessage(e));
        }

        Log.info(TAG, isKidPad ? "is kid pad" : "is not kid pad");

        return isKidPad;
    }
}
