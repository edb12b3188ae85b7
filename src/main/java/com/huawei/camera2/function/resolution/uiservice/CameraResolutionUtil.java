/*
 * Works out camera resolution and frame-rate defaults from several sources: camera
 * characteristics, photo resolution helpers, and a custom configuration string.
 * getDefaultResolutions is the shared parser behind getDefaultResolutionByMode, getDefaultFpsValue
 * and getLensConfig. It splits the configuration into entries, keeps those whose mode field
 * matches the requested mode, and wraps each in a VideoResolutionConfig. The slow-motion methods
 * read the back camera's default high-speed resolution from preferences, or compute and cache it,
 * and then write per-type resolutions and the slow-motion mode back. Two static fields hold a
 * physical id and a raw/resolution type that any caller can set and read.
 */
package com.huawei.camera2.function.resolution.uiservice;

import app.ui.CameraCapabilityKeys;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.text.TextUtils;
import android.util.Size;
import android.view.SurfaceHolder;

import androidx.annotation.NonNull;

import com.huawei.camera.controller.ValueUtil;
import com.huawei.camera2.ability.GlobalCameraManager;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.function.resolution.photo.PhotoResolutionSupports;
import com.huawei.camera2.function.resolution.photo.PhotoResolutionParams;
import com.huawei.camera2.function.resolution.photo.PhotoResolutionValue;
import com.huawei.camera2.function.resolution.photo.ResolutionSupportsHolder;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.FullscreenSizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.SizeUtil;
import com.huawei.camera2.utils.SlowMotionUtil;

import java.util.ArrayList;
import java.util.List;

public class CameraResolutionUtil {
    private static final int BIG_APERTURE_RESOLUTION_VALID_LEN = 2;
    private static final String RESOLUTION_REGEX = "x";
    private static final int STEP_ONE = 1;
    private static final int STEP_THREE = 3;
    private static final String TAG = "CameraResolutionUtil";
    /**
     * Shared static state read by getCurrentPhysicalId and replaced by setCurrentPhysicalId. It
     * holds 2 until a setter call changes it.
     */
    private static int currentPhysicalId = 2;
    private static final String SIZE_NAME_1080P_120FPS = "1920x1080_120";
    /**
     * Holds whatever setRawAndResolutionType last stored, and stays null until the first call.
     */
    private static String proResolutionType;

    private CameraResolutionUtil() {
    }

    /**
     * Turns a two-element capability array into a "WxH" string, for example {4000, 3000} gives
     * "4000x3000". A missing array or any other length gives null.
     */
    public static String getCameraBigApertureSpecificResolution(SilentCameraCharacteristics cameraCharacteristics) {
        if (cameraCharacteristics == null) {
            Log.warn(TAG, "getCameraBigApertureSpecificResolution cameraCharacteristics == null");
            return null;
        }
        int[] bigApertureSupportedResolution = cameraCharacteristics.get(CameraCapabilityKeys.bigApertureSupportedResolution);
        if (bigApertureSupportedResolution != null && bigApertureSupportedResolution.length == 2) {
            return bigApertureSupportedResolution[0] + "x" + bigApertureSupportedResolution[1];
        }
        return null;
    }

    /**
     * Builds the photo resolution value and params for the mode, takes the capture support list
     * and the current choice from it, and parses that "WxH" string into a Size.
     */
    public static Size getCaptureSize(SilentCameraCharacteristics characteristics, Context context, String modeName) {
        if (characteristics == null) {
            Log.warn(TAG, "characteristics is null");
            return null;
        }
        PhotoResolutionValue value = new PhotoResolutionValue(context, characteristics);
        PhotoResolutionParams params = PhotoResolutionParams.create(context, characteristics, modeName);
        List list = value.getCaptureSupports(params, characteristics);
        String sizeStr = value.getCurrentValue(params, list, characteristics);
        Size targetSize = SizeUtil.convertSizeStringToSize(sizeStr);
        return targetSize;
    }

    public static int getCurrentPhysicalId() {
        return currentPhysicalId;
    }

