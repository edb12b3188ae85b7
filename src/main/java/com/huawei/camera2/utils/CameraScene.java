/*
 * Sends performance hints to the platform's iAware and UniPerf services around camera startup,
 * preview, mode switches, thread priority and picture saving. Most hints go through reportData,
 * which calls IAwareSdkEx.reportData, found by reflection once when the class loads. Startup
 * follows a fixed order kept in shared static flags. setCameraStartFlag marks the camera opening,
 * and onSessionCreate reads the memory capability array and reports once. onPreviewStart then
 * reports once more after exposure and focus settle. The methods that touch these flags are
 * synchronized on the class.
 */
package com.huawei.camera2.utils;

import app.ui.CameraCapabilityKeys;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureResult;
import android.os.Process;

import com.huawei.android.iawareperf.UniPerfEx;
import com.huawei.camera.controller.ValueUtil;
import com.huawei.camera2.api.plugin.configuration.ModeConfiguration;
import com.huawei.camera2.api.plugin.constant.ModeType;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Locale;

import unnamed.PathJoiner;

/**
 * Based on perf API set camera scene.
 *
 */
public final class CameraScene {
    private static final int FLASH_HIBERNATION_EVENT_ID = 3001;
    private static final int MEMORY_RELEASE_EVENT_ID = 3002;
    private static final int IAWARE_EVENT_ID = 3059;
    private static final int SWITCH_TO_VIDEO_INDEX = 3;
    private static final int UNIPERF_EVENT_CAMERA_START = 4415;
    private static final int UNIPERF_EVENT_APP_START = 4099;
    private static final String VIP_PACKAGE_NAME = "com.huawei.camera";
    private static final String VIP_THREAD_FORMAT = "pid:%d;tid:%d;uid:%d;";
    private static final int VIP_THREAD_RESET_EVENT_ID = 3007;
    private static final int VIP_THREAD_SET_EVENT_ID = 3006;
    public static final long GIVE_CPU_TIME_WHEN_START = 100;
    private static final int SECOND_VALUE = 2;
    private static final int BIT_MASK = 0xFFFF;
    private static final int LEFT_SHIFT = 16;
    private static final int ABILITY_MIN_LENGTH = 3;
    private static final int ABILITY_MAX_LENGTH = 4;
    private static final String TAG = "Camera_Scene";
    /**
     * Memory capability array filled by initSize. Index 1 feeds the session-create report, index 2
     * the preview report and index 3 the video-switch report; it is null when no key could be
     * read.
     */
    private static int[] size;
    /**
     * Set on the first initSize call whatever that call finds, so the characteristics are not read
     * a second time.
     */
    private static boolean hasInit;
    // default hibernate other apps time is 2000ms
    private static final int HIBERNATE_OTHER_APPS_TIME = 2000;
    /**
     * True from setCameraStartFlag until onSessionCreate consumes it; needTransferCpuToHal reads
     * it.
     */
    private static boolean isCameraOpening;
    /**
     * True from onSessionCreate until onPreviewStart sees exposure and focus settled.
     */
    private static boolean isPreviewStart;
    /**
     * Last non-null configuration passed to reportCurrentInfo, reused when a later call passes
     * null.
     */
    private static ModeConfiguration modeConfiguration;
    /**
     * Cached uid, where 0 means it has not been found yet.
     */
    private static int uid;
    /**
     * Default values for reportCurrentInfo's preference reads, each kept from the first non-empty
     * setter call.
     */
    private static String initialVideoResolution;
    private static String initialCaptureSize;
    private static String initialVideoFps;
    private CameraScene() {
    }

    /**
     * Reports the camera start and app start perf events, except on HiSilicon versions.
     */
    public static void cpuBoost() {
        if (!AppUtil.isHisiVersion()) {
            Log.debug(TAG, "cpu boost.");
            UniPerfEx.getInstance().uniPerfEvent(UNIPERF_EVENT_CAMERA_START, "", new int[0]);
            UniPerfEx.getInstance().uniPerfEvent(UNIPERF_EVENT_APP_START, "", new int[0]);
        }
    }

    public static void endBoostSavingPicture() {
        if (CustUtil.isBoostSavingPicture() && ActivityUtil.isCameraEnterGallery(AppUtil.getContext())) {
            setVipThread(false);
        }
    }

