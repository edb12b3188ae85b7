/*
 * Wraps an external post-processing camera library that is reached only through reflection. The
 * static initializer loads the library class and its declared methods. `open` then calls the
 * static `camera2Open` and keeps the returned instance in `postCameraApi2`. Every later call looks
 * up a method by name and invokes it on that instance while holding `FINAL_LOCK`, and does nothing
 * when the instance is null. `sendCommand` maps integer codes to these calls, and a shared
 * callback caches the available snapshot and burst counts in static fields. `release` clears the
 * instance so that `open` can run again.
 */
package com.huawei.camera2.ability;

import android.graphics.Rect;
import android.os.Handler;

import com.huawei.camera2.impl.cameraservice.utils.CameraDeviceUtil;
import com.huawei.camera2.impl.cameraservice.utils.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Dynamically loads the external post camera library
 * and invokes the methods of its post camera class through reflection.
 */
public class PostCamera2 {
    private static final String TAG = "PostCamera2";

    /**
     * Passed to `preLaunch` when `sendCommand` receives code 3.
     */
    private static final int PARAM_DEFAULT = 0;

    /**
     * Passed as the last argument of `camera2Open` in `open`.
     */
    private static final int CAMERA_API2 = 2;

    /**
     * Values for `bindCore`: `sendCommand` code 0 sends `BIND_CORE_BIG` and code 1 sends
     * `BIND_CORE_RELEASE`.
     */
    private static final int BIND_CORE_RELEASE = 0;
    private static final int BIND_CORE_BIG = 2;

    /**
     * First argument (`screenMode`) of `setLcdWorkMode`; the two values below this pair are the
     * matching second arguments.
     */
    private static final int BACKLIGHT_NORMAL_MODE = 1;
    private static final int BACKLIGHT_ENHANCE_MODE = 2;
    private static final int BACKLIGHT_NORMAL_PREVIEW_MODE = 1;
    private static final int BACKLIGHT_NORMAL_CIRCLE_MODE = 2;
    private static final int BACKLIGHT_ENHANCE_CIRCLE_MODE = 3;
    private static final int BACKLIGHT_ENHANCE_FULL_MODE = 4;

    /**
     * Used as the second argument together with `BACKLIGHT_PREVIEW` as the first, so the preview
     * start and end commands differ only in this value.
     */
    private static final int BACKLIGHT_PREVIEW_END = 0;
    private static final int BACKLIGHT_PREVIEW_START = 1;
    private static final int BACKLIGHT_PREVIEW = 3;

    /**
     * Stays null when the static initializer cannot load the class; `isSupported` and `open`
     * return early on null.
     */
    private static Class postCameraClass;
    /**
     * Searched by name in `findMethod`. Only the class's own declared methods are listed, so
     * inherited methods cannot be found.
     */
    private static Method[] postCameraMethodList;
    /**
     * Instance returned by `camera2Open`; non-null means the library is open. It is written only
     * inside `FINAL_LOCK`, by `open` and `release`.
     */
    private static Object postCameraApi2 = null;

    private static final String METHOD_NAME_PRE_AE_REGION = "preAeRegion";
    private static final String METHOD_NAME_PRE_AF_REGION = "preAfRegion";
    private static final String METHOD_NAME_AF_LOCK = "afLock";
    private static final String METHOD_NAME_SEND_COMMAND = "sendCommand";
    private static final String METHOD_NAME_BIND_CORE = "bindCore";
    private static final String METHOD_NAME_NOTIFY_CAPTURE_REQ_DONE = "notifyCaptureReqDone";

    /**
     * Command codes passed as the first argument of the library's `sendCommand`.
     */
    private static final int COMMAND_AF_LOCK = 4;
    private static final int COMMAND_AF_TRIGGER = 7;
    private static final int INT_3 = 3;
    /**
     * Masks that split the packed callback value into its two 16-bit halves.
     */
    private static final int MASK_HIGH_BITS = 0xffff0000;
    private static final int MASK_LOW_BITS = 0x0000ffff;
    private static final int INT_16 = 16;

    /**
     * These start at `Integer.MAX_VALUE`, so both getters report that value until the first
     * callback arrives.
     */
    private static int availableBurstNum = Integer.MAX_VALUE;
    private static int availableSnapshotNum = Integer.MAX_VALUE;

