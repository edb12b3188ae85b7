/*
 * Loads a class by name once and caches its public methods, so later calls can find and call a
 * method by name and argument count rather than by exact signature. Every lookup and call catches
 * its reflection errors, logs them and returns null, so callers such as PreferenceUtil and
 * ReflectiveMethodInvoker must read null as unavailable. The loaded class is also exposed, so
 * ReflectiveMethodInvoker can resolve a declared getTargets method with exact parameter types. If
 * the class fails to load, both fields stay null and every method returns null.
 */
package com.huawei.camera2.impl.cameraservice.utils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Common: SystemPropertiesReader
 *
 */
public final class SystemPropertiesReader {
    /**
     * Public methods of the loaded class, inherited ones included. This stays null when the class
     * could not be loaded, and findMethod then reports no match.
     */
    private Method[] methods;

    private Class clazz;

    /**
     * Constructor
     *
     * @param className check class name
     */
    public SystemPropertiesReader(String className) {
        // find the target system class
        Class cls = null;
        try {
            // LinkageError is caught too, because Class.forName can fail while linking or
            // initialising the class, not only when the class is absent.
            cls = Class.forName(className);
        } catch (ClassNotFoundException e) {
            Log.error("d", "ClassNotFoundException: " + className);
        } catch (LinkageError e) {
            Log.error("d", "LinkageError: " + className);
        }

        this.clazz = cls;

        if (cls  != null) {
            methods = cls.getMethods();
        }
    }

    // find method
    private Method findMethod(String name, int parameterCount) {
        if (methods == null) {
            return null;
        }
        // Matching is by name and parameter count, since getMethods() gives overloads in no set order.
        for (Method m : methods) {
            // Only the count is compared, not the types, so a call with the wrong argument types
            // fails later, at invoke time.
            if (m.getName().equals(name) && m.getParameterCount() == parameterCount) {
                return m;
            }
        }

        Log.error("d", "Can't findMethod method: ".concat(name));
        return null;
    }

    final Class getClazz() {
        return clazz;
    }

    final Method getTargetsMethod(Class... parameterTypes) {
        if (clazz == null) {
            return null;
        }

        Method getTargetsFunction = null;
        try {
            // Unlike findMethod, this matches exact parameter types and includes non-public
            // declared methods, but not inherited ones.
            getTargetsFunction = clazz.getDeclaredMethod("getTargets", parameterTypes);
        } catch (NoSuchMethodException e) {
            Log.error("d", "getDeclaredMethod Exception:" + e.getMessage());
        }

        return getTargetsFunction;
    }

    final Object getMotorControlType() {
        Object type = null;

        if (clazz == null) {
            Log.error("d", "invoke getStaticField with null mClazz");
            return null;
        }

        String fieldName = "TYPE_MOTOR_CONTRL";

        try {
            // getDeclaredField finds the field whatever its visibility. field.get(null) can still
            // fail: a non-accessible field raises IllegalAccessException, and an instance field
            // read with a null receiver falls to the final catch. Either way the result is null.
            Field field = clazz.getDeclaredField(fieldName);
            type = field.get(null);
        } catch (NoSuchFieldException e) {
            Log.error("d", "NoSuchFieldException: " + clazz.getSimpleName() + " fieldName, " + e.getMessage());
        } catch (IllegalAccessException e) {
            Log.error("d", "IllegalAccessException: " + clazz.getSimpleName() + " fieldName, " + e.getMessage());
        } catch (SecurityException e) {
            Log.error("d", "SecurityException: " + clazz.getSimpleName() + " fieldName, " + e.getMessage());
        } catch (Exception e) {
            Log.error("d", "Exception : " + e.getLocalizedMessage());
        }

        return type;
    }

    /**
     * Invoke Support MotionFeature
     *
     * @param object  instance
     * @param args    arguments pairs
     * @return invoked result
     */
    public final Object invokeSupportMotionFeature(Object object, Object... args) {
        if (object == null) {
            Log.error("d", "invoke called with null object");
            return null;
        }

        Object ret = null;
        // args.length picks the overload; for example, a call with two arguments looks for a
        // two-parameter supportMotionFeature.
        Method method = findMethod("supportMotionFeature", args.length);
        if (method != null) {
            try {
                ret = method.invoke(object, args);
            } catch (IllegalAccessException e) {
                Log.error("d", String.format(Locale.ENGLISH, "invoke(%s) IllegalAccessException", "supportMotionFeature"));
            } catch (InvocationTargetException | IllegalArgumentException e) {
                Log.error("d", String.format(Locale.ENGLISH, "invoke(%s) InvocationTargetException", "supportMotionFeature"));
            }
        }
        return ret;
    }

    // invoke certain method
    final Object invokeMethod(String name, Object... args) {
        Object ret = null;
        Method method = findMethod(name, args.length);
        if (method != null) {
            try {
                // The Class object works as the receiver only for static methods, since invoke
                // ignores the receiver for those; PreferenceUtil relies on this for the static
                // getInt.
                ret = method.invoke(clazz, args);
            } catch (IllegalAccessException e) {
                Log.error("d", String.format(Locale.ENGLISH, "reflectInvoke(%s) IllegalAccessException", name));
            } catch (InvocationTargetException e) {
                Log.error("d", String.format(Locale.ENGLISH, "reflectInvoke(%s) InvocationTargetException", name));
            }
        }
        return ret;
    }

    /**
     * Invoke get
     *
     * @param args    arguments pairs
     * @return invoked result
     */
    public final Object invokeGet(Object... args) {
        Object ret = null;
        Method method = findMethod("get", args.length);
        if (method != null) {
            try {
                // This is the same static call as invokeMethod with the name fixed to get; for
                // example, invokeGet(key, def) picks the two-argument get.
                ret = method.invoke(clazz, args);
            } catch (IllegalAccessException e) {
                Log.error("d", String.format(Locale.ENGLISH, "reflectInvoke(%s) IllegalAccessException", "get"));
            } catch (InvocationTargetException e) {
                Log.error("d", String.format(Locale.ENGLISH, "reflectInvoke(%s) InvocationTargetException", "get"));
            }
        }

        return ret;
    }
}
