/*
 * Chooses and persists the back camera's default slow-motion frame rate and resolution, and probes
 * the camera's high-speed configurations for specific size and frame-rate pairs.
 * initSlowMotionPersistFpsAndResolution drives the persistence path: it reads both values from the
 * persist_forever preferences. When either is missing or a reset is requested, it gets the support
 * list from SlowMotionResolutionSupport, picks a rate with initPersistSlowMotionFps, then picks a
 * resolution for that rate with getDefaultSlowMotionBackResolutionByFrameRate. A rate of 480 or
 * more selects the super slow-motion mode, both in the resolution lookup and in
 * getDefaultSlowMotionName.
 */
package com.huawei.camera2.utils;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Range;
import android.util.Size;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.function.resolution.uiservice.CameraResolutionUtil;
import com.huawei.camera2.function.resolution.uiservice.SlowMotionResolutionSupport;

import java.util.ArrayList;
import java.util.List;

/**
 * provide slow motion utility functions
 */
public class SlowMotionUtil {
    private static final String TAG = "SlowMotionUtil";

    /**
     * Preference key in persist_forever holding the chosen back frame rate as a decimal string;
     * written by initSlowMotionPersistFpsAndResolution.
     */
    public static final String SLOW_MOTION_BACK_PERSIST_FPS = "slow_motion_back_persist_fps";

    private static final int HEIGHT_1080 = 1080;

    private static final int HEIGHT_720 = 720;

    private static final int WIDTH_1280 = 1280;

    private static final int WIDTH_1920 = 1920;

    /**
     * Serves both as the preferred persisted rate and as the rate that isContain1080P240Fps looks
     * for.
     */
    public static final int DEFAULT_SLOW_MOTION_FPS = 240;

    /**
     * Support entries are split on this; only entries with exactly two parts contribute their
     * second part as a frame rate.
     */
    private static final String SLOW_MOTION_FPS_SEPARATOR = "_";

    public static final String SUPER_SLOW_MOTION_TIPS_KEY = "tips_SuperSlowMotionMode";

    private SlowMotionUtil() {
    }

    /**
     * get slow motion default back resolution by frame rate
     *
     * @param slowMotionResolutionSupport tool class for slow motion
     * @param slowMotionSupportList       support list for slow motion
     * @param fpsValue                    frame rate
     * @return default back resolution
     */
    public static String getDefaultSlowMotionBackResolutionByFrameRate(@NonNull SlowMotionResolutionSupport slowMotionResolutionSupport,
                                                                       @NonNull List<String> slowMotionSupportList, int fpsValue) {
        String slowMotionDefaultResolution = null;
        // Example: a rate of 480 or 960 uses the super slow-motion mode name as the lookup key,
        // while 240 or 120 uses the normal slow-motion one.
        if (fpsValue >= 480) {
            slowMotionDefaultResolution = slowMotionResolutionSupport.getDefaultResolution(slowMotionSupportList,
                    "com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode");
            Log.debug(TAG, "setSuperSlowMotionDefaultResolution: " + slowMotionDefaultResolution);
        } else {
            slowMotionDefaultResolution = slowMotionResolutionSupport.getDefaultResolution(slowMotionSupportList,
                    "com.huawei.camera2.mode.slowmotion.SlowMotionMode");
            Log.debug(TAG, "setSlowMotionDefaultResolution: " + slowMotionDefaultResolution);
        }
        return slowMotionDefaultResolution;
    }

    /**
     * get default slow motion name
     *
     * @return default slowmotion name, superslowmotion or slowmotion
     */
    public static String getDefaultSlowMotionName(){
        // SecurityUtil.parseInt yields 0 for text it cannot parse, so an unparseable default rate
        // falls through to the normal slow-motion mode.
        int slowMotionFps = SecurityUtil.parseInt(CameraUtil.getDefaultBackSlowMotionFps());
        if (slowMotionFps >= 480) {
            return "com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode";
        } else {
            return "com.huawei.camera2.mode.slowmotion.SlowMotionMode";
        }
    }