    /**
     * Serializes `open`, `release` and every reflective call made on `postCameraApi2`.
     */
    private static final Object FINAL_LOCK = new Object();

    // The low 16 bits carry the snapshot count, the high 16 bits the burst count.
    private static final HwPostStorageInterface.AvailableSnapshotNumCallback
            AVAILABLE_SNAPSHOT_NUM_CALLBACK = packedValue -> {
        // Returns early when neither unpacked count changed, so the log line is written only on a
        // change. Example: a packed value of `0x00050014` gives snapshot 20 and burst 5. Because
        // `>>` is an arithmetic shift, a high half with its top bit set gives a negative burst
        // count.
        if (availableSnapshotNum == (MASK_LOW_BITS & packedValue)
                && availableBurstNum == (MASK_HIGH_BITS & packedValue) >> INT_16) {
            return;
        }
        availableSnapshotNum = MASK_LOW_BITS & packedValue;
        availableBurstNum = (MASK_HIGH_BITS & packedValue) >> INT_16;
        // Logs the derived burst value from `getAvailableBurstNum`, not the raw field.
        Log.debug(TAG, String.format(Locale.ENGLISH,
                "availableSnapshotNum: %d, availableBurstNum: %d",
                availableSnapshotNum, getAvailableBurstNum()));
    };

    /**
     * Not instantiable; all state and behavior are static.
     */
    private PostCamera2() {
    }

    /**
     * A burst count of 0 falls back to three times the snapshot count. For example, snapshot 4 and
     * burst 0 give 12. Any other burst value, including the initial `MAX_VALUE`, is returned
     * unchanged.
     */
    static int getAvailableBurstNum() {
        return availableBurstNum == 0 ? availableSnapshotNum * INT_3 : availableBurstNum;
    }

    static int getAvailableSnapshotNum() {
        return availableSnapshotNum;
    }


    // Loads the external post camera class and its declared methods.
    static {
        try {
            postCameraClass = Class.forName("com.huawei.hwpostcamera.HwPostCamera");
            // If this call throws, the class stays loaded but the method list stays null.
            postCameraMethodList = postCameraClass.getDeclaredMethods();
        } catch (ClassNotFoundException exception) {
            Log.error(TAG, "Class(com.huawei.hwpostcamera." +
                    "HwPostCamera) not found.");
        } catch (SecurityException e) {
            Log.error(TAG, "PostCamera2MethodList initialize failed.");
        }
    }

    /**
     * Has no effect before `open` succeeds. Passes the one shared static callback, which
     * `setAvailableSnapshotNumCallback` wraps in a forwarder.
     */
    public static void registerUsableSnapshotNumCallback() {
        if (postCameraApi2 == null) {
            return;
        }
        Log.debug(TAG, "registerUsableSnapshotNumCallback callback="
                + AVAILABLE_SNAPSHOT_NUM_CALLBACK);
        setAvailableSnapshotNumCallback(AVAILABLE_SNAPSHOT_NUM_CALLBACK);
    }

    /**
     * Passing null makes `setAvailableSnapshotNumCallback` hand null to the library instead of a
     * wrapped forwarder.
     */
    public static void unRegisterUsableSnapshotNumCallback() {
        if (postCameraApi2 == null) {
            return;
        }
        Log.debug(TAG, "unRegisterUsableSnapshotNumCallback");
        setAvailableSnapshotNumCallback(null);
    }

    /**
     * Returns whether the external post camera library is supported.
     *
     * @return true if the external post camera library is supported,
     * otherwise return false;
     */
    public static boolean isSupported() {
        // True only means the class was loaded; it does not mean `open` has succeeded.
        return postCameraClass != null;
    }

    /**
     * Opens the post camera API2.
     */
    public static boolean init(Handler queueHandler,
                               HwPostStorageInterface.PostPictureCallback postPictureCallback,
                               HwPostStorageInterface.PostErrorCallback postErrorCallback) {
        Log.info(TAG, "open postCameraApi2");
        // Adds a log line and otherwise behaves exactly as `open`.
        return open(queueHandler, postPictureCallback, postErrorCallback);
    }

