/*
 * Static helpers that time camera work in wall-clock milliseconds from System.currentTimeMillis()
 * and write the results to the log. Most timings are split into two calls: a Begin method returns
 * the current time, the caller keeps it, and the matching End or Preview method subtracts it from
 * the current time and logs the difference. Plugin-lifecycle and mode-activation timings are
 * logged only above a 10 ms threshold, while switch and capture timings are always logged. A
 * second group of static fields holds timestamps and start-type flags that other code stores and
 * reads back through setters and getters. The three shown methods measure from the time given to
 * setApplicationStartTime, and each logs only on its first call.
 */
package com.huawei.util;

import com.huawei.camera2.utils.Log;

public class PerformanceDog {
    private static final String TAG = PerformanceDog.class.getSimpleName();
    // If the operation cost time more than the value, print the operation cost
    // time will print a warn level log
    private static final int PRINT_TIME_COST_MS_THRESHOLD = 10;

    /**
     * The private constructor leaves only the static members in use.
     */
    private PerformanceDog() {
    }

    /**
     * Separate log tag used only by the three first-shown milestone methods, so their lines can be
     * filtered apart from the per-operation timings.
     */
    private static final String TAG_HARD_BOOT = TAG + "_HARD_BOOT";
    /**
     * Base time for the first-shown milestones; if setApplicationStartTime has not been called, it
     * stays 0 and the logged cost is the raw current epoch time rather than a duration.
     */
    private static long applicationStartTime = 0;

    /*
     * The value represents the time (unit: milliseconds) when the camera started
     */
    private static long cameraStartTime;

    /**
     * The value represents the time (unit: milliseconds) when operating by touch
     */
    private static long doActionUpTime;
    /**
     * The value represents the time (unit: milliseconds) when operating by Shutter Button
     */
    private static long shutterButtonPressedTime;
    /**
     * The value represents the start time (unit: milliseconds) of the shot-to-see measurement
     */
    private static  long shotToSeeStartTime;
    /**
     * true means at the processing of hardstart
     */
    private static boolean isHardStart;
    /**
     * true means at the processing of hotstart
     */
    private static boolean isHotStart;
    /**
     * true means at the processing of coldstart
     */
    private static boolean  isColdStart;

    /**
     * true once the corresponding UI element has been shown
     */
    private static boolean isModeSwitcherShown;
    /**
     * Each shown flag latches true on its first call and nothing here clears it, so later calls of
     * that milestone log nothing.
     */
    private static boolean isThumbnailShown;
    private static boolean isPreviewShown;

    /**
     * The getters return only what the matching setter stored; until then they read 0 or false.
     */
    public static long getCameraStartTime() {
        return cameraStartTime;
    }

    public static long getDoActionUpTime() {
        return doActionUpTime;
    }

    public static long getShotToSeeStartTime() {
        return shotToSeeStartTime;
    }

    public static long getShutterButtonPressedTime() {
        return shutterButtonPressedTime;
    }

    public static boolean isColdStart() {
        return isColdStart;
    }

    public static boolean isHardStart() {
        return isHardStart;
    }

    public static boolean isHotStart() {
        return isHotStart;
    }

    /**
     * Elapsed time is the current time minus the caller's start; for example, a start of 1000 and
     * a now of 1015 gives 15 ms, which is over the threshold and is logged. The test is strictly
     * greater, so exactly 10 ms is silent.
     */
    public static void modeActiveEnd(String modeName, long modeStartTime) {
        long modeActiveTime = System.currentTimeMillis() - modeStartTime;
        if (modeActiveTime > PRINT_TIME_COST_MS_THRESHOLD) {
            Log.warn(TAG, modeName + ".active() cost " + modeActiveTime + "ms");
        }
    }

    /**
     * modeName is not used; the returned timestamp is meant to be passed back to modeSwitchEnd.
     */
    public static long modeSwitchBegin(String modeName) {
        return System.currentTimeMillis();
    }

    /**
     * There is no threshold here, so every mode switch is logged at warn level.
     */
    public static void modeSwitchEnd(String modeName, long modeSwitchStartTime) {
        long switchModeTime = System.currentTimeMillis() - modeSwitchStartTime;
        Log.warn(TAG, "switch to " + modeName + " cost " + switchModeTime + "ms");
    }

