/*
 * Records wall-clock millisecond timestamps for camera launch and capture milestones in static
 * arrays, indexed by the constants below. The lifecycle hooks onCreate, onResume and
 * onSwitchCamera write the launch type and time into launchTimeInfo, and the session hooks add
 * session times. The touch, AF, AE and capture hooks fill captureTimeInfo. setJpegTimeInfoMap
 * snapshots the capture array under a file path so it can be fetched or removed later, and
 * recordStartStreamTime logs an error when streaming starts again within 700 ms.
 */
package com.huawei.camera2.utils;

import com.huawei.camera.controller.ValueUtil;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unused")
/**
 * Record launch begin time and capture begin time.
 */

public class CameraPerformanceRecorder {
    /**
     * Launch types stored in slot 0 of launchTimeInfo: 0 for a resume without onCreate, 1 after
     * onCreate, 2 after a camera switch.
     */
    private static final int OPEN_CAMERA_FROM_WARM_BOOT = 0;
    /**
     * OPEN_CAMERA_FROM_COLD_BOOT
     */
    private static final int OPEN_CAMERA_FROM_COLD_BOOT = 1;
    /**
     * OPEN_CAMERA_FROM_SWITCH_CAMERA
     */
    private static final int OPEN_CAMERA_FROM_SWITCH_CAMERA = 2;
    /**
     * CAPTURE_INFO_INDEX_TOUCH_DOWN_TIME
     */
    public static final int CAPTURE_INFO_INDEX_TOUCH_DOWN_TIME = 0;
    /**
     * CAPTURE_INFO_INDEX_TOUCH_UP_TIME
     */
    public static final int CAPTURE_INFO_INDEX_TOUCH_UP_TIME = 1;
    /**
     * Launch slots 0 and 1 hold the type and the time, and slots 3 and 4 take the session times;
     * the other slots of the ten are not written here and stay 0.
     */
    private static final int LAUNCH_INFO_INDEX_LAUNCH_TIME = 1;
    private static final int LAUNCH_INFO_INDEX_LAUNCH_TYPE = 0;
    private static final int LAUNCH_INFO_INDEX_MAX = 10;
    private static final String TAG = CameraPerformanceRecorder.class
            .getSimpleName();
    /**
     * Minimum gap in milliseconds between two stream starts; a repeat inside this gap is logged as
     * an error.
     */
    private static final long TWICE_START_STREAM_DURING = 700;
    /**
     * Set by onCreate and cleared by the next onResume, so that resume does not overwrite the
     * cold-start type and time.
     */
    private static boolean isInOnCreate = false;
    private static long lastStartStreamingTime = 0;
    private static long[] launchTimeInfo = new long[LAUNCH_INFO_INDEX_MAX];

    private CameraPerformanceRecorder() {

    }

    /* for capture */
    /**
     * CAPTURE_INFO_INDEX_AF_FINISHED_TIME
     */
    public static final int CAPTURE_INFO_INDEX_AF_FINISHED_TIME = 2;
    /**
     * CAPTURE_INFO_INDEX_AE_FINISHED_TIME
     */
    public static final int CAPTURE_INFO_INDEX_AE_FINISHED_TIME = 3;
    /**
     * CAPTURE_INFO_INDEX_CAPTURE_TIME
     */
    public static final int CAPTURE_INFO_INDEX_CAPTURE_TIME = 4;
    /**
     * CAPTURE_INFO_INDEX_MAX
     */
    public static final int CAPTURE_INFO_INDEX_MAX = 10;

    /**
     * Shared by all capture hooks, each of which overwrites its own slot, so the array holds the
     * latest value of each milestone.
     */
    private static long[] captureTimeInfo = new long[CAPTURE_INFO_INDEX_MAX];

    /**
     * Maps a file path to the capture-time snapshot taken when setJpegTimeInfoMap was called for
     * it; an entry stays until removeJpegTimeInfo removes it.
     */
    private static Map<String, long[]> jpegTimeInfoMap = new HashMap<>();

    /**
     * Get Capture Timeinfo
     * @return long array
     */
    public static long[] getCaptureTimeInfo() {
        Log.debug(TAG, "getCaptureTimeInfo: " + Arrays.toString(captureTimeInfo));
        // clone() hands out a copy, so callers cannot change the recorder's array, and later hooks
        // do not change a copy already taken.
        return captureTimeInfo.clone();
    }

    /**
     * Get Jpeg Time Info
     * @param path path
     * @return long[]
     */
    @SuppressFBWarnings(value = "PZLA_PREFER_ZERO_LENGTH_ARRAYS")
    public static long[] getJpegTimeInfo(String path) {
        ValueUtil.debugLog("getJpegTimeInfo: ", path, TAG);
        // Returns the stored array itself rather than a copy, and null for an unknown path.
        if (jpegTimeInfoMap.get(path) != null) {
            return jpegTimeInfoMap.get(path);
        } else {
            return null;
        }
    }

    /**
     * Get Launch timeinfo
     * @return long array
     */
    public static long[] getLaunchTimeInfo() {
        Log.debug(TAG, "getLaunchTimeInfo: " + Arrays.toString(launchTimeInfo));
        return launchTimeInfo.clone();
    }