    /**
     * Returns false when the class is missing or when `camera2Open` fails or returns null. Returns
     * true when an instance already exists or has just been created.
     */
    public static boolean open(Handler queueHandler,
                               HwPostStorageInterface.PostPictureCallback postPictureCallback,
                               HwPostStorageInterface.PostErrorCallback postErrorCallback) {
        if (postCameraClass == null) {
            return false;
        }

        // Both forwarders are built from the handler and callbacks before the lock is taken.
        Object callbackForward = CallbackForward.PostPictureCallbackForward2
                .getNewInstance(queueHandler ,postPictureCallback);

        Object errorCallbackForward = CallbackForward.PostErrorCallbackForward2
                .getNewInstance(queueHandler ,postErrorCallback);

        synchronized (FINAL_LOCK) {
            // A second `open` keeps the first instance and the callbacks given to it; the
            // forwarders just built are discarded, yet it still returns true.
            if (postCameraApi2 != null) {
                Log.error(TAG, "postCameraApi2 has been opened.");
                return true;
            }
            Log.debug(TAG , "Open post camera2 API2.");
            // `reflectInvokeS` passes the class object as the receiver, which a static method
            // ignores. Any reflection failure is logged and yields null, so `open` returns false.
            postCameraApi2 = reflectInvokeS("camera2Open",
                    callbackForward, errorCallbackForward, CAMERA_API2);
            return postCameraApi2 != null;
        }
    }

    public static void release() {
        if (postCameraClass == null) {
            return;
        }
        synchronized (FINAL_LOCK) {
            if (postCameraApi2 == null) {
                return;
            }

            // `reflectInvoke` only logs failures, so the instance is cleared even when the
            // library's `release` throws.
            reflectInvoke("release");
            postCameraApi2 = null;
        }
    }

    /**
     * There is no `postCameraClass` check here, because `postCameraApi2` can only become non-null
     * after `open` has passed that check.
     */
    public static void clickDownCaptureConfirmWithTime(int clickDownTime){
        synchronized (FINAL_LOCK) {
            if (postCameraApi2 == null) {
                return;
            }
            reflectInvoke("clickDownCaptureConfirmWithTime", clickDownTime);
        }
    }

    public static void clickDownCaptureConfirmWithTouchUpTime(int timeStamp){
        synchronized (FINAL_LOCK) {
            if (postCameraApi2 == null) {
                return;
            }
            reflectInvoke("clickDownCaptureConfirmWithTouchUpTime", timeStamp);
        }
    }

    public static void clickDownCaptureCancelWithTime(int timeStamp){
        synchronized (FINAL_LOCK) {
            if (postCameraApi2 == null) {
                return;
            }
            reflectInvoke("clickDownCaptureCancelWithTime",
                timeStamp);
        }
    }

    /**
     * Codes go first to the LCD handler (12–17), then the AF handler (10, 11, 19, 20), then the
     * switch below; unmatched codes are ignored. Codes 6, 7, 8 and 20 read an `Integer` from
     * `argv[0]`, and 18 reads a `Rect` and an `Integer`.
     */
    public static void sendCommand(int command, Object[] argv) {
        if (sendLcdCommand(command)) {
            return;
        }
        if (sendAfCommand(command, argv)) {
            return;
        }
        switch (command) {
            case 0:
                bindCore(BIND_CORE_BIG);
                break;
            case 1:
                bindCore(BIND_CORE_RELEASE);
                break;
            case 2:
                onStartCapture();
                break;
            case 3:
                preLaunch(PARAM_DEFAULT);
                break;
            case 4:
                onPreCaptureStart();
                break;
            case 5:
                notifyCaptureReqDone();
                break;
            case 6:
                clickDownCaptureConfirmWithTime((Integer) argv[0]);
                break;
            case 7:
                clickDownCaptureConfirmWithTouchUpTime((Integer) argv[0]);
                break;
            case 8:
                clickDownCaptureCancelWithTime((Integer) argv[0]);
                break;
            case 9:
                onPreCaptureCancel();
                break;
            // Example: a `Rect` of (10, 20, 110, 120) with 300 calls `preAeRegion(10, 20, 110,
            // 120, 300)`.
            case 18: {
                Rect rect = (Rect) argv[0];
                int popupEndTime = (Integer) argv[1];
                preAeRegion(rect.left, rect.top,
                        rect.right, rect.bottom, popupEndTime);
                break;
            }
            case 21:
                motorizedPopupMode();
                break;
            default:
                break;
        }
    }