    public static void fastHibernation() {
        Log.debug(TAG, "hibernate other apps.");
        reportData(FLASH_HIBERNATION_EVENT_ID, Integer.toString(HIBERNATE_OTHER_APPS_TIME));
    }

    /**
     * Returns null both when the key is absent and when reading it throws
     * IllegalArgumentException; initSize treats the two cases alike.
     */
    private static int[] getNewMemorySupport(CameraCharacteristics characteristics) {
        int[] result = null;
        try {
            result = characteristics.get(CameraCapabilityKeys.hwCameraMemoryReleasedSupported);
            Log.debug(TAG, "get result : " + Arrays.toString(result));
        } catch (IllegalArgumentException e) {
            Log.error(TAG, "get size exception : " + e.getMessage());
        }
        return result;
    }

    private static int[] getSceneMemorySupport(CameraCharacteristics characteristics) {
        int[] result = null;
        try {
            result = characteristics.get(CameraCapabilityKeys.hwCameraSceneMemoryReleasedSupported);
            Log.debug(TAG, "get result : " + Arrays.toString(result));
        } catch (IllegalArgumentException e) {
            Log.error(TAG, "get size exception : " + e.getMessage());
        }
        return result;
    }

    /**
     * Prefers the short-lived high-speed fps preference and falls back to the persisted back
     * slow-motion fps when that is empty.
     */
    private static String getSlowMotionFps() {
        String fps = PreferencesUtil.readString("persist_on_awhile", "high_speed_slow_motion_fps", "");
        if (StringUtil.isEmptyString(fps)) {
            return PreferencesUtil.readString("persist_forever", "slow_motion_back_persist_fps", "");
        } else {
            return fps;
        }
    }