    /**
     * Every kept entry is visited, and a later entry that matches the facing overwrites an earlier
     * one. The first entry with an empty frame rate makes the whole result null. A trailing "fps"
     * is then dropped, so "60fps" becomes "60".
     */
    public static String getDefaultFpsValue(String modeName, boolean isBackCamera) {
        ArrayList<VideoResolutionConfig> configs = getDefaultResolutions(modeName);
        if (configs == null) {
            return null;
        }
        String defaultValue = null;
        for (VideoResolutionConfig videoResolutionConfig : configs) {
            if (isEmpty(videoResolutionConfig.getFramerate())) {
                return null;
            }
            if (isBackCamera && "0".equals(videoResolutionConfig.getFacing())) {
                defaultValue = videoResolutionConfig.getFramerate();
            }
            // This reads as: not back camera and facing is "1". Front requests therefore take
            // entries with facing "1", back requests take "0", and a facing of "null" matches
            // either.
            if (!(isBackCamera || !"1".equals(videoResolutionConfig.getFacing()))) {
                defaultValue = videoResolutionConfig.getFramerate();
            }
            if ("null".equals(videoResolutionConfig.getFacing())) {
                defaultValue = videoResolutionConfig.getFramerate();
            }
        }
        if (defaultValue != null && defaultValue.contains("fps")) {
            defaultValue = defaultValue.substring(0, defaultValue.length() - 3);
        }
        return defaultValue;
    }

    /**
     * resolutionInfo[3] is checked before getResolution, which keeps a null out of the string
     * switch. Only entries whose mode field is "4" get a frame-rate suffix, so "1080P" with
     * "240fps" becomes "1920x1080_240". A frame rate of "auto" leaves the plain resolution.
     */
    private static String getDefaultResolution(String[] resolutionInfo) {
        if (isEmpty(resolutionInfo[3])) {
            return null;
        }
        String resolution = getResolution(resolutionInfo[3]);
        if (resolution == null) {
            return null;
        }
        if ("4".equals(resolutionInfo[1]) && !isEmpty(resolutionInfo[4])) {
            String framerate = getFramerate(resolutionInfo[4]);
            if (framerate != null) {
                resolution = resolution + "_" + framerate;
            }
        }
        return resolution;
    }

    /**
     * When needInitialResolution is true, every entry overwrites the result whatever its facing,
     * so the last kept entry wins. The facing checks only decide the result when it returns false.
     * needInitialResolution reads front-camera characteristics again on each pass.
     */
    public static String getDefaultResolutionByMode(String modeName, boolean isBackCamera) {
        String defaultResolution = null;
        ArrayList<VideoResolutionConfig> configs = getDefaultResolutions(modeName);
        if (configs != null) {
            for (VideoResolutionConfig videoResolutionConfig : configs) {
                if (needInitialResolution(modeName)) {
                    defaultResolution = videoResolutionConfig.getResolution();
                }
                if (isBackCamera && "0".equals(videoResolutionConfig.getFacing())) {
                    defaultResolution = videoResolutionConfig.getResolution();
                }
                if (!(isBackCamera || !"1".equals(videoResolutionConfig.getFacing()))) {
                    defaultResolution = videoResolutionConfig.getResolution();
                }
                if ("null".equals(videoResolutionConfig.getFacing())) {
                    defaultResolution = videoResolutionConfig.getResolution();
                }
            }
        }
        return defaultResolution;
    }

    // Entries are separated by "|", each entry holds five comma-separated fields.
    private static ArrayList<VideoResolutionConfig> getDefaultResolutions(String modeName) {
        String[] originalArray;
        String resolutionConfigs = CustomConfigurationUtilHelper.getDefaultResolutionConfiguration();
        if (isEmpty(resolutionConfigs)) {
            return null;
        }
        // Without a "|" the whole string is treated as a single entry.
        boolean contains = resolutionConfigs.contains("|");
        if (contains) {
            originalArray = resolutionConfigs.split("\\|");
        } else {
            originalArray = new String[]{resolutionConfigs};
        }
        // String.split drops trailing empty strings, so an input made only of separators yields an
        // empty array and null is returned.
        if (originalArray.length <= 0) {
            return null;
        }
        ArrayList<VideoResolutionConfig> configs = new ArrayList();
        for (String cfgs : originalArray) {
            String[] cfgElements = cfgs.split(",");
            // Entries with any field count other than five, or a mode field that does not match
            // modeName, are skipped. The list can therefore come back empty, not null.
            if (cfgElements.length == 5 && isModeConfigs(cfgElements[1], modeName)) {
                configs.add(getResolutionConfig(cfgElements));
            }
        }
        return configs;
    }

    private static String getFramerate(String framerate) {
        if ("auto".equals(framerate)) {
            return null;
        }
        // The last three characters are removed whenever "fps" appears, so "240fps" gives "240".
        if (framerate.contains("fps")) {
            return framerate.substring(0, framerate.length() - 3);
        }
        return framerate;
    }

