/*
 * Drives com.huawei.hwpostcamera.HwPostCamera entirely through reflection, and every call becomes
 * a no-op when that class is missing. A static block loads the class and its declared methods
 * once. openPostCameraApi2 then creates the single shared instance, handleCameraCommand and
 * dispatchCommand forward commands to it by method name, and release drops it. Each forward first
 * checks the instance under the lock, so calls made before open or after release do nothing. The
 * vendor side reports free snapshot and burst slots through a registered callback that updates two
 * static counters.
 */
package com.huawei.camera2.ability;

import modemapping.SnapshotNumListener;

import android.graphics.Rect;
import android.os.Handler;

import com.huawei.camera2.impl.cameraservice.utils.ExceptionFormatter;
import com.huawei.camera2.impl.cameraservice.utils.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

public final class PostCameraReflector {
    static {
        // This block comes before the field declarations. That is allowed because postCameraClass
        // and postCameraMethods have no initializers; giving either one an initializer such as =
        // null would run after this block and wipe the loaded value.
        try {
            postCameraClass = Class.forName("com.huawei.hwpostcamera.HwPostCamera");
            postCameraMethods = PostCameraReflector.postCameraClass.getDeclaredMethods();
        } catch (ClassNotFoundException e) {
            // On failure postCameraClass stays null, which isPostCameraSupported and the class
            // checks below treat as no post camera.
            Log.error("d", "Class(com.huawei.hwpostcamera.HwPostCamera) not found.");
        } catch (SecurityException e2) {
            Log.error("d", "PostCamera2MethodList initialize failed.");
        }
    }
    /**
     * Guards the check-and-use of postCameraInstance in open, release and each forwarded call.
     */
    private static final Object lock = new Object();
    private static Class postCameraClass;
    /**
     * Holds the result of camera2Open. It is non-null only between a successful openPostCameraApi2
     * and release, and it is set only when postCameraClass has loaded.
     */
    private static Object postCameraInstance;
    /**
     * Both counters start at Integer.MAX_VALUE, so the getters report that value until
     * updateAvailableNum first runs.
     */
    private static int availableSnapshotNum = Integer.MAX_VALUE;
    private static int availableBurstNum = Integer.MAX_VALUE;
    /**
     * One listener instance, reused by registerUsableSnapshotNumCallback, which wraps it in a new
     * proxy on each registration.
     */
    private static final SnapshotNumListener usableSnapshotNumCallback = PostCameraReflector::updateAvailableNum;
    private static Method[] postCameraMethods;

    static int getAvailableSnapshotNum() {
        return availableSnapshotNum;
    }

    static int getAvailableBurstNum() {
        // A burst count of 0 falls back to three times the snapshot count, so snapshot 5 with
        // burst 0 gives 15. After any update the snapshot count is at most 65535, so the product
        // stays within int range.
        return availableBurstNum == 0 ? availableSnapshotNum * 3 : availableBurstNum;
    }

    // The low 16 bits carry the snapshot count, the high 16 bits the burst count.
    public static void updateAvailableNum(int num) {
        // The fields change, and a log line is written, only when either half differs. Example:
        // 0x00030005 gives snapshot 5 and burst 3. The shift is signed, so a set top bit makes the
        // burst count negative: 0xFFFF0001 gives snapshot 1 and burst -1.
        if (availableSnapshotNum != (65535 & num)
                || availableBurstNum != ((-65536 & num) >> 16)) {
            availableSnapshotNum = 65535 & num;
            availableBurstNum = (-65536 & num) >> 16;
            Log.debug("d",
                    String.format(Locale.ENGLISH, "availableSnapshotNum: %d, availableBurstNum: %d", new Object[] {
                            Integer.valueOf(availableSnapshotNum),
                            Integer.valueOf(availableBurstNum == 0 ? availableSnapshotNum * 3
                                    : availableBurstNum) }));
        }
    }

    public static boolean isPostCameraSupported() {
        // True whenever the class has loaded, even before openPostCameraApi2 succeeds.
        return postCameraClass != null;
    }