    public static long onCameraColdStartBegin() {
        return System.currentTimeMillis();
    }

    /**
     * Logs the argument as it is, with no subtraction, so the caller must pass an already-computed
     * duration, not the timestamp from onCameraColdStartBegin.
     */
    public static void onCameraColdStartEnd(long coldStartTime) {
        Log.info(TAG, "camera cold start cost " + coldStartTime + "ms");
    }

    /**
     * Unlike onCameraColdStartEnd, this takes a begin timestamp and subtracts it from the current
     * time.
     */
    public static void onCameraColdStartPreview(long coldStartPreviewBeginTime) {
        long coldStartPreviewTime = System.currentTimeMillis() - coldStartPreviewBeginTime;
        Log.info(TAG, "camera cold start preview cost " + coldStartPreviewTime + "ms");
    }

    public static long onCameraHardStartBegin() {
        return System.currentTimeMillis();
    }

    /**
     * Like the cold-start end, this logs the passed duration without subtracting.
     */
    public static void onCameraHardStartEnd(long hardStartTime) {
        Log.info(TAG, "camera hard start cost " + hardStartTime + "ms");
    }

    public static void onCameraHardStartPreview(long hardStartPreviewBeginTime) {
        long hardStartPreviewTime = System.currentTimeMillis() - hardStartPreviewBeginTime;
        Log.info(TAG, "camera hard start preview cost " + hardStartPreviewTime + "ms");
    }

    public static long onCameraHotStartBegin() {
        return System.currentTimeMillis();
    }

    /**
     * Like the cold-start end, this logs the passed duration without subtracting.
     */
    public static void onCameraHotStartEnd(long hotStartTime) {
        Log.info(TAG, "camera hot start cost " + hotStartTime + "ms");
    }

    public static void onCameraHotStartPreview(long hotStartPreviewBeginTime) {
        long hotStartPreviewTime = System.currentTimeMillis() - hotStartPreviewBeginTime;
        Log.info(TAG, "camera hot start preview cost " + hotStartPreviewTime + "ms");
    }

    public static long onCameraSwitchBegin() {
        return System.currentTimeMillis();
    }

    /**
     * Pairs with onCameraSwitchBegin; the time is always logged, and cameraId appears only in the
     * message.
     */
    public static void onCamereaSwitchEnd(int cameraId, long cameraSwitchStartTime) {
        long cameraSwitchTime = System.currentTimeMillis() - cameraSwitchStartTime;
        Log.warn(TAG, "switch to camera " + cameraId + " cost " + cameraSwitchTime + "ms");
    }

    /**
     * The capture methods read no clock; both timestamps come from the caller and the log shows
     * end minus start, so 2000 and 2350 log 350ms. They always log at warn level.
     */
    public static void onCaptureImageAvailTime(String currentMode, long onCaptureImageStartTime , long onCaptureImageEndTime){
        Log.warn(TAG, "capture image " + currentMode + " available cost "
                + (onCaptureImageEndTime - onCaptureImageStartTime) + "ms");
    }

    public static void onCapturePictureTakenTime(String currentMode, long startTime,long endTime) {
        Log.warn(TAG, "capture picture " + currentMode + " taken cost "
                + (endTime - startTime) + "ms");
    }

    public static void onCaptureResponseTime(String currentMode, long responseStartTime, long responseEndTime) {
        Log.warn(TAG, "capture " + currentMode + " response cost "
                + (responseEndTime - responseStartTime) + "ms");
    }

    public static void onCaptureTouchUpTime(String currentMode,long touchUpStartTime ,long touchUpEndTime) {
        Log.warn(TAG, "capture " + currentMode + " touchup cost "
                + (touchUpEndTime - touchUpStartTime) + "ms");
    }

    /**
     * The cost is measured from applicationStartTime; with a start of 5000 and a first frame at
     * 5800, it logs 800 ms.
     */
    public static void onFirstValidFrameAvailable() {
        if (!isPreviewShown) {
            isPreviewShown = true;
            long ret = System.currentTimeMillis() - applicationStartTime;
            Log.debug(TAG_HARD_BOOT, "preview shown cost " + ret + " ms");
        }
    }

    public static void onUiShownModeSwitcher() {
        if (!isModeSwitcherShown) {
            isModeSwitcherShown = true;
            long ret = System.currentTimeMillis() - applicationStartTime;
            Log.debug(TAG_HARD_BOOT, "ModeSwitcher shown cost " + ret + " ms");
        }
    }

