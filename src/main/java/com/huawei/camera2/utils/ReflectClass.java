package com.huawei.camera2.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Reaches a class by its name through reflection: its methods, fields and constructors. Every failure is logged
 * and gives null, so code runs on when the platform lacks the class.
 */
public class ReflectClass {
    private static final String TAG = "ReflectClass";

    private static final String MEDIA_COLUMNS_EX = "com.huawei.android.provider.MediaStoreEx$MediaColumns";

    /**
     * Whether the media store has the column of refocus (and wide aperture) images.
     */
    public static final boolean IS_MEDIA_COLUMNS_HW_IMAGE_REFOCUS = hasField(MEDIA_COLUMNS_EX, "HW_IMAGE_REFOCUS");

    /**
     * Whether the media store has the column of the rectify offset of images.
     */
    public static final boolean IS_MEDIA_COLUMNS_HW_RECTIFY_OFFSET = hasField(MEDIA_COLUMNS_EX, "HW_RECTIFY_OFFSET");

    private final Class<?> clazz;

    /**
     * Loads a class by its name.
     *
     * @param className the class's full name
     */
    public ReflectClass(String className) {
        Class<?> loaded = null;
        try {
            loaded = Class.forName(className);
        } catch (ClassNotFoundException | LinkageError e) {
            Log.error(TAG, "class not found: " + className);
        }
        clazz = loaded;
    }

    /**
     * Returns the class.
     *
     * @return the class, or null when it could not be loaded
     */
    public Class<?> getClazz() {
        return clazz;
    }

    /**
     * Whether a class has a field.
     *
     * @param className the class's full name
     * @param fieldName the field's name
     * @return true when the class exists and has the field
     */
    public static boolean hasField(String className, String fieldName) {
        try {
            // Only public fields count here, inherited ones included, unlike getField below, which
            // takes declared fields of any access.
            Class.forName(className).getField(fieldName);
            return true;
        } catch (ClassNotFoundException | NoSuchFieldException | LinkageError | SecurityException e) {
            return false;
        }
    }

    /**
     * Whether the media store has the HDR column.
     *
     * @return true when it has
     */
    public static boolean hasHdrColumns() {
        return hasField(MEDIA_COLUMNS_EX, "IS_HDR");
    }

    /**
     * Reads a field of an object, private ones too.
     *
     * @param clazz the class that declares the field
     * @param object the object
     * @param fieldName the field's name
     * @return the value, or null on failure
     */
    public static Object getField(Class<?> clazz, Object object, String fieldName) {
        if (clazz == null || fieldName == null) {
            return null;
        }
        try {
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            // With a null object only static fields can be read. An instance field throws
            // NullPointerException, which ends as null.
            return field.get(object);
        } catch (NoSuchFieldException | IllegalAccessException | RuntimeException e) {
            Log.error(TAG, "getField " + fieldName + " failed: " + e.getClass().getSimpleName());
            return null;
        }
    }

    /**
     * Reads a static int field of a class.
     *
     * @param clazz the class
     * @param fieldName the field's name
     * @return the value, or -1 on failure
     */
    public static int getIntStaticFieldValue(Class<?> clazz, String fieldName) {
        Object value = getField(clazz, null, fieldName);
        // Only an Integer value counts. A field of another type, or one that really holds -1,
        // gives -1 just as a failure does.
        return value instanceof Integer ? (Integer) value : -1;
    }

    /**
     * Reads a static field of the class.
     *
     * @param fieldName the field's name
     * @return the value, or null on failure
     */
    public Object getStaticField(String fieldName) {
        if (clazz == null) {
            return null;
        }
        return getField(clazz, null, fieldName);
    }

    private Method findMethod(String methodName, Object[] params) {
        if (clazz == null) {
            return null;
        }
        // A null array, as from invoke(obj, name, (Object[]) null), is taken as no arguments.
        int count = params == null ? 0 : params.length;
        // Public methods, inherited ones too, are searched first. Matching goes by name and
        // argument count only, so among overloads with the same count the first one listed wins,
        // and argument types are not checked until the call.
        for (Method method : clazz.getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterTypes().length == count) {
                return method;
            }
        }
        // Declared methods of any access, but only of this class itself, not of its superclasses.
        // They need access opened before the call.
        for (Method method : clazz.getDeclaredMethods()) {
            if (method.getName().equals(methodName) && method.getParameterTypes().length == count) {
                method.setAccessible(true);
                return method;
            }
        }
        Log.error(TAG, "method not found: " + methodName);
        return null;
    }

    /**
     * Calls a method of an object.
     *
     * @param object the object
     * @param methodName the method's name
     * @param params the arguments
     * @return the result, or null on failure
     */
    public Object invoke(Object object, String methodName, Object... params) {
        if (object == null) {
            Log.error(TAG, "invoke " + methodName + " on null");
            return null;
        }
        return call(object, methodName, params);
    }

    /**
     * Calls a static method of the class.
     *
     * @param methodName the method's name
     * @param params the arguments
     * @return the result, or null on failure
     */
    public Object invokeS(String methodName, Object... params) {
        return call(null, methodName, params);
    }

    private Object call(Object object, String methodName, Object[] params) {
        Method method = findMethod(methodName, params);
        // A static call that reaches an instance method gives null here without a log line.
        if (method == null || (object == null && !Modifier.isStatic(method.getModifiers()))) {
            return null;
        }
        try {
            // Exceptions thrown by the method itself arrive wrapped in InvocationTargetException
            // and end as null too.
            return method.invoke(object, params);
        } catch (ReflectiveOperationException | RuntimeException e) {
            Log.error(TAG, "invoke " + methodName + " failed: " + e.getClass().getSimpleName());
            return null;
        }
    }

    /**
     * Creates an object of the class with its constructor without parameters.
     *
     * @return the object, or null on failure
     */
    public Object invokeCtor() {
        return invokeCtor(new Class<?>[0], new Object[0]);
    }

    /**
     * Creates an object of the class.
     *
     * @param parameterTypes the constructor's parameter types
     * @param params the arguments
     * @return the object, or null on failure
     */
    public Object invokeCtor(Class<?>[] parameterTypes, Object[] params) {
        if (clazz == null) {
            return null;
        }
        try {
            // Non-public constructors are found too. Parameter types must match exactly, not
            // merely be assignable.
            Constructor<?> constructor = clazz.getDeclaredConstructor(parameterTypes);
            constructor.setAccessible(true);
            return constructor.newInstance(params);
        } catch (ReflectiveOperationException | RuntimeException e) {
            Log.error(TAG, "constructor of " + clazz.getName() + " failed: " + e.getClass().getSimpleName());
            return null;
        }
    }
}