    public static boolean openPostCameraApi2(Handler handler,
            HwPostStorageInterface.PostPictureCallback postPictureCallback,
            HwPostStorageInterface.PostErrorCallback postErrorCallback) {
        boolean isOpened = false;
        Log.info("d", "open postCameraApi2");
        if (postCameraClass != null) {
            // The proxies are built before taking the lock and are discarded when an instance
            // already exists, so a second open keeps the callbacks of the first.
            Object postPictureCallbackProxy = PostStorageProxies.PostPictureCallbackProxy.newInstance(handler,
                    postPictureCallback);
            Object postErrorCallbackProxy = PostStorageProxies.PostErrorCallbackProxy.newInstance(handler,
                    postErrorCallback);
            synchronized (lock) {
                if (postCameraInstance != null) {
                    Log.error("d", "postCameraApi2 has been opened.");
                    isOpened = true;
                } else {
                    Log.debug("d", "Open post camera2 API2.");
                    // camera2Open goes through invokeReflectWithResult, which passes the Class
                    // object as receiver; Method.invoke ignores the receiver for static methods.
                    // Any reflective failure yields null here, so isOpened stays false and a later
                    // call can try again.
                    postCameraInstance = invokeReflectWithResult("camera2Open", postPictureCallbackProxy,
                            postErrorCallbackProxy, Integer.valueOf(2));
                    if (postCameraInstance != null) {
                        isOpened = true;
                    }
                }
            }
        }
        return isOpened;
    }

    /**
     * Second-stage switch for the codes handleCameraCommand does not mark handled. Codes 0 and 1
     * bind cores, 2 to 9 cover pre-launch and capture steps, 18 sets the AE region, and 21 to 23
     * cover pop-up mode and relaunch state; any other code is ignored. Cases 6 to 8 cast args[0]
     * to Integer without a catch, while case 18 catches ClassCastException and logs it.
     */
    private static void dispatchCommand(int cmd, Object... args) {
        switch (cmd) {
            case 0:
                bindCore(2);
                break;
            case 1:
                bindCore(0);
                break;
            case 2:
                if (postCameraClass != null) {
                    synchronized (lock) {
                        if (postCameraInstance != null) {
                            invokeReflect("startCapture");
                        }
                    }
                    break;
                }
                break;
            case 3:
                synchronized (lock) {
                    if (postCameraInstance != null) {
                        invokeReflect("preLaunch", 0);
                    }
                }
                break;
            case 4:
                // With no instance, the break inside the synchronized block leaves the switch
                // before time.end(), so the end mark is written only after preCaptureStart was
                // invoked.
                Log time = Log.begin("d", null, "onPreCaptureStart");
                if (postCameraClass != null) {
                    synchronized (lock) {
                        if (postCameraInstance == null) {
                            break;
                        }
                        invokeReflect("preCaptureStart");
                    }
                    time.end();
                    break;
                }
                break;
            case 5:
                Log.debug("d", "notifyCaptureReqDone");
                if (postCameraClass != null) {
                    synchronized (lock) {
                        if (postCameraInstance != null) {
                            invokeReflect("notifyCaptureReqDone");
                        }
                    }
                    break;
                }
                break;
            case 6:
                // args[0] must be a non-null Integer, because unboxing null throws
                // NullPointerException.
                int time2 = ((Integer) args[0]).intValue();
                synchronized (lock) {
                    if (postCameraInstance != null) {
                        invokeReflect("clickDownCaptureConfirmWithTime", Integer.valueOf(time2));
                    }
                }
                break;
            case 7:
                clickDownCaptureConfirm(((Integer) args[0]).intValue());
                break;
            case 8:
                clickDownCaptureCancel(((Integer) args[0]).intValue());
                break;
            case 9:
                preCaptureCancel();
                break;
            case 18:
                try {
                    Object region = args[0];
                    // A region that is not a Rect, including null, is only logged. args[1] must be
                    // an Integer, or the catch below logs the ClassCastException.
                    if (region instanceof Rect) {
                        Rect rect = (Rect) region;
                        preAeRegion2(rect.left, rect.top, rect.right, rect.bottom, ((Integer) args[1]).intValue());
                        break;
                    } else {
                        Log.warn("d", "rect is null");
                        break;
                    }
                } catch (ClassCastException e) {
                    Log.error("d", "reflectInvoke," + ExceptionFormatter.getErrorMessage(e));
                    break;
                }
            case 21:
                synchronized (lock) {
                    if (postCameraInstance != null) {
                        Log.debug("d", "HAL motorizedPopupMode");
                        invokeReflect("motorizedPopupMode");
                    }
                }
                break;
            case 22:
                saveRelaunchParams(args[0], args[1]);
                break;
            case 23:
                disableSaveRestore(args[0]);
                break;
        }
    }