    /**
     * Looks up the package's uid once and caches it. If the lookup fails, uid stays 0, so the next
     * call tries again.
     */
    private static int getUid() {
        if (uid != 0) {
            return uid;
        }
        try {
            Context context = AppUtil.getApplicationContext();
            if (context != null) {
                PackageManager packageManager = context.getPackageManager();
                if (packageManager != null) {
                    ApplicationInfo appInfo = packageManager
                            .getApplicationInfo(VIP_PACKAGE_NAME, PackageManager.GET_ACTIVITIES);
                    if (appInfo != null) {
                        uid = appInfo.uid;
                        Log.debug(TAG, "get uid from system: {}", uid);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.error(TAG, "setVipThread NameNotFoundException: " + e.getMessage());
        }
        return uid;
    }

    /**
     * When the scene memory key is present, returns with size untouched. Otherwise it tries the
     * released-memory key, then the memory-requirement key. Because hasInit is set first, a failed
     * read is not retried.
     */
    private static synchronized void initSize(CameraCharacteristics characteristics) {
        hasInit = true;
        if (getSceneMemorySupport(characteristics) != null) {
            return;
        }
        size = getNewMemorySupport(characteristics);
        if (size == null) {
            try {
                size = characteristics.get(CameraCapabilityKeys.hwCameraMemoryRequirementSupported);
                Log.debug(TAG, "get size : " + Arrays.toString(size));
            } catch (IllegalArgumentException e) {
                Log.error(TAG, "exception : " + CameraUtil.getExceptionMessage(e));
            }
        }
    }

    /**
     * on preview start.
     *
     * @param captureResult what function use capture result
     */
    public static synchronized void onPreviewStart(CaptureResult captureResult) {
        if (captureResult == null) {
            return;
        }
        // Acts only in the window opened by onSessionCreate.
        if (isPreviewStart) {
            // Both states are checked for null before being unboxed into int, which would
            // otherwise throw NullPointerException. Frames lacking them keep the window open.
            if (captureResult.get(CaptureResult.CONTROL_AE_STATE) == null
                    || captureResult.get(CaptureResult.CONTROL_AF_STATE) == null) {
                return;
            }
            int aeState = captureResult.get(CaptureResult.CONTROL_AE_STATE);
            int afState = captureResult.get(CaptureResult.CONTROL_AF_STATE);
            // CONTROL_AE_STATE_CONVERGED 2; CONTROL_AF_STATE_PASSIVE_FOCUSED 2; CONTROL_AF_STATE_FOCUSED_LOCKED 4;
            if (aeState == SECOND_VALUE && (afState == SECOND_VALUE || afState == 4)) {
                Log.debug(TAG, "onPreviewStart IAwareSdkEx.reportDataMethod");
                // For example, size {0, 3, 5} reports "5". The window closes on the first settled
                // frame even when nothing is reported.
                boolean isSceneMemorySupport = size != null && size.length >= 3 && size[SECOND_VALUE] > 0;
                if (isSceneMemorySupport) {
                    reportData(MEMORY_RELEASE_EVENT_ID, Integer.toString(size[SECOND_VALUE] & BIT_MASK));
                }
                isPreviewStart = false;
            }
        }
    }

    /**
     * on session create.
     *
     * @param characteristics camera characteristics
     */
    public static synchronized void onSessionCreate(CameraCharacteristics characteristics) {
        // Does nothing unless setCameraStartFlag ran since the last session creation. The window
        // is consumed here and handed to onPreviewStart.
        if (isCameraOpening) {
            Log.debug(TAG, "onCameraStart");
            if (characteristics != null && !hasInit) {
                initSize(characteristics);
            }
            boolean isMemorySupport = size != null && size.length >= ABILITY_MIN_LENGTH && size[1] > 0;
            if (isMemorySupport) {
                // & binds tighter than |, so bit 16 is added to the low 16 bits of size[1]. For
                // example, size[1] = 3 reports "65539".
                reportData(MEMORY_RELEASE_EVENT_ID, Integer.toString(size[1] & BIT_MASK | 1 << LEFT_SHIFT));
            }
            isCameraOpening = false;
            isPreviewStart = true;
        }
    }

    /**
     * Reports nothing until initSize has filled a four-entry array, so it only has an effect after
     * a session was created.
     */
    public static synchronized void optimizingSwitchVideoEnv() {
        Log.debug(TAG, "optimizingSwitchVideoEnv");
        // the capability support length = 4, is support memory release
        boolean isMemorySupport = size != null && size.length == ABILITY_MAX_LENGTH
                && size[SWITCH_TO_VIDEO_INDEX] > 0;
        if (isMemorySupport) {
            reportData(MEMORY_RELEASE_EVENT_ID, Integer.toString(size[SWITCH_TO_VIDEO_INDEX] & BIT_MASK));
            Log.debug(TAG, "report memory release event");
        }
    }

    public static void reportCurrentInfo(ModeConfiguration configuration, String captureSize, String fps,
            String flash) {
        // A non-null configuration replaces the stored one. When both are null, nothing is
        // reported.
        if (modeConfiguration == null && configuration == null) {
            Log.warn(TAG, "modeConfiguration & configuration is null");
            return;
        }
        if (modeConfiguration == null || configuration != null) {
            modeConfiguration = configuration;
        }
        ModeType modeType = modeConfiguration.getModeType();
        // An empty size is read from preferences: the video resolution key for video capture and
        // the capture size key otherwise, with the matching initial value as default.
        if (StringUtil.isEmptyString(captureSize)) {
            captureSize = PreferencesUtil.readString("persist_forever",
                    modeType == ModeType.VIDEO_CAPTURE ? "video_resolution_extension" : "capture_size", 3, 48,
                    modeType == ModeType.VIDEO_CAPTURE ? initialVideoResolution : initialCaptureSize);
        }
        String videoMode = modeConfiguration.getName();
        int videoModeEnum = CameraSceneModeUtil.getSceneModeEnum(videoMode);
        if (StringUtil.isEmptyString(fps)) {
            // 33 is the slow motion scene mode
            if (videoModeEnum == 33) {
                fps = getSlowMotionFps();
            } else {
                fps = PreferencesUtil.readString("persist_forever", "video_fps_extension", 3, 48, initialVideoFps);
            }
        }
        if (StringUtil.isEmptyString(flash)) {
            // The flash key depends on whether the mode is single capture. The default is "off" or
            // "auto" according to the custom configuration.
            flash = PreferencesUtil.readString("persist_forever",
                    modeType == ModeType.SINGLE_CAPTURE ? "single_capture_flash_extension" : "video_flash_extension", 2,
                    55, CustomConfigurationUtil.isDefaultFlashModeOff() ? "off" : "auto");
        }
        // Joins mode enum, capture size, fps and flash, separated by "|", into one iAware event.
        String trackInfo = PathJoiner.concat(new StringBuilder().append(videoModeEnum).append("|").append(captureSize)
                .append("|").append(fps), "|", flash);
        ValueUtil.debugLog("IAwareSdkEx reportData: ", trackInfo, TAG);
        reportData(IAWARE_EVENT_ID, trackInfo);
    }

    private static Method reportDataMethod;

    static {
        try {
            // If the class or method is missing, reportDataMethod stays null and every reportData
            // call does nothing.
            Class<?> clazz = Class.forName("com.huawei.android.iaware.IAwareSdkEx");
            reportDataMethod = clazz.getDeclaredMethod("reportData", int.class, String.class);
        } catch (ClassNotFoundException e) {
            Log.error(TAG, "ClassNotFoundException: " + e.getMessage());
        } catch (NoSuchMethodException e) {
            Log.error(TAG, "NoSuchMethodException: " + e.getMessage());
        }
    }

    private static void reportData(int id, String value) {
        try {
            if (reportDataMethod != null) {
                // Passes a null receiver, as for a static method. Access and invocation failures
                // are logged and dropped, so callers never see them.
                reportDataMethod.invoke(null, id, value);
            }
        } catch (IllegalAccessException e) {
            Log.error(TAG, "IllegalAccessException: " + e.getMessage());
        } catch (InvocationTargetException e) {
            Log.error(TAG, "InvocationTargetException: " + e.getMessage());
        }
    }

    /**
     * Whether the app should leave the CPU to the camera HAL: from the camera start until its session is created.
     *
     * @return true while the camera is being opened
     */
    public static synchronized boolean needTransferCpuToHal() {
        return isCameraOpening;
    }

    /**
     * Sleeps the calling thread so that the camera HAL gets the CPU.
     *
     * @param millis how long to sleep, in milliseconds
     */
    public static void sleepToGiveCpu(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Log.warn(TAG, "sleepToGiveCpu interrupted");
            // Restores the interrupt status so code further up the stack can still see it.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * set camera start flag.
     */
    public static synchronized void setCameraStartFlag() {
        Log.debug(TAG, "setCameraStartFlag");
        isCameraOpening = true;
    }

    public static void setInitialCaptureSize(String initialCaptureSize) {
        // The first non-empty value wins, and later calls leave it unchanged; the same holds for
        // the other two initial setters.
        if (StringUtil.isEmptyString(CameraScene.initialCaptureSize)) {
            CameraScene.initialCaptureSize = initialCaptureSize;
        }
    }

    public static void setInitialVideoFps(String initialVideoFps) {
        if (StringUtil.isEmptyString(CameraScene.initialVideoFps)) {
            CameraScene.initialVideoFps = initialVideoFps;
        }
    }

    public static void setInitialVideoResolution(String initialVideoResolution) {
        if (StringUtil.isEmptyString(CameraScene.initialVideoResolution)) {
            CameraScene.initialVideoResolution = initialVideoResolution;
        }
    }

    public static void setThreadPriority(boolean isIncrease) {
        Log log = Log.begin(TAG, isIncrease ? "IncreaseThreadPriority" : "ReduceThreadPriority");
        // Android priorities run from -20 (most urgent) to 19. Even the reduced value -10 stays
        // above the default priority 0.
        int priority = -20;
        if (!isIncrease) {
            priority = -10;
        }
        try {
            Process.setThreadPriority(priority);
        } catch (IllegalArgumentException | SecurityException e) {
            Log.warn(TAG, Thread.currentThread().getName() +  " setThreadPriority " + priority + "failed");
        }
        // The VIP hint is sent whether or not the priority change succeeded.
        setVipThread(isIncrease);
        log.end();
    }

    public static void setVipThread(boolean isToVip) {
        Log.debug(TAG, "setVipThread " + isToVip);
        // The pid and tid are the caller's, so this must run on the thread to mark or unmark. The
        // value reads, for example, "pid:1234;tid:1240;uid:10050;".
        int vipPid = Process.myPid();
        int vipTid = Process.myTid();
        int vipUid = getUid(); // get uid
        int id = isToVip ? VIP_THREAD_SET_EVENT_ID : VIP_THREAD_RESET_EVENT_ID;
        reportData(id, String.format(Locale.ENGLISH, VIP_THREAD_FORMAT, vipPid, vipTid, vipUid));
    }

    /**
     * Marks the calling thread as VIP only when boost saving is configured and the camera entered
     * the gallery. endBoostSavingPicture clears it under the same condition.
     */
    public static void startBoostSavingPicture() {
        if (CustUtil.isBoostSavingPicture() && ActivityUtil.isCameraEnterGallery(AppUtil.getContext())) {
            setVipThread(true);
        }
    }
}
