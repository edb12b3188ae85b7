/*
 * Calls static methods of a class loaded by name at runtime, so this class still works when that
 * class is absent. The static block caches its public methods once. findMethod looks a name up in
 * that cache, and reflectInvokeS calls the match, returning null when the method is missing or the
 * call fails.
 */
package com.huawei.camera.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class HwCameraCustUtils {

    // Global value
    private static final String TAG = "CAMERA3_" + HwCameraCustUtils.class.getSimpleName();

    private static Class<?> mClass = null;
    private static Method[] mMethodList = null;

    static {
        try {
            Log.i(TAG, "Initialize HwCustUtils methods list.");
            mClass = Class.forName("com.huawei.cust.HwCustUtils");
            mMethodList = mClass.getMethods();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Initialize HwCustUtils methods list failed, ClassNotFoundException");
        } catch (Exception e) {
            Log.e(TAG, "Initialize HwCustUtils methods list failed.");
        }
    }

    /**
     * Matches by name only, so among overloads the first one in getMethods order is used.
     */
    private static Method findMethod(final String method) {
        Method ret = null;
        if (null != mMethodList) {
            for (int i = 0; i < mMethodList.length; i++) {
                if (mMethodList[i].getName().equals(method)) {
                    ret = mMethodList[i];
                    break;
                }
            }
            if (null == ret) {
                Log.e(TAG, "Can't findMethod method: " + method);
            }
        }
        return ret;
    }

    private static Object reflectInvokeS(final String methodName, final Object... params) {
        final Method method = findMethod(methodName);
        if (method != null) {
            try {
                // For a static method the receiver argument is ignored; an exception thrown inside
                // the target arrives as InvocationTargetException.
                return method.invoke(mClass, params);
            } catch (IllegalAccessException e) {
                Log.e(TAG, String.format("reflectInvoke(%s) IllegalAccessException", methodName));
            } catch (InvocationTargetException e) {
                Log.e(TAG, String.format("reflectInvoke(%s) InvocationTargetException", methodName));
            }
        }
        return null;
    }

    /**
     * Create a object according to class.
     *
     * @param classClass the class of object which will be created.
     * @param params init params for construct.
     * @return a object which is created accroding to the class.
     */
    public static Object createObj(Class<?> classClass, Object... params) {
        // Passes classClass and the whole params array as two arguments to the reflected method.
        return reflectInvokeS("createObj", classClass, params);
    }

}
