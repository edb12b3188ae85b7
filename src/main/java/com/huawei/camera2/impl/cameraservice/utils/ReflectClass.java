/*
 * Wraps a class loaded by name and calls its methods or reads its static fields reflectively,
 * logging and returning null instead of throwing. The constructor resolves the class and caches
 * its public methods. invoke, invokeS and invokeString search that cache by name only, while
 * getMethod and getStaticField use declared members. If the class cannot be loaded, every lookup
 * returns null. ReflectMethod builds on getClazz and getMethod.
 */
package com.huawei.camera2.impl.cameraservice.utils;

import support.common.util.log.LogHelper;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Methods applicable for Reflect
 */
public class ReflectClass {
    private static final String TAG = ReflectClass.class.getSimpleName();
    /**
     * Null when the class could not be loaded.
     */
    private Class mClazz;
    /**
     * Public methods, including inherited ones, from getMethods. Stays null when the class failed
     * to load, which findMethod checks first.
     */
    private java.lang.reflect.Method[] mMethods;

    public ReflectClass(String className) {
        mClazz = getClass(className);
        if (mClazz == null) {
            return;
        }
        mMethods = mClazz.getMethods();
    }

    /**
     * Linear search that matches the name only. For overloaded names it returns whichever match
     * getMethods lists first, and that order is not specified by the platform.
     */
    private Method findMethod(String method) {
        if (null == mMethods) {
            return null;
        }
        for (java.lang.reflect.Method name : mMethods) {
            if (name.getName().equals(method)) {
                return name;
            }
        }
        Log.error(TAG, "Can't findMethod method: " + method);
        return null;
    }

    /**
     * Class.forName also initializes the class, so a failing static initializer surfaces as a
     * LinkageError and is logged like a missing class.
     */
    private Class getClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            Log.error(TAG, "ClassNotFoundException: " + className);
        } catch (LinkageError e) {
            Log.error(TAG, "LinkageError: " + className);
        }
        return null;
    }

    Class getClazz() {
        return mClazz;
    }


    /**
     * Needs the exact parameter types and finds only methods declared on this class itself, not
     * inherited ones. Non-public methods can be found, but they are not made accessible here.
     */
    Method getMethod(String methodName, Class<?> ... params) {
        if (mClazz == null) {
            return null;
        }
        try {
            return mClazz.getDeclaredMethod(methodName, params);
        } catch (NoSuchMethodException e) {
            Log.error(TAG, LogHelper.newBuilder("getDeclaredMethod Exception:").append(e.getMessage()).toString());
        }
        return null;
    }

    /**
     * Reads a declared field with a null receiver, so it is meant for static fields, and primitive
     * values come back boxed. A non-static field makes the read throw, which the generic Exception
     * branch logs before returning null.
     */
    Object getStaticField(String fieldName) {
        Field staticField = null;
        if (mClazz == null) {
            Log.error(TAG, "invoke getStaticField with null mClazz");
            return null;
        }

        try {
            staticField = mClazz.getDeclaredField(fieldName);
            return staticField.get(null);
        } catch (NoSuchFieldException e) {
            Log.error(TAG, LogHelper.newBuilder("NoSuchFieldException: ")
                    .append(mClazz.getSimpleName()).append(" fieldName, ").append(e.getMessage()).toString());
        } catch (IllegalAccessException e) {
            Log.error(TAG, LogHelper.newBuilder("IllegalAccessException: ")
                    .append(mClazz.getSimpleName()).append(" fieldName, ").append(e.getMessage()).toString());
        } catch (SecurityException e) {
            Log.error(TAG, LogHelper.newBuilder("SecurityException: ")
                    .append(mClazz.getSimpleName()).append(" fieldName, ").append(e.getMessage()).toString());
        } catch (Exception e) {
            Log.error(TAG, LogHelper.newBuilder("Exception : ").append(e.getLocalizedMessage()).toString());
        }

        return null;
    }

    /**
     * Method to invoke
     * @param object object
     * @param method method
     * @param params params
     * @return object
     */
    public Object invoke(Object object, String method, Object... params) {
        if (object == null) {
            Log.error(TAG, "invoke called with null object");
            return null;
        }
        java.lang.reflect.Method methodInstance = findMethod(method);
        if (null != methodInstance) {
            try {
                return methodInstance.invoke(object, params);
            } catch (IllegalAccessException e) {
                Log.error(TAG, String.format(Locale.ENGLISH, "invoke(%s) IllegalAccessException", method));
            } catch (InvocationTargetException e) {
                Log.error(TAG, String.format(Locale.ENGLISH, "invoke(%s) InvocationTargetException", method));
            } catch (IllegalArgumentException e) {
                Log.error(TAG, String.format(Locale.ENGLISH, "invoke(%s) InvocationTargetException", method));
            }
        }
        return null;
    }

    Object invokeS(String method, Object... params) {
        java.lang.reflect.Method methodInstance = findMethod(method);
        if (null != methodInstance) {
            try {
                // The receiver is ignored for static methods. Unlike invoke, this method does not
                // catch IllegalArgumentException, so mismatched arguments reach the caller.
                return methodInstance.invoke(mClazz, params);
            } catch (IllegalAccessException e) {
                Log.error(TAG, String.format(Locale.ENGLISH, "reflectInvoke(%s) IllegalAccessException", method));
            } catch (InvocationTargetException e) {
                Log.error(TAG, String.format(Locale.ENGLISH, "reflectInvoke(%s) InvocationTargetException", method));
            }
        }
        return null;
    }

    /**
     * Same lookup and static call as invokeS, but public, so code outside this package can use it.
     */
    public Object invokeString(String method, Object... params) {
        java.lang.reflect.Method methodInstance = findMethod(method);
        if (null != methodInstance) {
            try {
                return methodInstance.invoke(mClazz, params);
            } catch (IllegalAccessException e) {
                Log.error(TAG, String.format(Locale.ENGLISH, "reflectInvoke(%s) IllegalAccessException", method));
            } catch (InvocationTargetException e) {
                Log.error(TAG, String.format(Locale.ENGLISH, "reflectInvoke(%s) InvocationTargetException", method));
            }
        }
        return null;
    }

}
