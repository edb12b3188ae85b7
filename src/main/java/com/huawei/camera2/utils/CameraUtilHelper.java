package com.huawei.camera2.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.provider.Settings;
import android.util.Size;
import android.util.SizeF;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.plugin.constant.CameraType;
import com.huawei.camera2.api.plugin.constant.EntryType;
import com.huawei.camera2.utils.constant.ConstantValue;
import com.huawei.camera2ex.CameraCharacteristicsEx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * More camera helpers: device modes of modes, capture and RAW sizes, vendor capabilities and product settings.
 */
public final class CameraUtilHelper {
    /**
     * Divisor for the fallback batch size of high speed recording.
     */
    private static final int HIGH_SPEED_PREVIEW_FPS = 30;

    private static final String TAG = "CameraUtilHelper";

    private static final String PRODUCT_FEATURE_PREFIX = "hw_mc.hwcamera.";

    private static final String SIZE_SEPARATOR = "x";

    /**
     * Values per group in the sensor HDR table.
     */
    private static final int CONFIG_STEP = 3;

    /**
     * Values per group in the vendor stream configuration table.
     */
    private static final int CONFIG_STEP_WITH_FORMAT = 4;

    private static final long DEFAULT_AE_TIMEOUT_MS = 3000L;

    private static final int DEFAULT_TIME_LAPSE_INTERVAL = 1;

    private static final String NOTCH_SETTING = "display_notch_status";

    private static final String PHOTO_MODE = "com.huawei.camera2.mode.photo.PhotoMode";

    /**
     * Modes are matched by full class name, so renaming a mode class drops it from this list.
     */
    private static final List<String> BURST_MODES = Arrays.asList(PHOTO_MODE,
            "com.huawei.camera2.mode.prophoto.ProPhotoMode", "com.huawei.camera2.mode.burst.BurstMode");

    private static final List<String> NORMAL_MODES = Arrays.asList(PHOTO_MODE,
            "com.huawei.camera2.mode.beauty.BeautyMode", "com.huawei.camera2.mode.prophoto.ProPhotoMode");

    /**
     * Null means the property has not been read yet. The field is volatile so a value written by
     * one thread is seen by others.
     */
    private static volatile Boolean isLowTempDual2Single;

    private CameraUtilHelper() {
    }

    private static boolean isSupported(SilentCameraCharacteristics characteristics, CameraCharacteristics.Key<?> key) {
        // Null characteristics count as not supported.
        return characteristics != null && characteristics.isCapabilitySupported(key);
    }

    private static boolean isProductFeatureOn(String feature) {
        // The key is the prefix plus the feature, for example "hw_mc.hwcamera.dynamic_raw_algo". A
        // missing property reads as false.
        return PropertiesUtil.getBoolean(PRODUCT_FEATURE_PREFIX + feature, false);
    }

    private static boolean isEmpty(int[] values) {
        return values == null || values.length == 0;
    }