    /**
     * First-stage switch: codes 10, 11, 19 and 20 drive autofocus, and codes 12 to 17 set LCD work
     * modes. Only the LCD cases set handled. Every other code, including the autofocus ones, is
     * passed on to dispatchCommand with the same payload, where 10, 11, 19 and 20 match no case.
     */
    public static void handleCameraCommand(int event, Object[] payload) {
        boolean handled = false;
        switch (event) {
            case 10:
                Log.debug("d", "AfTrigger");
                if (postCameraClass != null) {
                    synchronized (lock) {
                        if (postCameraInstance != null) {
                            // Code 10 is sent as sendCommand(7, 0, 0), and code 20 below is sent
                            // as sendCommand(4, lockedTime, 0).
                            invokeReflect("sendCommand", Integer.valueOf(7), Integer.valueOf(0), Integer.valueOf(0));
                        }
                    }
                    break;
                }
                break;
            case 11:
                Log.debug("d", "lockAf");
                if (postCameraClass != null) {
                    synchronized (lock) {
                        if (postCameraInstance != null) {
                            invokeReflect("afLock");
                        }
                    }
                    break;
                }
                break;
            case 19:
                Object region = payload[0];
                // The call is skipped silently unless payload[0] is a Rect and payload[1] an
                // Integer. The coordinates are logged even when no instance is open.
                if (region instanceof Rect) {
                    Object stateValue = payload[1];
                    if (stateValue instanceof Integer) {
                        Rect rect = (Rect) region;
                        int state = ((Integer) stateValue).intValue();
                        int left = rect.left;
                        int top = rect.top;
                        int right = rect.right;
                        int bottom = rect.bottom;
                        Log.debug("d", "preAfRegion(l,t,r,b,state)" + left + "," + top + "," + right + "," + bottom
                                + ",," + state);
                        if (postCameraClass != null) {
                            synchronized (lock) {
                                if (postCameraInstance != null) {
                                    invokeReflect("preAfRegion", Integer.valueOf(left), Integer.valueOf(top),
                                            Integer.valueOf(right), Integer.valueOf(bottom), Integer.valueOf(state));
                                }
                            }
                        }
                    }
                }
                break;
            case 15:
                Log.debug("d", "invoke setLcdWorkModeNormalCapture");
                // Each LCD code maps to a fixed displayMode and mainMode pair: 14 to (1,1), 15 to
                // (1,2), 16 to (2,3), 17 to (2,4), 12 to (3,1) and 13 to (3,0).
                setLcdWorkMode(1, 2);
                handled = true;
                break;
            case 14:
                Log.debug("d", "invoke setLcdWorkModeNormalPreview");
                setLcdWorkMode(1, 1);
                handled = true;
                break;
            case 16:
                Log.debug("d", "invoke setLcdWorkModeEnhanceCircleCapture");
                setLcdWorkMode(2, 3);
                handled = true;
                break;
            case 17:
                Log.debug("d", "invoke setLcdWorkModeEnhanceFullCapture");
                setLcdWorkMode(2, 4);
                handled = true;
                break;
            case 12:
                Log.debug("d", "invoke setLcdWorkModePreviewStart");
                setLcdWorkMode(3, 1);
                handled = true;
                break;
            case 13:
                Log.debug("d", "invoke setLcdWorkModePreviewEnd");
                setLcdWorkMode(3, 0);
                handled = true;
                break;
            case 20:
                int lockedTime = ((Integer) payload[0]).intValue();
                Log.debug("d", "lockAfWithTime : " + lockedTime);
                if (postCameraClass != null) {
                    synchronized (lock) {
                        if (postCameraInstance != null) {
                            invokeReflect("sendCommand", Integer.valueOf(4), Integer.valueOf(lockedTime),
                                    Integer.valueOf(0));
                        }
                    }
                    break;
                }
                break;
        }
        if (!handled) {
            dispatchCommand(event, payload);
        }
    }

