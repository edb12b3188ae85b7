package com.huawei.camera2.utils;

import java.lang.reflect.Method;

/**
 * One method of a class reached through reflection, found once by its exact parameter types.
 */
public class ReflectMethod {
    private static final String TAG = "ReflectMethod";

    private final Method method;

    private final String methodName;

    /**
     * Finds a method of a class.
     *
     * @param reflectClass the class
     * @param methodName the method's name
     * @param parameterTypes the parameter types
     */
    public ReflectMethod(ReflectClass reflectClass, String methodName, Class<?>... parameterTypes) {
        this.methodName = methodName;
        Method found = null;
        Class<?> clazz = reflectClass == null ? null : reflectClass.getClazz();
        if (clazz != null) {
            try {
                // getDeclaredMethod finds only methods declared by this class itself, not
                // inherited ones, and the parameter types must match exactly.
                found = clazz.getDeclaredMethod(methodName, parameterTypes);
                // This lets private and protected methods be called as well.
                found.setAccessible(true);
            } catch (NoSuchMethodException | SecurityException e) {
                Log.error(TAG, "method not found: " + methodName);
            }
        }
        // The field stays null when there is no class or the lookup failed, and both invoke
        // methods then return null without calling anything.
        method = found;
    }

    /**
     * Calls the method on an object.
     *
     * @param object the object
     * @param params the arguments
     * @return the result, or null on failure
     */
    public Object invoke(Object object, Object... params) {
        if (method == null || object == null) {
            return null;
        }
        try {
            return method.invoke(object, params);
        } catch (ReflectiveOperationException | RuntimeException e) {
            Log.error(TAG, "invoke " + methodName + " failed: " + e.getClass().getSimpleName());
            return null;
        }
    }

    /**
     * Calls the method as a static method.
     *
     * @param params the arguments
     * @return the result, or null on failure
     */
    public Object invokeS(Object... params) {
        if (method == null) {
            return null;
        }
        try {
            // A null receiver works only for static methods; an instance method throws here, and
            // that is caught and returned as null.
            return method.invoke(null, params);
        } catch (ReflectiveOperationException | RuntimeException e) {
            Log.error(TAG, "invoke " + methodName + " failed: " + e.getClass().getSimpleName());
            return null;
        }
    }
}
