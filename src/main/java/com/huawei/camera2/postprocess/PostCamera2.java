/*
 * Static facade over a post-processing camera library reached only through reflection. A static
 * initializer loads the library class and caches its declared methods, and isSupported reports
 * whether that load worked. Two sessions can be open at once: level 2, stored in mPostCameraAPI2,
 * and any other level, stored in mPostCamera. Each is created by open and cleared by release. Most
 * commands first check that the class loaded and the targeted session is open, then invoke a
 * library method by name while holding mLock, so the check and the call cannot interleave with
 * open or release. A registered callback decodes packed counts into static fields that the getters
 * read.
 */
package com.huawei.camera2.postprocess;

import android.os.Bundle;
import android.os.Handler;

import com.huawei.camera2.utils.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PostCamera2 {
    private static final String TAG = "OSGI_NCAM_" + PostCamera2.class.getSimpleName();

    private static Class mPostCameraClass = null;
    /**
     * Filled once by the static initializer; findMethod scans this list by name.
     */
    private static Method[] mPostCameraMethodList = null;
    /**
     * Session returned by the library's open for any level other than 2; null means that session
     * is closed.
     */
    private static Object mPostCamera = null;
    /**
     * Session returned by camera2Open for level 2; null means closed, and most commands return
     * early on null.
     */
    private static Object mPostCameraAPI2 = null;
    /**
     * Held around every reflective call on the library and every write of the two session fields.
     */
    private static Object mLock = new Object();
    /**
     * Holds Integer.MAX_VALUE until the callback or a register/unregister call overwrites it.
     */
    private static int sAvailableSnapshotNum = Integer.MAX_VALUE;
    /**
     * Zero here makes getAvailableBurstNum fall back to three times the snapshot count.
     */
    private static int sAvailableBurstNum = 0;
    /**
     * Written only by setBindCoreSupported; bindCore returns early while this is false.
     */
    private static boolean sBindCoreSupported = false;

    static {
        try {
            mPostCameraClass = Class.forName("com.huawei.hwpostcamera.HwPostCamera");
            mPostCameraMethodList = mPostCameraClass.getDeclaredMethods();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, String.format("Class(com.huawei.hwpostcamera.HwPostCamera) not found."));
        } catch (Exception e) {
            Log.e(TAG, String.format("PostCamera2MethodList initialize failed."));
        }
    }

    /**
     * Sends sendCommand with arguments 7, 0, 0 to the level-2 session. Returns quietly if the
     * class did not load or that session is not open.
     */
    public static void afTrigger () {
        Log.d(TAG, "AfTrigger");
        if (mPostCameraClass == null) {
            return;
        }

        synchronized (mLock) {
            if (mPostCameraAPI2 == null) {
                return;
            }

            reflectInvoke(2, "sendCommand", 7, 0, 0);
        }
    }

    /**
     * Linear scan that returns the first declared method with that name, so overloads are not told
     * apart by parameter types. Logs and returns null when no method matches.
     */
    private static Method findMethod(String method) {
        for (int i = 0; i < mPostCameraMethodList.length; i++) {
            if (mPostCameraMethodList[i].getName().equals(method)) {
                return mPostCameraMethodList[i];
            }
        }
        Log.e(TAG, "Can't findMethod method: " + method);
        return null;
    }

    /**
     * Passes the class object as the receiver, which Method.invoke ignores for a static method.
     * Only open uses this, before any session object exists. Each of the three caught reflection
     * failures is logged and gives null, the same result as a missing method.
     */
    private static Object reflectInvokeS(String methodName, Object... params) {
        Method method = findMethod(methodName);
        if (method != null) {
            try {
                return method.invoke(mPostCameraClass, params);
            } catch (IllegalAccessException e) {
                Log.e(TAG, String.format("reflectInvoke(%s) IllegalAccessException", methodName));
                return null;
            } catch (InvocationTargetException e) {
                Log.e(TAG, String.format("reflectInvoke(%s) InvocationTargetException", methodName));
                return null;
            } catch (IllegalArgumentException e) {
                Log.e(TAG, String.format("reflectInvoke(%s) IllegalArgumentException", methodName));
                return null;
            }
        }
        return null;
    }

    private static Object reflectInvoke(String methodName, Object... params) {
        return reflectInvoke(1, methodName, params);
    }

    /**
     * APILevel 2 targets mPostCameraAPI2 and any other value targets mPostCamera. setAccessible
     * lets non-public library methods be called. The three caught failures are logged and return
     * null, while other runtime exceptions from invoke reach the caller.
     */
    private static Object reflectInvoke(int APILevel, String methodName, Object... params) {
        Method method = findMethod(methodName);
        if (method != null) {
            try {
                Log.begin(TAG, "invoke " + methodName);
                method.setAccessible(true);
                Object ret = method.invoke((APILevel == 2) ? mPostCameraAPI2 : mPostCamera, params);
                Log.end(TAG, "invoke " + methodName);
                return ret;
            } catch (IllegalAccessException e) {
                Log.e(TAG, String.format("reflectInvoke(%s) IllegalAccessException", methodName));
                return null;
            } catch (InvocationTargetException e) {
                Log.e(TAG, String.format("reflectInvoke(%s) InvocationTargetException", methodName));
                return null;
            } catch (IllegalArgumentException e) {
                Log.e(TAG, String.format("reflectInvoke(%s) IllegalArgumentException", methodName));
                return null;
            }
        }
        return null;
    }

    /**
     * Proxies are built outside the lock and may be null (null handler or callback, or missing
     * interface); the library receives them as they are. Opening a level that is already open
     * logs, keeps the existing session and drops the new proxies. Level 2 calls camera2Open with 2
     * as its third argument, and any other level calls open.
     */
    public static void open(Handler h, PostPictureCallback cb, PostErrorCallback errCb, int APILevel) {
        if (mPostCameraClass == null) {
            return;
        }

        Object PictureCallback = CallbackForward.PostPictureCallbackForward2.getNewInstance(h, cb);
        Object ErrorCallback = CallbackForward.PostErrorCallbackForward2.getNewInstance(h, errCb);

        synchronized (mLock) {
            if (APILevel == 2 ) {
                if (mPostCameraAPI2 != null) {
                    Log.e(TAG, "mPostCameraAPI2 has been opened.");
                    return;
                }
                Log.d(TAG, "Open post camera2 API2.");
                mPostCameraAPI2 = reflectInvokeS("camera2Open", PictureCallback, ErrorCallback, 2);
            } else {
                if (mPostCamera != null) {
                    Log.e(TAG, "mPostCamera has been opened.");
                    return;
                }
                Log.d(TAG, "Open post camera2.");
                mPostCamera = reflectInvokeS("open", PictureCallback, ErrorCallback);
            }
        }
    }

    /**
     * The session field is cleared even when the library's release call fails, so a later open
     * creates a new session.
     */
    public static void release(int APILevel) {
        if (mPostCameraClass == null) {
            return;
        }

        synchronized (mLock) {
            if (APILevel == 2) {
                if (mPostCameraAPI2 == null) {
                    return;
                }
                reflectInvoke(APILevel, "release");
                mPostCameraAPI2 = null;
            } else {
                if (mPostCamera == null) {
                    return;
                }
                reflectInvoke("release");
                mPostCamera = null;
            }
        }
    }

    public interface AvailableSnapshotNumCallback {
        void onAvailableSnapshotNum(int num);
    }

    /**
     * The library packs two counts into num: the low 16 bits are the snapshot count and the high
     * 16 bits the burst count. For num 0x00050003 this stores snapshot 3 and burst 5. An unchanged
     * pair returns early without logging.
     */
    private static final AvailableSnapshotNumCallback sAvailableSnapshotNumCallback = new AvailableSnapshotNumCallback() {
        @Override
        public void onAvailableSnapshotNum(int num) {
            if ((sAvailableSnapshotNum == (num & 0x0000FFFF))
                    && (sAvailableBurstNum == ((num & 0xFFFF0000) >> 16))) {
                return;
            }
            sAvailableSnapshotNum = num & 0x0000FFFF;
            sAvailableBurstNum = (num & 0xFFFF0000) >> 16;
            // The logged burst value uses the same zero fallback as getAvailableBurstNum.
            Log.d(TAG, String.format("sAvailableSnapshotNum: %d, sAvailableBurstNum: %d",
                            sAvailableSnapshotNum, sAvailableBurstNum == 0 ? sAvailableSnapshotNum * 3 : sAvailableBurstNum));
        }
    };

    public interface RawImageSavedCallback {
        void onRawImageSaved(int orientation);
    }

    /**
     * unRegisterUsableSnapshotNumCallback passes a null cb, which hands null to the library. The
     * proxy can also be null if its interface failed to load. The session check is repeated under
     * the lock because callers make it unlocked.
     */
    private static void setAvailableSnapshotNumCallback(AvailableSnapshotNumCallback cb, int APILevel) {
        Object callback = null;

        if (cb != null) {
            callback = CallbackForward.AvailableSnapshotNumCallbackForward.getNewInstance(cb);
        }
        synchronized (mLock) {
            if ((APILevel == 2 ? mPostCameraAPI2 : mPostCamera) == null) {
                return;
            }
            reflectInvoke(APILevel, "setAvailableSnapshotNumCallback", callback);
        }
    }

    public static int getAvailableSnapshotNum() {
        return sAvailableSnapshotNum;
    }

    /**
     * With burst 0 and snapshot 4 this returns 12; a nonzero burst count is returned unchanged.
     */
    public static int getAvailableBurstNum() {
        return (sAvailableBurstNum == 0 ? sAvailableSnapshotNum * 3 : sAvailableBurstNum);
    }

    /**
     * The snapshot count is set to 0 after the callback is cleared, so getAvailableSnapshotNum
     * reports 0 until a later registration delivers a count.
     */
    public static void unRegisterUsableSnapshotNumCallback(int apilevel) {
        if ((apilevel == 2 ? mPostCameraAPI2 : mPostCamera) == null) {
            return;
        }

        Log.d(TAG, "unRegisterUsableSnapshotNumCallback");
        setAvailableSnapshotNumCallback(null, apilevel);
        sAvailableSnapshotNum = 0;
    }

    /**
     * The count is zeroed before registering, so the value read before the first callback arrives
     * is 0 rather than a previous session's count.
     */
    public static void registerUsableSnapshotNumCallback(int apilevel) {
        if ((apilevel == 2 ? mPostCameraAPI2 : mPostCamera) == null) {
            return;
        }

        sAvailableSnapshotNum = 0;
        Log.d(TAG, "registerUsableSnapshotNumCallback callback=" + sAvailableSnapshotNumCallback + " apilevel=" + apilevel);
        setAvailableSnapshotNumCallback(sAvailableSnapshotNumCallback, apilevel);
    }

    public static boolean isSupported() {
        return mPostCameraClass != null;
    }

    /**
     * Always targets level 2 and discards the status code.
     */
    public static final void preLaunch(int lenSupport) {
        preLaunch(lenSupport, 2);
    }

    /**
     * Returns -1 when the targeted session is not open, otherwise 0 whatever the library did.
     */
    public static final int preLaunch(int lenSupport, int APILevel) {
        synchronized (mLock) {
            if ((APILevel == 2 ? mPostCameraAPI2 : mPostCamera) == null) {
                return -1;
            }
            reflectInvoke(APILevel, "preLaunch", lenSupport);
        }
        return 0;
    }

    /**
     * The three click-down methods forward a time value to the level-2 session only. They skip the
     * class-loaded check, which is enough because the session stays null whenever the class never
     * loaded.
     */
    public static void clickDownCaptureConfirmWithTime(int time) {
        synchronized (mLock) {
            if (mPostCameraAPI2 == null) {
                return;
            }
            reflectInvoke(2, "clickDownCaptureConfirmWithTime", time);
        }
    }

    public static void clickDownCaptureConfirmWithTouchUpTime(int time) {
        synchronized (mLock) {
            if (mPostCameraAPI2 == null) {
                return;
            }
            reflectInvoke(2, "clickDownCaptureConfirmWithTouchUpTime", time);
        }
    }

    public static void clickDownCaptureCancelWithTime(int time) {
        synchronized (mLock) {
            if (mPostCameraAPI2 == null) {
                return;
            }
            reflectInvoke(2, "clickDownCaptureCancelWithTime", time);
        }
    }

    /**
     * The public capture hooks always target level 2, and their private overloads do nothing for
     * any other level.
     */
    public static void onPreCaptureStart() {
        Log.begin(TAG, "onPreCaptureStart");
        onPreCaptureStart(2);
        Log.end(TAG, "onPreCaptureStart");
    }

    private static void onPreCaptureStart(int APILevel) {
        if (mPostCameraClass == null) {
            return;
        }
        synchronized (mLock) {
            if (APILevel == 2) {
                if (mPostCameraAPI2 == null) {
                    return;
                }
                reflectInvoke(APILevel, "preCaptureStart");
            }
        }
    }

    public static void onPreCaptureCancel() {
        Log.begin(TAG, "onPreCaptureCancel");
        onPreCaptureCancel(2);
        Log.end(TAG, "onPreCaptureCancel");
    }

    private static void onPreCaptureCancel(int APILevel) {
        if (mPostCameraClass == null) {
            return;
        }
        synchronized (mLock) {
            if (APILevel == 2) {
                if (mPostCameraAPI2 == null) {
                    return;
                }
                reflectInvoke(APILevel, "preCaptureCancel");
            }
        }
    }

    public static void onStartCapture() {
        Log.begin(TAG, "onStartCapture");
        onStartCapture(2);
        Log.end(TAG, "onStartCapture");
    }

    private static void onStartCapture(int APILevel) {
        if (mPostCameraClass == null) {
            return;
        }
        synchronized (mLock) {
            if (APILevel == 2) {
                if (mPostCameraAPI2 == null) {
                    return;
                }
                reflectInvoke(APILevel, "startCapture");
            }
        }
    }

    /**
     * Bounds and weight go to the level-2 session unchanged, with no range checks here.
     */
    public static void preAfRegion(int xMin, int yMin, int xMax, int yMax, int weight) {
        Log.d(TAG, "preAfRegion(l,t,r,b,state)" + xMin + "," + yMin + "," + xMax + "," + yMax + ",," + weight);
        if (mPostCameraClass == null) {
            return;
        }

        synchronized (mLock) {
            if (mPostCameraAPI2 == null) {
                return;
            }

            reflectInvoke(2, "preAfRegion", xMin, yMin, xMax, yMax, weight);
        }
    }

    /**
     * Same flow as preAfRegion, calling the library's preAeRegion instead.
     */
    public static void preAeRegion(int xMin, int yMin, int xMax, int yMax, int weight) {
        Log.d(TAG, "preAeRegion(l,t,r,b,state)" + xMin + "," + yMin + "," + xMax + "," + yMax + ",," + weight);
        if (mPostCameraClass == null) {
            return;
        }

        synchronized (mLock) {
            if (mPostCameraAPI2 == null) {
                return;
            }

            reflectInvoke(2, "preAeRegion", xMin, yMin, xMax, yMax, weight);
        }
    }

    public static void setBindCoreSupported(boolean supported){
        Log.d(TAG, "setBindCoreSupported " + supported);
        sBindCoreSupported = supported;
    }

    /**
     * Needs setBindCoreSupported(true) first and an open level-2 session; otherwise only the log
     * line is written.
     */
    public static void bindCore(int splitRatio) {
        Log.d(TAG, "bindCore " + splitRatio);
        if (!sBindCoreSupported) {
            return;
        }
        if (mPostCameraClass == null) {
            return;
        }

        synchronized (mLock) {
            if (mPostCameraAPI2 == null) {
                return;
            }
            reflectInvoke(2, "bindCore", splitRatio);
        }
    }

    /**
     * Calls the library method named afLock on the level-2 session.
     */
    public static void lockAf() {
        Log.d(TAG, "lockAf");
        if (mPostCameraClass == null) {
            return;
        }

        synchronized (mLock) {
            if (mPostCameraAPI2 == null) {
                return;
            }

            reflectInvoke(2, "afLock");
        }
    }

    public static void notifyCaptureReqDone() {
        Log.d(TAG, "notifyCaptureReqDone");
        if (mPostCameraClass == null) {
            return;
        }

        synchronized (mLock) {
            if (mPostCameraAPI2 == null) {
                return;
            }

            reflectInvoke(2, "notifyCaptureReqDone");
        }
    }

    /**
     * Each public LCD method passes a fixed (mode, action) pair to setLcdWorkMode. Preview start
     * and end share mode 3 and differ only in action, 1 versus 0.
     */
    public static void setLcdWorkModePreviewStart() {
        Log.d(TAG, "invoke setLcdWorkModePreviewStart");
        setLcdWorkMode(3, 1);
    }

    public static void setLcdWorkModePreviewEnd() {
        Log.d(TAG, "invoke setLcdWorkModePreviewEnd");
        setLcdWorkMode(3, 0);
    }

    public static void setLcdWorkModeNormalPreview() {
        Log.d(TAG, "invoke setLcdWorkModeNormalPreview");
        setLcdWorkMode(1, 1);
    }

    public static void setLcdWorkModeNormalCapture() {
        Log.d(TAG, "invoke setLcdWorkModeNormalCapture");
        setLcdWorkMode(1, 2);
    }

    public static void setLcdWorkModeEnhanceCircleCapture() {
        Log.d(TAG, "invoke setLcdWorkModeEnhanceCircleCapture");
        setLcdWorkMode(2, 3);
    }

    public static void setLcdWorkModeEnhanceFullCapture() {
        Log.d(TAG, "invoke setLcdWorkModeEnhanceFullCapture");
        setLcdWorkMode(2, 4);
    }

    /**
     * Targets only the level-2 session. Any exception from the reflective call is logged here
     * rather than passed to the caller.
     */
    private static void setLcdWorkMode(int mode, int action) {
        if (mPostCameraClass == null) {
            return;
        }

        synchronized (mLock) {
            if (mPostCameraAPI2 == null) {
                return;
            }
            try {
                PostCamera2.reflectInvoke(2, "setLcdWorkMode", mode, action);
            } catch (Exception e) {
                Log.e(TAG, String.format("setLcdWorkMode" + e.getMessage()));
            }
        }
    }

    /**
     * Implemented by callers of open; CallbackForward posts each picture Bundle to the Handler
     * given to open.
     */
    public interface PostPictureCallback {
        void onPictureTaken(Bundle data);
    }

    /**
     * Receives the library's onError argument, delivered on the Handler given to open.
     */
    public interface PostErrorCallback {
        void onError(int what);
    }
}