    /**
     * init the persist slow motion fps
     *
     * @param defaultFpsVaule default slowmotion fps
     * @param slowMotionResolutionSupportList support list for slowmotion resolution
     * @return default slowmotion fps
     */
    public static int initPersistSlowMotionFps(@NonNull String defaultFpsVaule,
            List<String> slowMotionResolutionSupportList) {
        // Configured default for the super slow-motion mode; it takes precedence when it parses to
        // a positive number that is also in the support list.
        String defaultConfig = CameraResolutionUtil.getDefaultFpsValue(
                "com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode", false);
        List<String> fpsList = new ArrayList<>();
        for (String support : slowMotionResolutionSupportList) {
            // Example: an entry "x_240" adds "240"; entries with no underscore, or with more than
            // one, are ignored.
            String[] splitStr = support.split(SLOW_MOTION_FPS_SEPARATOR);
            if (splitStr.length == 2) {
                fpsList.add(splitStr[1]);
            }
        }
        // Starts at 480 so the third branch only has to log. The order of checks sets the
        // priority: configured default, then defaultFpsVaule, then 480, then 120. Example: with no
        // usable config and a list yielding "120" and "240", a defaultFpsVaule of "240" gives 240;
        // a list yielding only "120" gives 120.
        int currentbackSlowMotionFps = 480;
        if (defaultConfig != null && SecurityUtil.parseInt(defaultConfig) > 0 && fpsList.contains(defaultConfig)) {
            currentbackSlowMotionFps = SecurityUtil.parseInt(defaultConfig);
            Log.debug(TAG, "setPersistDefaultBackSlowMotionFps Config: " + defaultConfig);
        } else if (fpsList.contains(defaultFpsVaule)) {
            // The constant is returned rather than the parsed defaultFpsVaule, so a match on any
            // passed string still yields 240.
            currentbackSlowMotionFps = SlowMotionUtil.DEFAULT_SLOW_MOTION_FPS;
            Log.debug(TAG, "setPersistDefaultBackSlowMotionFps : " + defaultFpsVaule);
        } else if (fpsList.contains(String.valueOf(480))) {
            Log.debug(TAG, "setPersistDefaultBackSlowMotionFps : " + 480);
        } else {
            currentbackSlowMotionFps = 120;
            Log.debug(TAG, "setPersistDefaultBackSlowMotionFps : " + 120);
        }
        return currentbackSlowMotionFps;
    }

    /**
     * write the persist slow motion fps and resolution
     *
     * @param isReset need reset or not
     */
    public static void initSlowMotionPersistFpsAndResolution(boolean isReset) {
        String slowMotionResolution = PreferencesUtil.readString("persist_forever", "high_speed_video_back_default_resolution", "");
        String persistFps = PreferencesUtil.readString("persist_forever", SlowMotionUtil.SLOW_MOTION_BACK_PERSIST_FPS, "");
        // Runs when either stored value is missing or isReset is true; otherwise the stored pair
        // is left as it is.
        if (StringUtil.isEmptyString(slowMotionResolution) || StringUtil.isEmptyString(persistFps) || isReset) {
            int defaultFpsVaule = SlowMotionUtil.DEFAULT_SLOW_MOTION_FPS;
            String defaultFps = String.valueOf(defaultFpsVaule);
            SlowMotionResolutionSupport slowMotionDefaultResolutionSupport = new SlowMotionResolutionSupport();
            List<String> slowMotionResolutionSupportList = slowMotionDefaultResolutionSupport
                    .getSupports(CameraUtil.getBackCameraCharacteristics());
            String slowMotionDefaultResolution = "";
            if (slowMotionResolutionSupportList != null && slowMotionResolutionSupportList.size() > 0) {
                // The frame rate is written before the resolution is derived from it, so the
                // stored resolution always matches the stored rate.
                int newDefaultFpsVaule = initPersistSlowMotionFps(defaultFps, slowMotionResolutionSupportList);
                PreferencesUtil.writeString("persist_forever", SlowMotionUtil.SLOW_MOTION_BACK_PERSIST_FPS,
                        String.valueOf(newDefaultFpsVaule));
                slowMotionDefaultResolution = getDefaultSlowMotionBackResolutionByFrameRate(
                        slowMotionDefaultResolutionSupport, slowMotionResolutionSupportList, newDefaultFpsVaule);
                PreferencesUtil.writeString("persist_forever",
                        "high_speed_video_back_default_resolution",
                        slowMotionDefaultResolution);
                // A null or empty support list skips both writes and only logs, so existing stored
                // values survive a failed reset.
                return;
            }
            Log.info(TAG, "Initialize slow motion resolution list failed.");
        }
    }