    /**
     * Public entry, also reached through code 7. It checks only the instance, which is set only
     * after the class has loaded.
     */
    public static void clickDownCaptureConfirm(int time) {
        synchronized (lock) {
            if (postCameraInstance != null) {
                invokeReflect("clickDownCaptureConfirmWithTouchUpTime", Integer.valueOf(time));
            }
        }
    }

    public static void clickDownCaptureCancel(int time) {
        synchronized (lock) {
            if (postCameraInstance != null) {
                invokeReflect("clickDownCaptureCancelWithTime", Integer.valueOf(time));
            }
        }
    }

    private static void preCaptureCancel() {
        if (postCameraClass != null) {
            synchronized (lock) {
                if (postCameraInstance != null) {
                    invokeReflect("preCaptureCancel");
                }
            }
        }
    }

    private static void setLcdWorkMode(int displayMode, int mainMode) {
        if (postCameraClass != null) {
            synchronized (lock) {
                if (postCameraInstance != null) {
                    try {
                        // invokeReflect does not catch a SecurityException from setAccessible or
                        // other runtime exceptions. Catching them here keeps an LCD mode change
                        // from throwing an Exception to the caller.
                        invokeReflect("setLcdWorkMode", Integer.valueOf(displayMode), Integer.valueOf(mainMode));
                    } catch (SecurityException e) {
                        Log.error("d", "SecurityException. " + ExceptionFormatter.getErrorMessage(e));
                    } catch (Exception e2) {
                        Log.error("d", "setLcdWorkMode" + ExceptionFormatter.getErrorMessage(e2));
                    }
                }
            }
        }
    }

    private static void preAeRegion2(int l, int t, int r, int b, int state) {
        Log.debug("d", "preAeRegion(l,t,r,b,state)" + l + "," + t + "," + r + "," + b + ",," + state);
        if (postCameraClass != null) {
            synchronized (lock) {
                if (postCameraInstance != null) {
                    invokeReflect("preAeRegion", Integer.valueOf(l), Integer.valueOf(t), Integer.valueOf(r),
                            Integer.valueOf(b), Integer.valueOf(state));
                }
            }
        }
    }

    private static void bindCore(int which) {
        Log.debug("d", "bindCore " + which);
        if (postCameraClass != null) {
            synchronized (lock) {
                if (postCameraInstance != null) {
                    invokeReflect("bindCore", Integer.valueOf(which));
                }
            }
        }
    }

    private static void saveRelaunchParams(Object src, Object dst) {
        // The instance check is made under the lock but the call after it is not. That call uses
        // invokeReflectWithResult, which does not read postCameraInstance, and its result is only
        // logged.
        if (postCameraClass != null) {
            synchronized (lock) {
                if (postCameraInstance == null) {
                    return;
                }
            }
            Log.info("d", "saveRelaunchParams:" + invokeReflectWithResult("saveRelaunchParams", src, dst));
        }
    }

    private static void disableSaveRestore(Object disable) {
        if (postCameraClass != null) {
            synchronized (lock) {
                if (postCameraInstance == null) {
                    return;
                }
            }
            Log.info("d", "disableSaveRestore:" + disable);
            // As in saveRelaunchParams, the reflective call runs outside the lock and its return
            // value is dropped.
            invokeReflectWithResult("disableSaveRestore", disable);
        }
    }

    public static void release() {
        if (postCameraClass != null) {
            synchronized (lock) {
                if (postCameraInstance != null) {
                    invokeReflect("release");
                    // Clearing under the same lock lets a later openPostCameraApi2 create a new
                    // instance. invokeReflect swallows reflective failures, so a failed release
                    // call still clears the field.
                    postCameraInstance = null;
                }
            }
        }
    }