    /**
     * send command for lcd
     */
    private static boolean sendLcdCommand(int command) {
        // Returns true when the code was handled here, which stops `sendCommand` from trying the
        // other groups.
        switch (command) {
            case 12:
                setLcdWorkModePreviewStart();
                break;
            case 13:
                setLcdWorkModePreviewEnd();
                break;
            case 14:
                setLcdWorkModeNormalPreview();
                break;
            case 15:
                setLcdWorkModeNormalCapture();
                break;
            case 16:
                setLcdWorkModeEnhanceCircleCapture();
                break;
            case 17:
                setLcdWorkModeEnhanceFullCapture();
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Same contract as `sendLcdCommand`: true means the AF code was consumed.
     */
    private static boolean sendAfCommand(int command, Object[] argv) {
        switch (command) {
            case 11:
                lockAf();
                break;
            case 10:
                afTrigger();
                break;
            case 19:
                // When the argument types do not match, nothing is sent, but the code still counts
                // as handled and returns true.
                if (argv[0] instanceof Rect && argv[1] instanceof Integer) {
                    Rect rect = (Rect) argv[0];
                    int popEndTime = ((Integer) argv[1]).intValue();
                    preAfRegion(rect.left, rect.top,
                            rect.right, rect.bottom, popEndTime);
                }break;
            case 20:
                lockAfWithTime((Integer) argv[0]);
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Calls the library's `startCapture`; this is code 2 in `sendCommand`.
     */
    private static void onStartCapture() {
        if (postCameraClass == null) {
            return;
        }
        synchronized (FINAL_LOCK) {
            if (postCameraApi2 == null) {
                return;
            }

            reflectInvoke("startCapture");
        }
    }

    /**
     * Each LCD helper below only logs and forwards a fixed mode pair to `setLcdWorkMode`.
     */
    private static void setLcdWorkModePreviewStart() {
        Log.debug(TAG, "invoke setLcdWorkModePreviewStart");
        setLcdWorkMode(BACKLIGHT_PREVIEW, BACKLIGHT_PREVIEW_START);
    }

    private static void setLcdWorkModePreviewEnd() {
        Log.debug(TAG, "invoke setLcdWorkModePreviewEnd");
        setLcdWorkMode(BACKLIGHT_PREVIEW, BACKLIGHT_PREVIEW_END);
    }

    private static void setLcdWorkModeNormalPreview() {
        Log.debug(TAG, "invoke setLcdWorkModeNormalPreview");
        setLcdWorkMode(BACKLIGHT_NORMAL_MODE, BACKLIGHT_NORMAL_PREVIEW_MODE);
    }

    private static void setLcdWorkModeNormalCapture() {
        Log.debug(TAG, "invoke setLcdWorkModeNormalCapture");
        setLcdWorkMode(BACKLIGHT_NORMAL_MODE, BACKLIGHT_NORMAL_CIRCLE_MODE);
    }

    private static void setLcdWorkModeEnhanceCircleCapture() {
        Log.debug(TAG, "invoke setLcdWorkModeEnhanceCircleCapture");
        setLcdWorkMode(BACKLIGHT_ENHANCE_MODE, BACKLIGHT_ENHANCE_CIRCLE_MODE);
    }

    private static void setLcdWorkModeEnhanceFullCapture() {
        Log.debug(TAG, "invoke setLcdWorkModeEnhanceFullCapture");
        setLcdWorkMode(BACKLIGHT_ENHANCE_MODE, BACKLIGHT_ENHANCE_FULL_MODE);
    }

    private static void onPreCaptureStart() {
        // The early returns below skip `Log.end`, so an unmatched begin marks a call that never
        // reached the library.
        Log.begin(TAG, "onPreCaptureStart");

        if (postCameraClass == null) {
            return;
        }
        synchronized (FINAL_LOCK) {
            if (postCameraApi2 == null) {
                return;
            }

            // Code 4 in `sendCommand`; its counterpart `preCaptureCancel` is code 9.
            reflectInvoke("preCaptureStart");
        }
        Log.end(TAG, "onPreCaptureStart");
    }

    private static void onPreCaptureCancel() {
        if (postCameraClass == null) {
            return;
        }
        synchronized (FINAL_LOCK) {
            if (postCameraApi2 == null) {
                return;
            }

            reflectInvoke("preCaptureCancel");
        }
    }

    /**
     * Runs under FINAL_LOCK and checks postCameraApi2 before it invokes.
     */
    private static void motorizedPopupMode() {
        synchronized (FINAL_LOCK) {
            if (postCameraApi2 == null) {
                return;
            }
            Log.debug(TAG, "HAL motorizedPopupMode");
            reflectInvoke("motorizedPopupMode");
        }
    }

    /**
     * Code 5 in `sendCommand`.
     */
    private static void notifyCaptureReqDone() {
        Log.debug(TAG, "notifyCaptureReqDone");

        if (postCameraClass == null) {
            return;
        }
        synchronized (FINAL_LOCK) {
            if (postCameraApi2 == null) {
                return;
            }

            reflectInvoke(METHOD_NAME_NOTIFY_CAPTURE_REQ_DONE);
        }
    }

    /**
     * Calls the library's dedicated `afLock` method, while `lockAfWithTime` goes through the
     * generic `sendCommand`.
     */
    private static void lockAf() {
        Log.debug(TAG, "lockAf");
        if (postCameraClass == null) {
            return;
        }
        synchronized (FINAL_LOCK) {
            if (postCameraApi2 == null) {
                return;
            }

            reflectInvoke(METHOD_NAME_AF_LOCK);
        }
    }

    private static void lockAfWithTime(int time) {
        Log.debug(TAG, "lockAfWithTime : " + time);
        if (postCameraClass == null) {
            return;
        }
        synchronized (FINAL_LOCK) {
            if (postCameraApi2 == null) {
                return;
            }

            // Sends `COMMAND_AF_LOCK` with the time as the first parameter and 0 as the second.
            reflectInvoke(METHOD_NAME_SEND_COMMAND, COMMAND_AF_LOCK, time, 0);
        }
    }

    private static void afTrigger() {
        Log.debug(TAG, "AfTrigger");
        if (postCameraClass == null) {
            return;
        }
        synchronized (FINAL_LOCK) {
            if (postCameraApi2 == null) {
                return;
            }

            // Sends `COMMAND_AF_TRIGGER` with both parameters set to 0.
            reflectInvoke(METHOD_NAME_SEND_COMMAND, COMMAND_AF_TRIGGER, 0, 0);
        }
    }

    /**
     * Reached only from `sendAfCommand` code 19, after its type checks; the region is passed on as
     * four separate edges.
     */
    private static void preAfRegion(int left, int top, int right,
                                    int bottom, int nPopupEndTime) {
        Log.debug(TAG, "preAfRegion(l,t,r,b,state)" +
                left + "," + top + "," + right + "," + bottom + ",," + nPopupEndTime);

        if (postCameraClass == null) {
            return;
        }
        synchronized (FINAL_LOCK) {
            if (postCameraApi2 == null) {
                return;
            }

            reflectInvoke(METHOD_NAME_PRE_AF_REGION, left, top,
                    right, bottom, nPopupEndTime);
        }
    }

    /**
     * Reached from `sendCommand` code 18; unlike the AF path, its caller casts the arguments
     * without checking their types.
     */
    private static void preAeRegion(int left, int top, int right,
                                    int bottom, int popupEndTime) {
        Log.debug(TAG, "preAeRegion(l,t,r,b,state)" +
                left + "," + top + "," + right + "," + bottom + ",," + popupEndTime);
        if (postCameraClass == null) {
            return;
        }
        synchronized (FINAL_LOCK) {
            if (postCameraApi2 == null) {
                return;
            }

            reflectInvoke(METHOD_NAME_PRE_AE_REGION, left, top,
                    right, bottom, popupEndTime);
        }
    }

    /**
     * Runs under FINAL_LOCK, the same way motorizedPopupMode does.
     */
    private static void preLaunch(int nPopupEndTime) {
        synchronized (FINAL_LOCK) {
            if (postCameraApi2 == null) {
                return;
            }

            reflectInvoke("preLaunch", nPopupEndTime);
        }
    }

    /**
     * Called with `BIND_CORE_BIG` or `BIND_CORE_RELEASE`, from codes 0 and 1.
     */
    private static void bindCore(int nBindCoreType) {
        Log.debug(TAG, METHOD_NAME_BIND_CORE + " " + nBindCoreType);
        if (postCameraClass == null) {
            return;
        }
        synchronized (FINAL_LOCK) {
            if (postCameraApi2 == null) {
                return;
            }

            reflectInvoke(METHOD_NAME_BIND_CORE, nBindCoreType);
        }
    }

    /**
     * Scans linearly and returns the first method with that name, so overloads are not told apart
     * by their parameters. Returns null and logs when no method matches.
     */
    private static Method findMethod(String methodName) {
        for (Method method : postCameraMethodList) {
            if (method.getName().equals(methodName)) {
                return method;
            }
        }
        Log.error(TAG, "Can't findMethod method: " + methodName);
        return null;
    }

    /**
     * Used only for `camera2Open`, which runs before any instance exists, so it does not check
     * `postCameraApi2`. Failures are logged and give null.
     */
    private static Object reflectInvokeS(String methodName,
                                         Object... objects) {
        Object result = null;
        Method method = findMethod(methodName);
        if (method != null) {
            try {
                result = method.invoke(postCameraClass, objects);
            } catch (IllegalAccessException e) {
                Log.error(TAG, String.format(Locale.ENGLISH,
                        "reflectInvoke(%s) IllegalAccessException",
                        methodName));
            } catch (InvocationTargetException e) {
                Log.error(TAG, String.format(Locale.ENGLISH,
                        "reflectInvoke(%s) InvocationTargetException",
                        methodName));
            } catch (IllegalArgumentException e) {
                Log.error(TAG, String.format(Locale.ENGLISH,
                        "reflectInvoke(%s) IllegalArgumentException",
                        methodName));
            }
        }

        return result;
    }

    private static Object reflectInvoke(String methodName,
                                        Object... objects) {
        // Returns the library method's result, or null when the method is missing, the instance is
        // null or the call throws.
        Object result = null;
        Method method = findMethod(methodName);
        if (method != null) {
            try {
                Log.begin(TAG, "invoke " + methodName);

                // Allows non-public declared methods to be invoked.
                method.setAccessible(true);

                // Checked again here as a last guard before the invoke.
                if (postCameraApi2 == null) {
                    return null;
                }

                // Boxed `Integer` arguments are unboxed by `Method.invoke` to match `int`
                // parameters.
                result = method.invoke(postCameraApi2, objects);

                // Skipped when the call throws, so the begin log has no matching end.
                Log.end(TAG, "invoke " + methodName);
            } catch (IllegalAccessException e) {
                Log.error(TAG, String.format(Locale.ENGLISH,
                        "reflectInvoke(%s) IllegalAccessException",
                        methodName));
            } catch (InvocationTargetException e) {
                Log.error(TAG, String.format(Locale.ENGLISH,
                        "reflectInvoke(%s) InvocationTargetException",
                        methodName));
            } catch (IllegalArgumentException e) {
                Log.error(TAG, String.format(Locale.ENGLISH,
                        "reflectInvoke(%s) IllegalArgumentException",
                        methodName));
            }
        }

        return result;
    }



    /**
     * Callers are the register and unregister methods; the null check inside the lock makes both
     * calls no-ops when closed.
     */
    private static void setAvailableSnapshotNumCallback(HwPostStorageInterface.AvailableSnapshotNumCallback callback) {
        synchronized (FINAL_LOCK) {
            if (postCameraApi2 == null) {
                return;
            }
            // A non-null callback is wrapped in a forwarder before being handed to the library.
            reflectInvoke("setAvailableSnapshotNumCallback", callback != null
                    ? CallbackForward.AvailableSnapshotNumCallbackForward
                    .getNewInstance(callback) : null);
        }
    }

    /**
     * Forwards a screen mode and a flash mode. `reflectInvoke` already handles the three
     * reflection exceptions, so these catches cover other exceptions, such as a
     * `SecurityException` from `setAccessible`.
     */
    private static void setLcdWorkMode(int screenMode, int flashMode) {
        if (postCameraClass == null) {
            return;
        }
        synchronized (FINAL_LOCK) {
            if (postCameraApi2 == null) {
                return;
            }

            try {
                reflectInvoke("setLcdWorkMode", screenMode, flashMode);
            } catch (SecurityException e) {
                Log.error(TAG, "SecurityException. " + CameraDeviceUtil.getExceptionMessage(e));
            } catch (Exception e) {
                Log.error(TAG, "setLcdWorkMode" + CameraDeviceUtil.getExceptionMessage(e));
            }
        }
    }
}