    /**
     * Get On TouchDown time
     * @return long
     */
    public static long getOnTouchDownTime() {
        return captureTimeInfo[CAPTURE_INFO_INDEX_TOUCH_DOWN_TIME];
    }

    /**
     * Get On TouchUp time
     * @return long
     */
    public static long getOnTouchUpTime() {
        return captureTimeInfo[CAPTURE_INFO_INDEX_TOUCH_UP_TIME];
    }

    /**
     * On AeFinished
     */
    public static void onAeFinished() {
        captureTimeInfo[CAPTURE_INFO_INDEX_AE_FINISHED_TIME] = System
                .currentTimeMillis();
    }

    /**
     * On AfFinished
     */
    public static void onAfFinished() {
        captureTimeInfo[CAPTURE_INFO_INDEX_AF_FINISHED_TIME] = System
                .currentTimeMillis();
    }

    /**
     * On capture
     */
    public static void onCapture() {
        captureTimeInfo[CAPTURE_INFO_INDEX_CAPTURE_TIME] = System
                .currentTimeMillis();
    }

    /**
     * On Create time
     */
    public static void onCreate() {
        isInOnCreate = true;
        launchTimeInfo[LAUNCH_INFO_INDEX_LAUNCH_TYPE] = OPEN_CAMERA_FROM_COLD_BOOT;
        launchTimeInfo[LAUNCH_INFO_INDEX_LAUNCH_TIME] = System
                .currentTimeMillis();
    }

    /**
     * Onresume time
     */
    public static void onResume() {
        // A resume right after onCreate belongs to the cold start, so only a resume without a
        // preceding onCreate is recorded as warm.
        if (!isInOnCreate) {
            launchTimeInfo[LAUNCH_INFO_INDEX_LAUNCH_TYPE] = OPEN_CAMERA_FROM_WARM_BOOT;
            launchTimeInfo[LAUNCH_INFO_INDEX_LAUNCH_TIME] = System
                    .currentTimeMillis();
        }
        isInOnCreate = false;
    }

    /**
     * On Switch Camera
     */
    public static void onSwitchCamera() {
        launchTimeInfo[LAUNCH_INFO_INDEX_LAUNCH_TYPE] = OPEN_CAMERA_FROM_SWITCH_CAMERA;
        launchTimeInfo[LAUNCH_INFO_INDEX_LAUNCH_TIME] = System
                .currentTimeMillis();
    }

    /**
     * On TouchDown
     */
    public static void onTouchDown() {
        captureTimeInfo[CAPTURE_INFO_INDEX_TOUCH_DOWN_TIME] = System.currentTimeMillis();
    }

    /**
     * On TouchUp
     */
    public static void onTouchUp() {
        captureTimeInfo[CAPTURE_INFO_INDEX_TOUCH_UP_TIME] = System.currentTimeMillis();
    }

    /**
     * Record Start StreamTime
     */
    public static void recordStartStreamTime() {
        Log.debug(TAG, "start streaming");
        long time = System.currentTimeMillis();
        // A last time of zero means no start since the last reset, so the first start never logs;
        // starts at 1000 and 1500 ms differ by 500, which is below 700, so the error is logged.
        if (lastStartStreamingTime != 0
                && time - lastStartStreamingTime < TWICE_START_STREAM_DURING) {
            Log.error(TAG, "start steaming twice!");
        }
        lastStartStreamingTime = time;
    }

    /**
     * Remove JpegTimeInfo
     * @param path path
     */
    public static void removeJpegTimeInfo(String path) {
        Log.debug(TAG, "removeJpegTimeInfo");
        jpegTimeInfoMap.remove(path);
    }

    /**
     * Reset StartStreamTime
     */
    public static void resetStartStreamTime() {
        // Clearing the time to 0 makes the next start skip the repeat check.
        lastStartStreamingTime = 0;
    }

    /**
     * set JpegTimeInfoMap
     * @param path path
     */
    public static void setJpegTimeInfoMap(String path) {
        ValueUtil.debugLog("setJpegTimeInfo: ", path, TAG);
        // Uses the copying getter, so the stored snapshot keeps this capture's times even after
        // the next capture overwrites the live array; a repeated path replaces its earlier entry.
        long[] captureTimeInfo = CameraPerformanceRecorder.getCaptureTimeInfo();
        jpegTimeInfoMap.put(path, captureTimeInfo);
    }

    /* for Launch */
    /**
     * LAUNCH_INFO_INDEX_CREATE_SESSION_TIME
     */
    private static final int LAUNCH_INFO_INDEX_CREATE_SESSION_TIME = 3;
    /**
     * LAUNCH_INFO_INDEX_SESSION_CONFIGURED_TIME
     */
    private static final int LAUNCH_INFO_INDEX_SESSION_CONFIGURED_TIME = 4;
/**
 * On Capture Session Created.
 */
    public static void onCreateSession() {
        launchTimeInfo[LAUNCH_INFO_INDEX_CREATE_SESSION_TIME] = System
                .currentTimeMillis();
    }
    /**
     * On Capture Session Configured.
     */
    public static void onSessionConfigured() {
        launchTimeInfo[LAUNCH_INFO_INDEX_SESSION_CONFIGURED_TIME] = System
                .currentTimeMillis();
    }

}