    /**
     * Matches by name alone and returns the first hit, so for an overloaded name the choice
     * depends on the order getDeclaredMethods returned, which is unspecified. Returns null, with
     * an error log, when the name is absent.
     */
    private static Method findMethod(String methodName) {
        for (Method candidate : postCameraMethods) {
            if (candidate.getName().equals(methodName)) {
                return candidate;
            }
        }
        Log.error("d", "Can't findMethod method: " + methodName);
        return null;
    }

    private static void invokeReflect(String methodName, Object... args) {
        Method reflectMethod = findMethod(methodName);
        if (reflectMethod != null) {
            try {
                Log time = Log.begin("d", null, "invoke " + methodName);
                // setAccessible is repeated on every call so that non-public methods of the class
                // can be invoked.
                reflectMethod.setAccessible(true);
                // Reads the field once, so the null check and the invoke see the same instance.
                // With no instance the call is skipped without a log, and the end mark is never
                // written.
                Object instance = postCameraInstance;
                if (instance != null) {
                    // Method.invoke unboxes Integer arguments for int parameters; a count or type
                    // mismatch ends in the IllegalArgumentException branch.
                    reflectMethod.invoke(instance, args);
                    time.end();
                    return;
                }
            } catch (IllegalAccessException e) {
                Log.error("d",
                        String.format(Locale.ENGLISH, "reflectInvoke(%s) IllegalAccessException", new Object[] {
                                methodName }));
            } catch (InvocationTargetException e2) {
                Log.error("d",
                        String.format(Locale.ENGLISH, "reflectInvoke(%s) InvocationTargetException",
                                new Object[] { methodName }));
            } catch (IllegalArgumentException e3) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(String.format(Locale.ENGLISH, "reflectInvoke(%s) IllegalArgumentException",
                        new Object[] { methodName }));
                // Lists the target's parameter type names, so the log shows what the call should
                // have passed.
                Class[] parameterTypes = reflectMethod.getParameterTypes();
                if (parameterTypes != null) {
                    for (Class cls : parameterTypes) {
                        stringBuilder.append(cls.getSimpleName()).append(", ");
                    }
                }
                Log.error("d", stringBuilder.toString());
            }
        }
    }

    /**
     * Unlike invokeReflect, it neither calls setAccessible nor reads the instance. A null return
     * means either a failure, already logged, or a method that returned null, and callers cannot
     * tell the two apart.
     */
    private static Object invokeReflectWithResult(String methodName, Object... args) {
        Method reflectMethod = findMethod(methodName);
        if (reflectMethod != null) {
            try {
                return reflectMethod.invoke(postCameraClass, args);
            } catch (IllegalAccessException e) {
                Log.error("d",
                        String.format(Locale.ENGLISH, "reflectInvoke(%s) IllegalAccessException", new Object[] {
                                methodName }));
            } catch (InvocationTargetException e2) {
                Log.error("d",
                        String.format(Locale.ENGLISH, "reflectInvoke(%s) InvocationTargetException",
                                new Object[] { methodName }));
            } catch (IllegalArgumentException e3) {
                Log.error("d",
                        String.format(Locale.ENGLISH, "reflectInvoke(%s) IllegalArgumentException",
                                new Object[] { methodName }));
            }
        }
        return null;
    }

    public static void registerUsableSnapshotNumCallback() {
        synchronized (lock) {
            if (postCameraInstance != null) {
                // Each call builds a fresh SnapshotNumCallbackProxy around the shared listener,
                // whose target is updateAvailableNum.
                SnapshotNumListener callback = usableSnapshotNumCallback;
                Log.debug("d", "registerUsableSnapshotNumCallback callback=" + callback);
                invokeReflect("setAvailableSnapshotNumCallback",
                        PostStorageProxies.SnapshotNumCallbackProxy.newInstance(callback));
            }
        }
    }

    public static void unRegisterUsableSnapshotNumCallback() {
        synchronized (lock) {
            if (postCameraInstance != null) {
                Log.debug("d", "unRegisterUsableSnapshotNumCallback");
                // new Object[] { null } passes one null argument; a bare null would be taken as
                // the varargs array itself and pass no arguments.
                invokeReflect("setAvailableSnapshotNumCallback", new Object[] { null });
            }
        }
    }
}
