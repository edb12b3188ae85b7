package com.huawei.camera2.impl.cameraservice.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reads the target surfaces of a capture request through the hidden getTargets method of the
 * class that the given reader has loaded.
 */
public final class TargetsParser {
    private static final String TAG = "TargetsParser";

    private final Method getTargetsMethod;

    /**
     * Resolves getTargets once; it stays null when the class or the method is missing.
     *
     * @param reader reader of the request class
     */
    public TargetsParser(SystemPropertiesReader reader) {
        Method method = reader.getTargetsMethod();
        if (method != null) {
            // getTargets is hidden, so without this invoke would throw IllegalAccessException.
            method.setAccessible(true);
        }
        this.getTargetsMethod = method;
    }

    /**
     * Gives the targets of the request, or null when they cannot be read.
     *
     * @param request capture request
     * @return the request's target collection
     */
    public Object getTargets(Object request) {
        // A failed resolution at construction is permanent; every call then returns null, which
        // callers must handle.
        if (getTargetsMethod == null || request == null) {
            return null;
        }
        try {
            return getTargetsMethod.invoke(request);
        } catch (IllegalAccessException | InvocationTargetException e) {
            Log.error(TAG, "getTargets failed: " + e.getMessage());
            return null;
        }
    }
}
