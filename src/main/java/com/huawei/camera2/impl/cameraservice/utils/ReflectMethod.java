/*
 * Binds one declared method of a ReflectClass, resolved once at construction by exact parameter
 * types, and calls it on the instances passed in. invoke returns null when the target, class or
 * method is missing, or when an access or target exception is caught.
 */
package com.huawei.camera2.impl.cameraservice.utils;

import support.common.util.log.LogHelper;

import androidx.annotation.NonNull;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Methods applicable for Reflect
 */
public class ReflectMethod {
    private static final String TAG = LogHelper.buildTag(ReflectMethod.class, LogHelper.newBuilder("CSI_"));
    private Class mClazz;
    private Method mMethod;

    public ReflectMethod(@NonNull ReflectClass reflectClass, String methodName, Class<?>... parameterTypes) {
        this.mClazz = reflectClass.getClazz();
        // Null if the class failed to load or no declared method matches; invoke then returns null
        // without logging anything.
        this.mMethod = reflectClass.getMethod(methodName, parameterTypes);
    }

    public Object invoke(Object object, Object... params) {
        if (object == null || mClazz == null || mMethod == null) {
            return null;
        }

        try {
            // An IllegalArgumentException from a wrong receiver or wrong arguments is not caught
            // and reaches the caller.
            return mMethod.invoke(object, params);
        } catch (IllegalAccessException e) {
            Log.error(TAG, String.format(Locale.ENGLISH, "invoke(%s) IllegalAccessException",
                    mMethod.getName()));
        } catch (InvocationTargetException e) {
            Log.error(TAG, String.format(Locale.ENGLISH, "invoke(%s) InvocationTargetException",
                    mMethod.getName()));
        }
        return null;
    }
}