    private static List<Size> toSizes(Size[] sizes) {
        // Always returns a new list that the caller may change, and an empty one for null.
        return sizes == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(sizes));
    }

    /**
     * Returns the device mode a mode opens the camera with.
     *
     * @param modeName the mode
     * @param context the activity's context
     * @return {@link ConstantValue#DEVICE_MODE_DUAL} for a mode of two devices, else 0
     */
    public static int getDeviceMode(String modeName, Context context) {
        // A context that is not an Activity is treated as not coming from the main entry.
        boolean isMainEntry = context instanceof Activity && ActivityUtil.isEntryMain((Activity) context);
        return CameraUtil.isDualDeviceMode(modeName, isMainEntry) ? ConstantValue.DEVICE_MODE_DUAL : 0;
    }

    /**
     * Returns the device mode a beauty mode opens the camera with.
     *
     * @param modeName the mode
     * @param isFront whether the front camera is meant
     * @param activity the activity
     * @return the device mode
     */
    public static int getBeautyModeDeviceMode(String modeName, boolean isFront, Activity activity) {
        return getDeviceMode(modeName, activity);
    }

    /**
     * Whether a mode opens two camera devices.
     *
     * @param modeName the mode
     * @param isMainEntry whether the camera was started from its main entry
     * @param context a context
     * @return true for the dual video modes of the main entry
     */
    public static boolean isDualDeviceMode(String modeName, boolean isMainEntry, Context context) {
        return CameraUtil.isDualDeviceMode(modeName, isMainEntry);
    }

    /**
     * Returns the crop region of a zoom ratio, centred and moved down by an offset.
     *
     * @param rect the full rectangle (the sensor's active array)
     * @param ratio the zoom ratio
     * @param offsetY the vertical offset in pixels of the rectangle
     * @return the crop region, kept inside the rectangle
     */
    public static Rect getCenterZoomRect(Rect rect, float ratio, float offsetY) {
        if (rect == null) {
            // A null rectangle gives null, so callers must handle a missing active array.
            return null;
        }
        Rect crop = CameraUtil.getCenterZoomRect(rect, ratio, ratio, ratio);
        // The cast truncates toward zero, so 12.9 becomes 12 and -12.9 becomes -12.
        int offset = (int) offsetY;
        // Clamps the offset so the moved crop stays inside the rectangle. For example, with rect
        // top 0 and bottom 3000 and a crop of 750 to 2250 at zoom 2, the offset is limited to
        // -750..750, so an offsetY of 1000 moves the crop by 750. The lower bound is applied last,
        // so it wins if the bounds cross.
        offset = Math.max(rect.top - crop.top, Math.min(rect.bottom - crop.bottom, offset));
        crop.offset(0, offset);
        return crop;
    }

    /**
     * Returns the horizontal field of view of a camera at a zoom ratio.
     *
     * @param cameraId the camera id
     * @param zoom the zoom ratio
     * @return the field of view in degrees, 0 when unknown
     */
    public static float getCurrentFovX(String cameraId, float zoom) {
        SilentCameraCharacteristics characteristics = GlobalCameraManager.get().getCameraCharacteristics(cameraId);
        // Null characteristics leave both values null, which returns 0 below.
        float[] focalLengths = characteristics == null ? null
                : characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
        SizeF sensor = characteristics == null ? null : characteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
        // A zoom of zero or less would divide by zero or give a negative angle, so it returns 0
        // like missing lens data.
        if (focalLengths == null || focalLengths.length == 0 || sensor == null || zoom <= 0f) {
            return 0f;
        }
        // Horizontal field of view is 2 * atan(sensorWidth / (2 * focal * zoom)), using only the
        // first listed focal length. For example, a 6.4 mm wide sensor at 4.8 mm gives about 67.4
        // degrees at zoom 1 and about 36.9 degrees at zoom 2.
        return (float) Math.toDegrees(2 * Math.atan(sensor.getWidth() / (2 * focalLengths[0] * zoom)));
    }

    /**
     * Returns the JPEG sizes the camera supports.
     *
     * @param characteristics the camera's characteristics
     * @return the sizes
     */
    public static List<Size> getCaptureSupports(SilentCameraCharacteristics characteristics) {
        return CameraUtil.getCaptureSupportsList(characteristics);
    }

    /**
     * Returns the sizes of snapshots while recording: the YUV sizes of the camera when it takes video snapshots.
     *
     * @param characteristics the camera's characteristics
     * @return the sizes, empty when the camera does not take them
     */
    public static List<Size> getVideoSnapShotSupports(SilentCameraCharacteristics characteristics) {
        if (!CameraUtil.isVideoSnapShotSupported(characteristics)) {
            return new ArrayList<>();
        }
        StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        // A missing configuration map gives an empty list rather than null.
        return map == null ? new ArrayList<>() : toSizes(map.getOutputSizes(ImageFormat.YUV_420_888));
    }

    /**
     * Returns the sizes of a format in the vendor's stream configurations (format, width, height, direction).
     *
     * @param characteristics the camera's characteristics
     * @param format the format
     * @return the sizes
     */
    public static List<Size> getHwSupportedSizeListByFormat(SilentCameraCharacteristics characteristics, int format) {
        List<Size> sizes = new ArrayList<>();
        int[] configs = characteristics == null ? null
                : characteristics.get(CameraCharacteristicsEx.HUAWEI_STREAM_CONFIGURATIONS);
        if (configs == null) {
            return sizes;
        }
        // Reads whole groups of four only, so a trailing partial group is dropped. With 10 values,
        // groups start at 0 and 4, and values 8 and 9 are skipped. Index 3 is never read, so sizes
        // of any direction are collected.
        for (int i = 0; i + CONFIG_STEP_WITH_FORMAT - 1 < configs.length; i += CONFIG_STEP_WITH_FORMAT) {
            Size size = new Size(configs[i + 1], configs[i + 2]);
            // Keeps the first occurrence of each size. The contains check scans the list, which is
            // quadratic in the number of matches.
            if (configs[i] == format && !sizes.contains(size)) {
                sizes.add(size);
            }
        }
        return sizes;
    }

    /**
     * Returns the largest RAW size of the camera.
     *
     * @param characteristics the camera's characteristics
     * @return the size, or null when it has no RAW output
     */
    public static Size getLargestRawSize(SilentCameraCharacteristics characteristics) {
        return characteristics == null ? null : getLargestRawSize(characteristics.getCharacteristics());
    }

    /**
     * Returns the largest RAW size of the camera.
     *
     * @param characteristics the camera's characteristics
     * @return the size, or null when it has no RAW output
     */
    public static Size getLargestRawSize(CameraCharacteristics characteristics) {
        StreamConfigurationMap map = characteristics == null ? null
                : characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        Size[] sizes = map == null ? null : map.getOutputSizes(ImageFormat.RAW_SENSOR);
        Size largest = null;
        if (sizes != null) {
            for (Size size : sizes) {
                // The area is computed in long so very large sizes cannot overflow int. For
                // example, 50000 x 50000 is 2.5e9, which is above Integer.MAX_VALUE. Because the
                // comparison is strict, the earliest size wins among equal areas.
                if (largest == null || (long) size.getWidth() * size.getHeight()
                        > (long) largest.getWidth() * largest.getHeight()) {
                    largest = size;
                }
            }
        }
        return largest;
    }

    /**
     * Whether the largest RAW size has another aspect than the sensor's active array.
     *
     * @param characteristics the camera's characteristics
     * @return true for a RAW size of another aspect
     */
    public static boolean isSpecialRawSize(SilentCameraCharacteristics characteristics) {
        Size raw = getLargestRawSize(characteristics);
        Rect active = characteristics == null ? null
                : characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        // Zero heights are caught here, because float division would otherwise give an infinite or
        // NaN ratio.
        if (raw == null || active == null || active.height() == 0 || raw.getHeight() == 0) {
            return false;
        }
        // Aspect ratios within 0.01 count as equal. For example, RAW 4000x3000 (1.333) against an
        // active array of 4032x3024 (1.333) is not special, but RAW 4000x2250 (1.778) is.
        return Math.abs((float) raw.getWidth() / raw.getHeight() - (float) active.width() / active.height()) > 0.01f;
    }

    /**
     * Returns the sensor HDR video configurations as "widthxheight" texts.
     *
     * @param characteristics the camera's characteristics
     * @return the configurations, empty when none
     */
    public static String[] getSensorHdrSupportConfigurations(SilentCameraCharacteristics characteristics) {
        int[] configs = characteristics == null ? null
                : characteristics.get(CameraCharacteristicsEx.HUAWEI_AVAILABLE_VIDEO_SENSORHDR_CONFIGURATIONS);
        if (configs == null) {
            return new String[0];
        }
        List<String> result = new ArrayList<>();
        // Reads whole groups of three only; a trailing partial group is dropped. Each group's
        // three values are passed in order.
        for (int i = 0; i + CONFIG_STEP - 1 < configs.length; i += CONFIG_STEP) {
            result.add(StringUtil.convertSizeToString(configs[i], configs[i + 1], configs[i + 2]));
        }
        return result.toArray(new String[0]);
    }

    /**
     * Returns the width of a "widthxheight" text.
     *
     * @param resolution the text
     * @return the width, 0 when the text is not a size
     */
    public static int getWidthAccordingResolutionValue(String resolution) {
        List<String> parts = StringUtil.split(resolution, SIZE_SEPARATOR);
        // Text with fewer than two parts around "x" gives 0 rather than failing.
        return parts.size() < 2 ? 0 : SecurityUtil.parseInt(parts.get(0).trim());
    }

    /**
     * Returns the height of a "widthxheight" text (a "_fps" suffix is left out).
     *
     * @param resolution the text
     * @return the height, 0 when the text is not a size
     */
    public static int getHeightAccordingResolutionValue(String resolution) {
        List<String> parts = StringUtil.split(resolution, SIZE_SEPARATOR);
        if (parts.size() < 2) {
            return 0;
        }
        // The part after the separator is cut at "_", so "1920x1080_60" gives 1080.
        return SecurityUtil.parseInt(StringUtil.split(parts.get(1), "_").get(0).trim());
    }

    /**
     * Returns the modes without post processing of the photo.
     *
     * @return the mode names
     */
    public static List<String> getNormalModes() {
        // Returns a copy, because Arrays.asList gives a fixed-size list that callers could not add
        // to.
        return new ArrayList<>(NORMAL_MODES);
    }

    /**
     * Whether a mode takes bursts (on a back camera that can).
     *
     * @param modeName the mode
     * @return true when it does
     */
    public static boolean isBurstSupported(String modeName) {
        // The check short-circuits, so the back camera's characteristics are only looked at for
        // modes in the list.
        return BURST_MODES.contains(modeName)
                && isSupported(CameraUtil.getBackCameraCharacteristics(), CameraCharacteristicsEx.HUAWEI_BURST_MODE_SUPPORTED);
    }

    /**
     * Returns the time after which auto exposure is given up.
     *
     * @param characteristics the camera's characteristics
     * @return the time in milliseconds
     */
    public static long getAeTimeoutThreshold(SilentCameraCharacteristics characteristics) {
        Integer threshold = characteristics == null ? null
                : characteristics.get(CameraCharacteristicsEx.HUAWEI_AE_TIMEOUT_THRESHOLD);
        // A missing, zero or negative vendor value falls back to 3000 ms.
        return threshold == null || threshold <= 0 ? DEFAULT_AE_TIMEOUT_MS : threshold;
    }

    /**
     * Returns the default interval of the professional time lapse of the back camera.
     *
     * @return the interval
     */
    public static int getTimeLapseDefaultInterval() {
        SilentCameraCharacteristics characteristics = CameraUtil.getBackCameraCharacteristics();
        Integer interval = characteristics == null ? null
                : characteristics.get(CameraCharacteristicsEx.HUAWEI_TIME_LAPSE_PRO_DEFAULT_INTERVAL);
        // A missing, zero or negative vendor value falls back to 1.
        return interval == null || interval <= 0 ? DEFAULT_TIME_LAPSE_INTERVAL : interval;
    }

    /**
     * Returns the product's adjustment of the footer bar's top margin.
     *
     * @return the adjustment in dp, 0 for none
     */
    public static int getFooterBarMarginTopCust() {
        // A missing property gives 0, meaning no adjustment.
        return PropertiesUtil.getInt(PRODUCT_FEATURE_PREFIX + "footer_bar_margin_top", 0);
    }

    /**
     * Whether the camera has the second generation of master AI.
     *
     * @param context a context
     * @param characteristics the camera's characteristics
     * @return true for a back camera with scene suggestions
     */
    public static boolean isAi2Available(Context context, SilentCameraCharacteristics characteristics) {
        return context != null && !CameraUtil.isFrontCamera(characteristics)
                && CameraUtil.isHalMasterAiSupported(characteristics);
    }

    /**
     * Whether master AI runs in a mode.
     *
     * @param context a context
     * @param characteristics the camera's characteristics
     * @param modeName the mode
     * @return true in the photo mode of a camera with master AI
     */
    public static boolean isMiamiMasterAi(Context context, SilentCameraCharacteristics characteristics,
            String modeName) {
        // Exact name match only, so modes other than photo never run master AI here.
        return PHOTO_MODE.equals(modeName) && isAi2Available(context, characteristics);
    }

    /**
     * Whether master AI needs the dual stream.
     *
     * @param characteristics the camera's characteristics
     * @param context a context
     * @return true when master AI runs and the camera has the dual stream
     */
    public static boolean shouldSetDualFlowInAi(SilentCameraCharacteristics characteristics, Context context) {
        return isAi2Available(context, characteristics) && isDualStreamVideoSupport(characteristics);
    }

    /**
     * Whether the portrait bokeh is on for a camera type: the kept setting, else the camera's default.
     *
     * @param cameraType {@link CameraType#CAMERA_FRONT} or {@link CameraType#CAMERA_BACK}
     * @param characteristics the camera's characteristics
     * @return true when on
     */
    public static boolean isPortraitBokehOn(int cameraType, SilentCameraCharacteristics characteristics) {
        String defaultValue = isSupported(characteristics, CameraCharacteristicsEx.HUAWEI_PORTRAIT_BOKEH_DEFAULT_VALUE)
                ? "on" : "off";
        // Any stored text other than "on" counts as off. The default applies only when nothing is
        // stored for this camera type under the main entry.
        return "on".equals(PreferencesUtil.readString("persist_forever", "portrait_bokeh", cameraType,
                EntryType.CAMERA_ENTRY_MAIN, defaultValue));
    }

    /**
     * Whether a capture request key can be set as a session parameter.
     *
     * @param characteristics the camera's characteristics
     * @param key the key
     * @return true when the camera lists it among its session keys
     */
    public static boolean isSessionKeyAvailable(SilentCameraCharacteristics characteristics,
            CaptureRequest.Key<Integer> key) {
        return CameraUtil.isSessionKeyAvailable(characteristics, key);
    }

    /**
     * Whether a camera has the NorraTo scene feature.
     *
     * @param characteristics the camera's characteristics
     * @param cameraId the camera's id
     * @return true when supported
     */
    public static boolean isCameraSupportNorraTo(SilentCameraCharacteristics characteristics, int cameraId) {
        // The id from the characteristics must equal cameraId as well as the camera supporting the
        // feature.
        return characteristics != null && CameraUtil.getCameraId(characteristics) == cameraId
                && CameraUtil.isNorraToSupported(characteristics);
    }

    /**
     * Whether the camera has auto focus regions.
     *
     * @param characteristics the camera's characteristics
     * @return true when it has at least one
     */
    public static boolean isAfRectsSupported(SilentCameraCharacteristics characteristics) {
        Integer regions = characteristics == null ? null : characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF);
        // Zero regions means the camera cannot take focus regions, the same as a missing value.
        return regions != null && regions > 0;
    }

    /**
     * Whether the back camera has no automatic video frame rate.
     *
     * @return true when it has none
     */
    public static boolean isAutoFpsNotSupport() {
        return isSupported(CameraUtil.getBackCameraCharacteristics(), CameraCharacteristicsEx.HUAWEI_NON_AUTO_VIDEO_FPS);
    }

    /**
     * Whether the camera records a dual stream video.
     *
     * @param characteristics the camera's characteristics
     * @return true when it has dual stream scenes
     */
    public static boolean isDualStreamVideoSupport(SilentCameraCharacteristics characteristics) {
        byte[] scenes = characteristics == null ? null
                : characteristics.get(CameraCharacteristicsEx.HUAWEI_DUAL_STREAM_VIDEO_SCENE_SUPPORTED);
        // A present but empty array counts as unsupported.
        return scenes != null && scenes.length > 0;
    }

    /**
     * Whether the camera has the RAW capture algorithm.
     *
     * @param characteristics the camera's characteristics
     * @return true when supported
     */
    public static boolean rawAlgoSupported(SilentCameraCharacteristics characteristics) {
        return isSupported(characteristics, CameraCharacteristicsEx.HUAWEI_PROFESSIONAL_RAW_CAPTURE_MODE_SUPPORTED);
    }

    /**
     * Whether the RAW capture algorithm adapts to the scene.
     *
     * @param characteristics the camera's characteristics
     * @return true when the camera has the algorithm and the product turns it on
     */
    public static boolean isDynamicRawAlgoSupported(SilentCameraCharacteristics characteristics) {
        return rawAlgoSupported(characteristics) && isProductFeatureOn("dynamic_raw_algo");
    }

    /**
     * Whether the system's setting hides the notch.
     *
     * @param context a context
     * @return true when the notch is hidden
     */
    public static boolean isEmuiSettingNotchSwitchOn(Context context) {
        // A missing setting reads as 0, and only the value 1 counts as hidden.
        return context != null && Settings.Secure.getInt(context.getContentResolver(), NOTCH_SETTING, 0) == 1;
    }

    /**
     * Whether the camera has capture resolutions of its own stream.
     *
     * @param characteristics the camera's characteristics
     * @return true when it lists some
     */
    public static boolean isExclusiveCaptureStreamResolutionSupport(SilentCameraCharacteristics characteristics) {
        byte[] values = characteristics == null ? null
                : characteristics.get(CameraCharacteristicsEx.HUAWEI_EXCLUSIVE_CAPTURE_STREAM_RESOLUTION_SUPPORTED);
        // A present but empty array counts as unsupported.
        return values != null && values.length > 0;
    }

    /**
     * Whether the dual camera falls back to one camera at low temperature.
     *
     * @return true when it does
     */
    public static boolean isLowTempDual2Single() {
        // Reads the product property once, on first use. Two threads may both read it, but they
        // store the same value.
        if (isLowTempDual2Single == null) {
            isLowTempDual2Single = isProductFeatureOn("low_temp_dual2single");
        }
        return isLowTempDual2Single;
    }

    /**
     * Ends the low temperature fall back to one camera.
     */
    public static void resetLowTempDual2SingleStatus() {
        // Sets false rather than null, so the product property is not read again and the answer
        // stays false from then on.
        isLowTempDual2Single = false;
    }

    /**
     * Whether the camera has manual focus.
     *
     * @param characteristics the camera's characteristics
     * @return true when supported
     */
    public static boolean isManualFocusSupported(SilentCameraCharacteristics characteristics) {
        return CameraUtil.isManualFocusSupported(characteristics);
    }

    /**
     * Whether the tele sensor cannot give RAW and 60 fps.
     *
     * @return true when it cannot
     */
    public static boolean isSensorNotSupportRawAnd60fpsInTele() {
        return isProductFeatureOn("tele_no_raw_and_60fps");
    }

    /**
     * Whether the smart follow mode is on the camera.
     *
     * @param characteristics the camera's characteristics
     * @return true when supported
     */
    public static boolean isSmartFollowModeEnable(SilentCameraCharacteristics characteristics) {
        return isSupported(characteristics, CameraCharacteristicsEx.HUAWEI_SMART_FOLLOW_SUPPORTED);
    }

    /**
     * Whether the front camera mirrors video.
     *
     * @return true when it can
     */
    public static boolean isSupportVideoFrontMirror() {
        return isSupported(CameraUtil.getFrontCameraCharacteristics(), CameraCharacteristicsEx.HUAWEI_CAPTURE_MIRROR_SUPPORTED);
    }

    /**
     * Whether the front camera mirrors video in all video modes.
     *
     * @return true when it can and the product turns it on
     */
    public static boolean isSupportAllVideoFrontMirror() {
        return isSupportVideoFrontMirror() && isProductFeatureOn("all_video_front_mirror");
    }

    /**
     * Whether the back camera has several logical cameras.
     *
     * @return true when it lists them
     */
    public static boolean isSupportMultiLogicCamera() {
        SilentCameraCharacteristics characteristics = CameraUtil.getBackCameraCharacteristics();
        // A null or empty capability array counts as unsupported.
        return characteristics != null && !isEmpty(characteristics.get(CameraCharacteristicsEx.HUAWEI_LOGIC_CAMERA_CAPABILITY));
    }

    /**
     * Whether the portrait mode of the back camera can focus.
     *
     * @return true when it has the portrait mode and auto focus
     */
    public static boolean isSupportPortraitFocus() {
        SilentCameraCharacteristics characteristics = CameraUtil.getBackCameraCharacteristics();
        return CameraUtil.isCameraPortraitModeSupported(characteristics) && CameraUtil.isCameraAutoFocusSupported(characteristics);
    }

    /**
     * Whether the ultra mode runs through the service host.
     *
     * @return true when the back camera says so
     */
    public static boolean isSupportServiceHostUltraMode() {
        return isSupported(CameraUtil.getBackCameraCharacteristics(), CameraCharacteristicsEx.HUAWEI_ULTRA_MODE_SUPPORT_SERVICE_HOST);
    }

    /**
     * Whether the camera has exposure steps.
     *
     * @param characteristics the camera's characteristics
     * @return true when supported
     */
    public static boolean isSupportedEvStep(SilentCameraCharacteristics characteristics) {
        return isSupported(characteristics, CameraCharacteristicsEx.HUAWEI_EV_STEP_SUPPORTED);
    }

    /**
     * Whether the front zoom does not change by itself.
     *
     * @param characteristics the camera's characteristics
     * @return true when the front camera has no pseudo wide zoom of its own
     */
    public static boolean isSupportedNoAutoChangeFrontZoom(SilentCameraCharacteristics characteristics) {
        // A back camera always gives false.
        return CameraUtil.isFrontCamera(characteristics)
                && !isSupported(characteristics, CameraCharacteristicsEx.HUAWEI_FRONT_DEFAULT_PSEUDO_WIDE_ZOOM_SUPPORTED);
    }

    /**
     * Whether the camera has the professional time lapse.
     *
     * @param characteristics the camera's characteristics
     * @return true when supported
     */
    public static boolean isSupportedTimeLapsePro(SilentCameraCharacteristics characteristics) {
        return isSupported(characteristics, CameraCharacteristicsEx.HUAWEI_TIME_LAPSE_PRO_SUPPORTED);
    }

    /**
     * Whether the remosaic (full resolution) size has no YUV stream.
     *
     * @param characteristics the camera's characteristics
     * @return true when the sensor does not remosaic
     */
    public static boolean remosaicSizeYuvStreamNotSupported(SilentCameraCharacteristics characteristics) {
        // Negated check: with null characteristics this returns true.
        return !isSupported(characteristics, CameraCharacteristicsEx.HUAWEI_SENSOR_REMOSAIC_SUPPORTED);
    }

    /**
     * Whether switching to the wide camera for several faces is off.
     *
     * @param characteristics the camera's characteristics
     * @return true when the camera does not switch for several faces
     */
    public static boolean disableAutoSwitchWideMultiFaces(SilentCameraCharacteristics characteristics) {
        // Negated check: with null characteristics this returns true.
        return !isSupported(characteristics, CameraCharacteristicsEx.HUAWEI_IS_MULTI_FACE_SWITCH_FRONT_WIDE);
    }

    /**
     * Whether the front camera has a zoom capability.
     *
     * @param characteristics the camera's characteristics
     * @return true when supported
     */
    public static boolean frontZoomCapabilitySupported(SilentCameraCharacteristics characteristics) {
        return isSupported(characteristics, CameraCharacteristicsEx.HUAWEI_FRONT_ZOOM_CAPABILITY_SUPPORTED);
    }

    /**
     * Returns the batch size (frames per request) of super slow motion at a size and a frame rate: the batch of the
     * matching group in the camera's slow motion table (width, height, fps, batch), else the high speed batch of the
     * platform, the frame rate over the 30 fps preview rate.
     *
     * @param characteristics the camera's characteristics
     * @param width the video width
     * @param height the video height
     * @param fps the frame rate
     * @return the batch size, at least 1
     */
    public static int getBatchAccordingResolutionAndFps(SilentCameraCharacteristics characteristics, int width,
            int height, int fps) {
        java.util.Optional<int[]> table = CameraMtkUtil.getAvailableSmvrModes(characteristics);
        if (table.isPresent()) {
            int[] modes = table.get();
            // Only whole groups are matched, and the first group matching width, height and fps
            // wins.
            for (int i = 0; i + CameraMtkUtil.MTK_AVAILABLE_SMVR_MODE_GROUP_LENGTH <= modes.length;
                    i += CameraMtkUtil.MTK_AVAILABLE_SMVR_MODE_GROUP_LENGTH) {
                if (modes[i + CameraMtkUtil.MTK_AVAILABLE_SMVR_MODE_WIDTH_INDEX] == width
                        && modes[i + CameraMtkUtil.MTK_AVAILABLE_SMVR_MODE_HEIGHT_INDEX] == height
                        && modes[i + CameraMtkUtil.MTK_AVAILABLE_SMVR_MODE_FPS_INDEX] == fps) {
                    // A table batch of zero or less is raised to 1, so callers always get a usable
                    // batch.
                    return Math.max(1, modes[i + CameraMtkUtil.MTK_AVAILABLE_SMVR_MODE_BATCH_SIZE_INDEX]);
                }
            }
        }
        // Integer division over the 30 fps preview rate. For example, 240 fps gives 8, 960 gives
        // 32, and anything below 30 gives 0, which is raised to 1.
        return Math.max(1, fps / HIGH_SPEED_PREVIEW_FPS);
    }
}
