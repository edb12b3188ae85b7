package com.huawei.camera2.impl.cameraservice.utils;

import androidx.annotation.NonNull;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Invokes the reflectively resolved getTargets method
 *
 */
public final class ReflectiveMethodInvoker {

    /**
     * Resolved once at construction; invoke never retries the lookup.
     */
    private Class clazz;

    private Method method;

    /**
     * Constructor
     *
     * @param sysPropReader used for the system properties reader
     */
    public ReflectiveMethodInvoker(@NonNull SystemPropertiesReader sysPropReader, Class... parameterTypes) {
        this.clazz = sysPropReader.getClazz();
        // Null when the class failed to load or has no getTargets with these parameter types.
        this.method = sysPropReader.getTargetsMethod(parameterTypes);
    }

    /**
     * Invoke the corresponding method
     *
     * @param object  target instance
     * @param args    arguments pairs
     * @return Object invoked result
     */
    public final Object invoke(Object object, Object... args) {
        // Any unresolved part makes invoke a no-op returning null.
        if (object == null || clazz == null || method == null) {
            return null;
        }

        Object ret = null;

        try {
            // IllegalArgumentException from mismatched args is not caught and propagates.
            ret = method.invoke(object, args);
        } catch (IllegalAccessException e) {
            Log.error("e", String.format(Locale.ENGLISH, "invoke(%s) IllegalAccessException", method.getName()));
        } catch (InvocationTargetException e) {
            Log.error("e", String.format(Locale.ENGLISH, "invoke(%s) InvocationTargetException", method.getName()));
        }

        return ret;
    }
}