    /**
     * get supported resolution from resolution support
     *
     * @param characteristics characteristic of camera
     * @return the 1080P 240fps supported return true, otherwise return false
     */
    public static boolean isContain1080P240Fps(SilentCameraCharacteristics characteristics) {
        if (characteristics == null) {
            Log.error(TAG, "isContain1080P240Fps: characteristics is null!");
            return false;
        }
        StreamConfigurationMap streamConfigurationMap = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        if (streamConfigurationMap == null) {
            Log.warn(TAG, "get StreamConfigurationMap is null");
            return false;
        }
        // An empty array means there is no high-speed configuration, so no size can match.
        Size[] availableSize = streamConfigurationMap.getHighSpeedVideoSizes();
        if (availableSize.length == 0) {
            Log.warn(TAG, "get getHighSpeedVideoSizes is null array");
            return false;
        }
        for (Size videoSize : availableSize) {
            if (videoSize == null) {
                continue;
            }
            Range<Integer>[] fpsRanges = streamConfigurationMap.getHighSpeedVideoFpsRangesFor(videoSize);
            if (fpsRanges == null || fpsRanges.length == 0) {
                continue;
            }
            for (Range<Integer> fpsRange : fpsRanges) {
                // Only fixed ranges count, where lower equals upper. A [240, 240] range at
                // 1920x1080 returns true, while [30, 240] at that size does not. The first match
                // ends the scan.
                if (fpsRange.getLower().equals(fpsRange.getUpper()) && videoSize.getWidth() == WIDTH_1920 && videoSize.getHeight() == HEIGHT_1080
                        && fpsRange.getLower() == DEFAULT_SLOW_MOTION_FPS) {
                    Log.debug(TAG, "isContain1080P240Fps: true!");
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * get supported resolution from resolution support
     *
     * @param characteristics characteristic of camera
     * @return the 720P 120fps and 720P 240FPS both supported return true, otherwise return false
     */
    public static boolean isContain720P120And240Fps(SilentCameraCharacteristics characteristics) {
        if (characteristics == null) {
            Log.error(TAG, "isContain720P240Fps: characteristics is null!");
            return false;
        }
        StreamConfigurationMap streamConfigurationMap = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        if (streamConfigurationMap == null) {
            Log.warn(TAG, "get StreamConfigurationMap is null");
            return false;
        }
        Size[] availableSize = streamConfigurationMap.getHighSpeedVideoSizes();
        if (availableSize.length == 0) {
            Log.warn(TAG, "get getHighSpeedVideoSizes is null array");
            return false;
        }
        boolean is720P120Fps = false;
        boolean is720P240Fps = false;
        // Both flags are collected over every size and range without returning early, and only
        // fixed ranges at 1280x720 set them. A camera offering only [240, 240] at 720p returns
        // false.
        for (Size videoSize : availableSize) {
            if (videoSize == null) {
                continue;
            }
            Range<Integer>[] fpsRanges = streamConfigurationMap.getHighSpeedVideoFpsRangesFor(videoSize);
            if (fpsRanges == null || fpsRanges.length == 0) {
                continue;
            }
            for (Range<Integer> fpsRange : fpsRanges) {
                if (fpsRange.getLower().equals(fpsRange.getUpper())) {
                    if (videoSize.getWidth() == WIDTH_1280 && videoSize.getHeight() == HEIGHT_720
                            && fpsRange.getLower() == 120) {
                        Log.debug(TAG, "isContain720P120Fps: true!");
                        is720P120Fps = true;
                    }
                    if (videoSize.getWidth() == WIDTH_1280 && videoSize.getHeight() == HEIGHT_720
                            && fpsRange.getLower() == 240) {
                        Log.debug(TAG, "isContain720P240Fps: true!");
                        is720P240Fps = true;
                    }
                }
            }
        }
        return is720P120Fps && is720P240Fps;
    }

    /**
     * update mode anf fps
     * @param mode current mode
     * @param fps fps value
     */
    public static void writePersistModeAndVideoFps(String mode, String fps) {
        // Neither value is written unless both mode and fps are non-empty.
        if (StringUtil.isEmptyString(mode) || StringUtil.isEmptyString(fps)) {
            return;
        }
        Log.debug(TAG, "persistMode = " + mode + "; videoFps == " + fps);
        // The mode goes to slowmotion_video_state and the fps to high_speed_slow_motion_fps, both
        // in the persist_on_awhile store.
        PreferencesUtil.writeString("persist_on_awhile", "slowmotion_video_state",
                2, 48, mode);
        PreferencesUtil.writeString("persist_on_awhile",
                "high_speed_slow_motion_fps", fps);
    }
}
