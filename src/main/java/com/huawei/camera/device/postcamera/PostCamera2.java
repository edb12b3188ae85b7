/*
 * Drives a camera helper class, loaded by name, through reflection and holds at most one static
 * instance, opened with its picture and error callbacks forwarded onto a Handler. On top of open
 * and release, it tracks how many snapshots the opened instance can take. Registering installs an
 * internal callback that stores that count and tells every registered
 * CaptureResourceMeasureListener whether more than one is available. Registration, unregistration
 * and the torch calls act only while an instance is open. Torch support is judged from the method
 * names the class exposes.
 */
package com.huawei.camera.device.postcamera;

import android.os.Bundle;
import android.os.Handler;

import com.huawei.camera.device.callback.CallbackForward;
import com.huawei.camera.model.camera.CaptureResourceMeasureListener;
import com.huawei.camera.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PostCamera2 {
    private static final String TAG = "CAMERA3_" + PostCamera2.class.getSimpleName();
    /**
     * volatile so a release on one thread is visible to the null checks in the register and torch
     * methods on another.
     */
    private static volatile Object mPostCamera;
    private static Class mPostCameraClass;
    private static Method mPostCameraMethodList[] = null;
    /**
     * Starts at Integer.MAX_VALUE until a count is reported. Register and unregister reset it to
     * 1.
     */
    private static int sAvailableSnapshotNum = Integer.MAX_VALUE;

    static {
        try {
            mPostCameraClass = Class.forName("com.huawei.hwpostcamera.HwPostCamera");
            mPostCameraMethodList = mPostCameraClass.getMethods();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, String.format("Class(com.huawei.hwpostcamera.HwPostCamera) not found."));
        } catch (Exception e) {
            Log.e(TAG, String.format("PostCamera2MethodList initialize failed."));
        }
    }

    /**
     * Copy-on-write, so the snapshot callback can iterate while listeners are added or removed
     * from other threads.
     */
    private static List<CaptureResourceMeasureListener> mCaptureResourceMeasureListener = new CopyOnWriteArrayList<CaptureResourceMeasureListener>();

    public interface PostPictureCallback {
        void onPictureTaken(Bundle bundle);
    }

    public interface PostErrorCallback {
        void onError(int errorCode);
    }

    public interface AvailableSnapshotNumCallback {
        void onAvailableSnapshotNum(int availableNum);
    }

    private static final AvailableSnapshotNumCallback sAvailableSnapshotNumCallback =
            new AvailableSnapshotNumCallback() {
                @Override
                public void onAvailableSnapshotNum(int availableNum) {
                    // Logs only when the count actually changes, while the store and notification
                    // below happen on every report.
                    if (sAvailableSnapshotNum != availableNum) {
                        Log.v(TAG, String.format("sAvailableSnapshotNum changed: %d -> %d",
                                sAvailableSnapshotNum, availableNum));
                    }
                    sAvailableSnapshotNum = availableNum;
                    if (mCaptureResourceMeasureListener != null) {
                        // More than one snapshot counts as available: 3 gives true, while 1 or 0
                        // gives false.
                        boolean sAvailableCaptureResource = sAvailableSnapshotNum > 1;
                        for (CaptureResourceMeasureListener listener : mCaptureResourceMeasureListener) {
                            listener.onCaptureResourceAvailable(sAvailableCaptureResource);
                        }
                    }
                }
            };

    private static Method findMethod(String method) {
        // Returns the first public method with the given name, without telling overloads apart. It
        // assumes the class loaded.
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
                // The receiver is ignored for a static method. Access or target failures are
                // logged and yield null.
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
                // Calls the method on the opened instance and returns null when the reflective
                // call fails.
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
            Log.d(TAG, "Open post camera2.");
            Object PostPictureCBForward = CallbackForward.PostPictureCallbackForward2
                .getNewInstance(handler, cb);
            Object PostErrorCBForward = CallbackForward.PostErrorCallbackForward2
                .getNewInstance(handler, err);
            // Null is stored on failure, so a later open retries.
            mPostCamera = reflectInvokeS("open", PostPictureCBForward, PostErrorCBForward);
        }
    }

    public static void release() {
        if (mPostCameraClass != null) {
            if (mPostCamera == null) {
                return;
            }
            reflectInvoke("release");
            // Cleared whatever the reflective release returned.
            mPostCamera = null;
        }
    }

    private static void setAvailableSnapshotNumCallback(AvailableSnapshotNumCallback callback) {
        // A null callback forwards null to the class, which is how the installed callback gets
        // detached.
        Object callbackForward = callback != null
                ? CallbackForward.AvailableSnapshotNumCallbackForward.getNewInstance(callback)
                : null;
        reflectInvoke("setAvailableSnapshotNumCallback", callbackForward);
    }

    public static void addCaptureResourceMeasureListener(CaptureResourceMeasureListener listener) {
        // Null and duplicates are ignored, so each listener is notified once per count report.
        if (listener != null && !mCaptureResourceMeasureListener.contains(listener)) {
            mCaptureResourceMeasureListener.add(listener);
        }
    }

    public static void removeCaptureResourceMeasureListener(CaptureResourceMeasureListener listener) {
        if (listener != null) {
            mCaptureResourceMeasureListener.remove(listener);
        }
    }

    public static int getAvailableSnapshotNum() {
        return sAvailableSnapshotNum;
    }

    public static void unRegisterUsableSnapshotNumCallback() {
        if (mPostCamera != null) {
            setAvailableSnapshotNumCallback(null);
            // Reset after detaching, so the last reported count does not outlive the registration.
            sAvailableSnapshotNum = 1; /* unRegister, clear state */
        }
    }

    public static void registerUsableSnapshotNumCallback() {
        if (mPostCamera != null) {
            // Reset before attaching, so a count from an earlier registration reads as unavailable
            // until the new callback reports.
            sAvailableSnapshotNum = 1; /* register, clear state */
            setAvailableSnapshotNumCallback(sAvailableSnapshotNumCallback);
        }
    }

    public static boolean isSupported() {
        if (mPostCameraClass != null) {
            return true;
        }
        return false;
    }
    // Torch mode.
    public static final int switchOnTorchMode(int cameraId){
        // Returns -1 when nothing is open. Otherwise it returns 0 whatever the reflective call
        // did, passing the constant 1 as the second argument.
        if (mPostCamera == null){
            return -1;
        }
        reflectInvoke("switchOnTorchMode",cameraId, 1);
        return 0;
    }
	
    public static final void switchOffTorchMode(int cameraId){
        if (mPostCamera == null){
            return;
        }
        // Does nothing when no instance is open.
        reflectInvoke("switchOffTorchMode",cameraId, 1);
    }
    public static boolean supportSwitchOffAndOnTorchMode(){
        // Each method named either torch name adds one, and the answer is true at the second hit.
        // If the class did not load, the answer is false.
        if (mPostCameraMethodList == null) {
            return false;
        }		
        int numOfMethods = 0;		
        for (Method item : mPostCameraMethodList) {		
            if ("switchOnTorchMode".equals(item.getName())) {		
                numOfMethods++;		
            } else if ("switchOffTorchMode".equals(item.getName())) {		
                numOfMethods++;		
            }
            if (2 == numOfMethods) {		
                return true;		
            }		
        }
        return false;
    }
}