    /**
     * Falls back to the full-screen size from IxdeZoResolutionSupport whenever
     * characteristics, the stream map, the SurfaceHolder output sizes or a same-ratio 1080p size
     * are missing.
     */
    public static String getFullScreen1080pVideoResolution(Context context) {
        // The fallback is computed before any characteristics are read, so it is available for
        // each early return.
        String maxVideoFullScreenSize = IxdeZoResolutionSupport.getFullScreenResolutionSize().toString();
        SilentCameraCharacteristics cameraCharacteristics = GlobalCameraManager.getInstance().getCameraCharacteristics(GlobalCameraManager.getInstance().getCurrentCameraId());
        if (cameraCharacteristics == null) {
            return maxVideoFullScreenSize;
        }
        StreamConfigurationMap streamConfigurationMap = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        if (streamConfigurationMap == null) {
            return maxVideoFullScreenSize;
        }
        Size[] candidatePictureSizes = streamConfigurationMap.getOutputSizes(SurfaceHolder.class);
        if (candidatePictureSizes == null) {
            return maxVideoFullScreenSize;
        }
        // Narrows the surface output sizes with SizeUtil.get1080pSizes, then asks
        // FullscreenSizeUtil for one whose ratio matches the screen's full-screen ratio within its
        // thresholds.
        Size videoFullScreenSize = FullscreenSizeUtil.getSizeWithSameRatio(SizeUtil.get1080pSizes(candidatePictureSizes), FullscreenSizeUtil.getFullscreenRatio(context), FullscreenSizeUtil.getFullscreenThresholds());
        if (videoFullScreenSize == null) {
            return maxVideoFullScreenSize;
        }
        return videoFullScreenSize.toString();
    }

    /**
     * Reads an int pair through the caller's key and returns it as width and height. Any result
     * other than a two-element array gives null.
     */
    public static Size getHalReportResolutionSize(SilentCameraCharacteristics cameraCharacteristics, CameraCharacteristics.Key<int[]> halReportResolutionKey) {
        if (cameraCharacteristics == null || halReportResolutionKey == null) {
            Log.warn(TAG, "getHalReportResolution null");
            return null;
        }
        int[] halReportResolution = cameraCharacteristics.get(halReportResolutionKey);
        if (halReportResolution != null && halReportResolution.length == 2) {
            return new Size(halReportResolution[0], halReportResolution[1]);
        }
        return null;
    }

    /**
     * Like getCaptureSize, but the supports come from a ResolutionSupportsHolder built with
     * PhotoResolutionSupports and the given physicalId.
     */
    public static Size getJsonCaptureSize(SilentCameraCharacteristics characteristics, Context context, String modeName, int physicalId) {
        if (characteristics == null) {
            Log.warn(TAG, "characteristics is null");
            return null;
        }
        PhotoResolutionValue value = new PhotoResolutionValue(context, characteristics);
        PhotoResolutionParams params = PhotoResolutionParams.create(context, characteristics, modeName);
        ResolutionSupportsHolder holder = new ResolutionSupportsHolder(PhotoResolutionSupports.class);
        List list = holder.getPhysicalIdSupports(params, characteristics, physicalId);
        String sizeStr = value.getCurrentValue(params, list, characteristics);
        Size targetSize = SizeUtil.convertSizeStringToSize(sizeStr);
        return targetSize;
    }

    public static String getLensConfig(String modeName, boolean isBackCamera) {
        ArrayList<VideoResolutionConfig> configs = getDefaultResolutions(modeName);
        if (configs == null) {
            return null;
        }
        String defaultValue = null;
        for (VideoResolutionConfig videoResolutionConfig : configs) {
            if (isEmpty(videoResolutionConfig.getLens())) {
                return null;
            }
            if (isBackCamera && "0".equals(videoResolutionConfig.getFacing())) {
                defaultValue = videoResolutionConfig.getLens();
            }
            if (!(isBackCamera || !"1".equals(videoResolutionConfig.getFacing()))) {
                defaultValue = videoResolutionConfig.getLens();
            }
            if ("null".equals(videoResolutionConfig.getFacing())) {
                defaultValue = videoResolutionConfig.getLens();
            }
        }
        return defaultValue;
    }

