/*
 * Holds at most one process-wide instance of a framework class that is looked up by name and
 * driven entirely by reflection, with all state static. open wraps the picture and error callbacks
 * in forwarding objects bound to the given Handler, then calls the class's static open and keeps
 * the object it returns. release calls release on that object and drops it. When the class is
 * absent, open and release do nothing and isSupported returns false.
 */
package com.huawei.camera.device.postcamera;

import android.os.Handler;

import com.huawei.camera.device.callback.CallbackForward;
import com.huawei.camera.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PostCamera {
    private static final String TAG = "CAMERA3_" + PostCamera.class.getSimpleName();
    private static Object mPostCamera;
    private static Class mPostCameraClass;
    /**
     * Public methods of the loaded class, inherited ones included; stays null when loading fails.
     */
    private static Method mPostCameraMethodList[] = null;

    static {
        try {
            mPostCameraClass = Class.forName("android.hardware.PostCamera");
            mPostCameraMethodList = mPostCameraClass.getMethods();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, String.format("Class(android.hardware.PostCamera) not found."));
        } catch (Exception e) {
            Log.e(TAG, String.format("PostCameraMethodList initialize failed."));
        }
    }

    public interface PostPictureCallback {
        void onPictureTaken(byte[] pictureData);
    }

    public interface PostErrorCallback {
        void onError(int errorCode);
    }

    private static Method findMethod(String method) {
        // A linear search by name only that returns the first match, so overloads cannot be told
        // apart. Callers reach it only after the class was found.
        for (int i = 0; i < mPostCameraMethodList.length; i++) {
            if (mPostCameraMethodList[i].getName().equals(method)) {
                return mPostCameraMethodList[i];
            }
        }
        Log.e(TAG, "Can't findMethod method: " + method);
        return null;
    }

    private static Object reflectInvokeS(String method, Object... params) {
        Method realMethod = findMethod(method);
        if (realMethod != null) {
            try {
                // For a static method the receiver is ignored. Access or target failures are
                // logged and yield null, while argument mismatches are not caught here.
                return realMethod.invoke(mPostCameraClass, params);
            } catch (IllegalAccessException e) {
                Log.e(TAG, String.format("reflectInvoke(%s) IllegalAccessException", method));
            } catch (InvocationTargetException e) {
                Log.e(TAG, String.format("reflectInvoke(%s) InvocationTargetException", method));
            }
        }
        return null;
    }

    private static Object reflectInvoke(String method, Object... params) {
        Method realMethod = findMethod(method);
        if (realMethod != null) {
            try {
                // Calls the method on the opened instance and yields null when the reflective call
                // fails.
                return realMethod.invoke(mPostCamera, params);
            } catch (IllegalAccessException e) {
                Log.e(TAG, String.format("reflectInvoke(%s) IllegalAccessException", method));
            } catch (InvocationTargetException e) {
                Log.e(TAG, String.format("reflectInvoke(%s) InvocationTargetException", method));
            }
        }
        return null;
    }

    public static void open(Handler handler, PostPictureCallback cb, PostErrorCallback err) {
        if (mPostCameraClass != null) {
            // A second open while an instance is held is refused, not replaced.
            if (mPostCamera != null) {
                Log.e(TAG, "mPostCamera has been opened.");
                return;
            }
            Log.d(TAG, "Open post camera.");
            Object PostPictureCBForward = CallbackForward.PostPictureCallbackForward
                .getNewInstance(handler, cb);
            Object PostErrorCBForward = CallbackForward.PostErrorCallbackForward
                .getNewInstance(handler, err);
            // If the reflective open fails, null is stored, so a later open tries again.
            mPostCamera = reflectInvokeS("open", PostPictureCBForward, PostErrorCBForward);
        }
    }

    public static void release() {
        if (mPostCameraClass != null) {
            if (mPostCamera == null) {
                return;
            }
            reflectInvoke("release");
            // The reference is dropped even if the reflective release failed.
            mPostCamera = null;
        }
    }

    public static boolean isSupported() {
        if (mPostCameraClass != null) {
            return true;
        }
        return false;
    }
}