    public static void onUiShownThumbnail() {
        if (!isThumbnailShown) {
            isThumbnailShown = true;
            long ret = System.currentTimeMillis() - applicationStartTime;
            Log.debug(TAG_HARD_BOOT, "thumbnail shown cost " + ret + " ms");
        }
    }

    /**
     * The plugin End methods share one rule: elapsed time above 10 ms is logged with the lifecycle
     * step's name, and anything shorter is dropped.
     */
    public static void pluginAttachEnd(String pluginName, long pluginAttachBeginTime) {
        long pluginAttachTime = System.currentTimeMillis() - pluginAttachBeginTime;
        if (pluginAttachTime >PRINT_TIME_COST_MS_THRESHOLD) {
            Log.warn(TAG, pluginName + ".attach() cost " + pluginAttachTime + "ms");
        }
    }

    public static void pluginDetachEnd(String pluginName, long pluginDetachBeginTime) {
        long pluginDetachTime = System.currentTimeMillis() - pluginDetachBeginTime;
        if (pluginDetachTime > PRINT_TIME_COST_MS_THRESHOLD) {
            Log.warn(TAG, pluginName + ".detach() cost " + pluginDetachTime + "ms");
        }
    }

    public static void pluginInitEnd(String pluginName, long pluginInitBeginTime) {
        long pluginInitTime = System.currentTimeMillis() - pluginInitBeginTime;
        if (pluginInitTime > PRINT_TIME_COST_MS_THRESHOLD) {
            Log.warn(TAG, pluginName + ".init() cost " + pluginInitTime + "ms");
        }
    }

    public static void pluginOnCameraOpenedEnd(String pluginName, long pluginOnCameraOpenedBeginTime) {
        long pluginOnCameraOpenedTime = System.currentTimeMillis() - pluginOnCameraOpenedBeginTime;
        if (pluginOnCameraOpenedTime > PRINT_TIME_COST_MS_THRESHOLD) {
            Log.warn(TAG, pluginName + ".onCameraOpened() cost " + pluginOnCameraOpenedTime + "ms");
        }
    }

    public static void pluginPreAttachEnd(String pluginName, long pluginPreAttachBeginTime) {
        long pluginPreAttachTime = System.currentTimeMillis() - pluginPreAttachBeginTime;
        if (pluginPreAttachTime >PRINT_TIME_COST_MS_THRESHOLD) {
            Log.warn(TAG, pluginName + ".preAttach() cost " + pluginPreAttachTime + "ms");
        }
    }

    public static void pluginPrepareUiEnd(String pluginName, long pluginPrepareUiBeginTime) {
        long pluginPrepareUiTime = System.currentTimeMillis() - pluginPrepareUiBeginTime;
        if (pluginPrepareUiTime > PRINT_TIME_COST_MS_THRESHOLD) {
            Log.warn(TAG, pluginName + ".prepareUI() cost " + pluginPrepareUiTime + "ms");
        }
    }

    /**
     * Must be called before the first-shown milestones fire, or their costs are measured from 0.
     */
    public static void setApplicationStartTime(long startTime) {
        applicationStartTime = startTime;
    }

    /**
     * Each setter overwrites the stored value, so the last write wins.
     */
    public static void setCameraStartTime(long cameraStartTime) {
        PerformanceDog.cameraStartTime = cameraStartTime;
    }

    public static void setDoActionUpTime(long doActionUpTime) {
        PerformanceDog.doActionUpTime = doActionUpTime;
    }

    public static void setIsColdStart(boolean isColdStart) {
        PerformanceDog.isColdStart = isColdStart;
    }

    public static void setIsHardStart(boolean isHardStart) {
        PerformanceDog.isHardStart = isHardStart;
    }

    public static void setIsHotStart(boolean isHotStart) {
        PerformanceDog.isHotStart = isHotStart;
    }

    public static void setShotToSeeStartTime(long shotToSeeStartTime) {
        PerformanceDog.shotToSeeStartTime = shotToSeeStartTime;
    }

    public static void setShutterButtonPressedTime(long shutterButtonPressedTime) {
        PerformanceDog.shutterButtonPressedTime = shutterButtonPressedTime;
    }
}