    /**
     * Queries the back camera's high-speed sizes on each call and lets SlowMotionResolutionSupport
     * pick the default for the given mode.
     */
    private static String getNeedSlowMotionResolution(String modeName) {
        SlowMotionResolutionSupport slowMotionResolutionSupport = new SlowMotionResolutionSupport();
        List<String> highSpeedVideoSize = slowMotionResolutionSupport.getSupports(CameraUtil.getBackCameraCharacteristics());
        return slowMotionResolutionSupport.getDefaultResolution(highSpeedVideoSize, modeName);
    }

    public static String getRawAndResolutionType() {
        return proResolutionType;
    }

    /**
     * Only the three tokens shown are recognised. Any other token makes getDefaultResolution
     * return null, so that entry carries a null resolution.
     */
    private static String getResolution(String resolution) {
        switch (resolution) {
            case "4K":
                return "3840x2160";
            case "1080P":
                return "1920x1080";
            case "720P":
                return "1280x720";
            default:
                return null;
        }
    }

    private static VideoResolutionConfig getResolutionConfig(String[] resolutionCfgs) {
        return new VideoResolutionConfig(resolutionCfgs[0], resolutionCfgs[1], resolutionCfgs[2], getDefaultResolution(resolutionCfgs), resolutionCfgs[4]);
    }

    /**
     * Reads the array as consecutive triples, turning the first two values of each into "WxH"; the
     * third value is not read. For example {3840, 2160, 60, 1920, 1080, 60} gives ["3840x2160",
     * "1920x1080"].
     */
    public static List<String> getVideoResolution60FpsSupport(@NonNull SilentCameraCharacteristics characteristics) {
        int[] availableVideoResolutionFps = characteristics.get(CameraCapabilityKeys.videoResolutionFpsSupported);
        if (availableVideoResolutionFps == null || availableVideoResolutionFps.length == 0) {
            Log.debug(TAG, "availableVideoResolutionFps is null");
            return null;
        }
        List<String> availableVideoResolution60FpsSupport = new ArrayList();
        for (int step = 0; step < availableVideoResolutionFps.length; step += 3) {
            availableVideoResolution60FpsSupport.add(Integer.toString(availableVideoResolutionFps[step]) + "x" + Integer.toString(availableVideoResolutionFps[step + 1]));
        }
        Log.debug(TAG, "availableVideoResolution60FpsSupport =" + availableVideoResolution60FpsSupport.toString());
        return availableVideoResolution60FpsSupport;
    }

    /**
     * The literal string "null" counts as empty, just like null and "", so configuration fields
     * written as "null" are treated as absent.
     */
    private static boolean isEmpty(String value) {
        return value == null || "null".equals(value) || value.length() == 0;
    }

    // Maps the numeric mode field of a configuration entry to the mode it applies to.
    private static boolean isModeConfigs(String modeConfig, String modeName) {
        String needModeConfig;
        switch (modeConfig) {
            case "1":
                needModeConfig = "com.huawei.camera2.mode.video.VideoMode";
                break;
            case "2":
                needModeConfig = "com.huawei.camera2.mode.provideo.ProVideoMode";
                break;
            case "3":
                // Codes "3" and "4" each accept two mode names and return true directly. An
                // unmatched name breaks out with null, so the final equals returns false.
                if (!"com.huawei.camera2.mode.timelapse.TimeLapseMode".equals(modeName)) {
                    if (!"com.huawei.camera2.mode.timelapse.TimeLapseProMode".equals(modeName)) {
                        needModeConfig = null;
                        break;
                    }
                }
                return true;
            case "4":
                if (!"com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode".equals(modeName)) {
                    if (!"com.huawei.camera2.mode.slowmotion.SlowMotionMode".equals(modeName)) {
                        needModeConfig = null;
                        break;
                    }
                }
                return true;
            case "5":
                needModeConfig = "com.huawei.camera2.mode.aperturevideo.ApertureVideoMode";
                break;
            case "6":
                needModeConfig = "com.huawei.camera2.mode.nortarel.NortaRelMode";
                break;
            case "7":
                needModeConfig = "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode";
                break;
            case "8":
                needModeConfig = "com.huawei.camera2.mode.aimagicsky.AiMagicSkyMode";
                break;
            case "9":
                needModeConfig = "com.huawei.camera2.mode.cosplayvideo.CosplayVideoMode";
                break;
            default:
                needModeConfig = null;
                break;
        }
        return modeName.equals(needModeConfig);
    }

    /**
     * Returns false only for TimeLapseMode when the front camera supports 1080p time-lapse. Every
     * other case returns true.
     */
    private static boolean needInitialResolution(String mode) {
        if (CameraUtil.isFrontTimeLapse1080pSupported(CameraUtil.getFrontCameraCharacteristics()) && "com.huawei.camera2.mode.timelapse.TimeLapseMode".equals(mode)) {
            Log.debug(TAG, "needInitialResolution: false");
            return false;
        }
        Log.debug(TAG, "needInitialResolution: true");
        return true;
    }

    /**
     * Callers in this class pass type 1 or 2, and each type is stored as its own value under the
     * same high-speed resolution key.
     */
    private static void persistSlowMotionHighSpeedResolution(int type, String resolution) {
        PreferencesUtil.writeString("persist_on_awhile", "high_speed_video_resolution_extension", type, 48, resolution);
    }

    private static void restoreToSlowMotionMode() {
        SlowMotionUtil.writePersistModeAndVideoFps("com.huawei.camera2.mode.slowmotion.SlowMotionMode", String.valueOf(120));
    }

    public static void setCurrentPhysicalId(int physicalId) {
        currentPhysicalId = physicalId;
    }

    public static void setRawAndResolutionType(String type) {
        proResolutionType = type;
    }

    /**
     * Writes 1920x1080 as the type 2 high-speed resolution.
     */
    public static void setSlowMotionDefaultResolution() {
        persistSlowMotionHighSpeedResolution(2, "1920x1080");
    }

    public static void setSuperSlowMotionResolution(@NonNull String slowMotionFps) {
        // The back camera default is computed from the super slow motion mode only when nothing is
        // stored, and the result is cached so later calls reuse it.
        String backSlowMotionResolution = PreferencesUtil.readString("persist_forever", "high_speed_video_back_default_resolution", "");
        if (TextUtils.isEmpty(backSlowMotionResolution)) {
            backSlowMotionResolution = getNeedSlowMotionResolution("com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode");
            PreferencesUtil.writeString("persist_forever", "high_speed_video_back_default_resolution", backSlowMotionResolution);
            ValueUtil.debugLog("setSuperSlowMotionDefaultResolution: ", backSlowMotionResolution, TAG);
        }
        // Type 2 gets 1280x720 only when the cached value starts with "1280x720". A null value, a
        // "1920x1080" prefix or any other value all end with 1920x1080.
        if (backSlowMotionResolution != null && backSlowMotionResolution.startsWith("1280x720")) {
            persistSlowMotionHighSpeedResolution(2, "1280x720");
            Log.debug(TAG, "setResolution: back 720");
        } else if (backSlowMotionResolution == null || !backSlowMotionResolution.startsWith("1920x1080")) {
            setSlowMotionDefaultResolution();
            Log.debug(TAG, "setResolution: " + backSlowMotionResolution);
        } else {
            persistSlowMotionHighSpeedResolution(2, "1920x1080");
            Log.debug(TAG, "setResolution: back 1080");
        }
        // Type 1 is written as 1920x1080 on every call, whatever the cached value.
        persistSlowMotionHighSpeedResolution(1, "1920x1080");
        if (CameraUtil.isSlowMotion2Support(CameraUtil.getBackCameraCharacteristics()) && !AppUtil.isSuperSlowMotionDisable(0) && SIZE_NAME_1080P_120FPS.equals(backSlowMotionResolution)) {
            Log.debug(TAG, "setResolution: restore to 120");
            restoreToSlowMotionMode();
        }
        // This check and the one above can both pass for "1920x1080_120", and then the mode and
        // fps are written twice with the same values.
        if ((CameraUtil.isSuperSlowMotionSupported(CameraUtil.getBackCameraCharacteristics()) || CameraUtil.isSlowMotion2Support(CameraUtil.getBackCameraCharacteristics())) && SIZE_NAME_1080P_120FPS.equals(backSlowMotionResolution)) {
            Log.warn(TAG, "default is not super slow,setResolution: restore to 120");
            restoreToSlowMotionMode();
        }
        // A null backSlowMotionResolution counts as one without a 120 fps resolution.
        if (slowMotionFps.equals(String.valueOf(120)) && (backSlowMotionResolution == null || !backSlowMotionResolution.contains(String.valueOf(120)))) {
            String slowMotionDefaultResolution = getNeedSlowMotionResolution("com.huawei.camera2.mode.slowmotion.SlowMotionMode");
            persistSlowMotionHighSpeedResolution(2, slowMotionDefaultResolution);
            ValueUtil.debugLog("setResolution: restore to 120fps && resolution = ", slowMotionDefaultResolution, TAG);
            restoreToSlowMotionMode();
        }
    }
}
