package com.huawei.camera2.utils;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.location.Location;
import android.media.ExifInterface;
import android.media.Image;
import android.util.Range;
import android.util.Size;
import android.view.OrientationEventListener;

import com.huawei.camera.R;
import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.plugin.constant.CameraType;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.modebase.CaptureMode;
import com.huawei.camera2.storageservice.CaptureModeType;
import com.huawei.camera2.storageservice.CaptureResultMode;
import com.huawei.camera2ex.CameraCharacteristicsEx;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Camera helpers: the characteristics of the back and front cameras, what a camera supports (read from its
 * characteristics, or from the product's configuration where no characteristic tells), rotations, zoom rectangles
 * and image data.
 */
public final class CameraUtil {
    private static final String TAG = "CameraUtil";

    /**
     * Prefix of every product property that isProductFeatureOn reads.
     */
    private static final String PRODUCT_FEATURE_PREFIX = "hw_mc.hwcamera.";

    private static final int FPS_90 = 90;

    private static final int FPS_60 = 60;

    private static final int WIDTH_4K = 3840;

    private static final int HEIGHT_4K = 2160;

    private static final float CENTIMETRES_PER_METRE = 100f;

    /**
     * Normal video frame rate. It is the floor of the highest fps and the divisor of the slow-down
     * rate.
     */
    private static final int NORMAL_VIDEO_FPS = 30;

    private static final int DEGREES_360 = 360;

    private static final float RATIO_3_TO_2 = 3f / 2f;

    private static final float RATIO_16_TO_9 = 16f / 9f;

    /**
     * The largest difference allowed when matching a sensor ratio to 3:2 or 16:9.
     */
    private static final float RATIO_TOLERANCE = 0.1f;

    /**
     * Diagonal of a 36x24 mm full frame: sqrt(36² + 24²) ≈ 43.27.
     */
    private static final float FULL_FRAME_DIAGONAL_MM = 43.27f;

    /**
     * The value that each of the first CONTRAST_MESSAGE_LENGTH bytes must equal.
     */
    private static final byte CONTRAST_MESSAGE_MARK = 37;

    private static final int CONTRAST_MESSAGE_LENGTH = 4;

    /**
     * Values per configuration entry: width, height and fps. The 4K video list uses the same step.
     */
    private static final int SLOW_MOTION_CONFIG_STEP = 3;

    /**
     * Mode names are full class names compared with equals.
     */
    private static final String PHOTO_MODE = "com.huawei.camera2.mode.photo.PhotoMode";

    private static final String PRO_PHOTO_MODE = "com.huawei.camera2.mode.prophoto.ProPhotoMode";

    private static final String BEAUTY_MODE = "com.huawei.camera2.mode.beauty.BeautyMode";

    private static final String SMART_BEAUTY_MODE = "com.huawei.camera2.mode.beauty.SmartBeautyMode";

    /**
     * Matched by exact class name, so renaming one of these mode classes drops it from the list.
     */
    private static final List<String> DUAL_DEVICE_MODES = Arrays.asList(
            "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode",
            "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoFrontBackMode",
            "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicMode",
            "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicSwapMode");

    /**
     * Matched by exact class name, like the dual device list.
     */
    private static final List<String> MONO_PHYSICAL_CAMERA_MODES = Arrays.asList(
            "com.huawei.camera2.mode.whiteblack.WhiteBlackMode",
            "com.huawei.camera2.mode.whiteblack.WhiteBlackVideoMode",
            "com.huawei.camera2.mode.aperturewhiteblack.ApertureWhiteBlackMode",
            "com.huawei.camera2.mode.beautywhiteblack.BeatuyWhiteBlackMode");

    /**
     * volatile so a value written on one thread is seen on others. Only plain writes happen, with
     * no read-modify-write, so no lock is needed.
     */
    private static volatile int burstExceedZoom = 0;

    /**
     * Wall-clock milliseconds; 0 means no stream start is recorded.
     */
    private static volatile long startStreamTime = 0L;

    private CameraUtil() {
    }

    /**
     * Null characteristics always count as unsupported, so every capability check built on this is
     * false when there is no camera.
     */
    private static boolean isSupported(SilentCameraCharacteristics characteristics, CameraCharacteristics.Key<?> key) {
        return characteristics != null && characteristics.isCapabilitySupported(key);
    }

    /**
     * The property name is the prefix followed by the feature, for example PRODUCT_FEATURE_PREFIX
     * + "hdr_pro". A missing property reads as false.
     */
    private static boolean isProductFeatureOn(String feature) {
        return PropertiesUtil.getBoolean(PRODUCT_FEATURE_PREFIX + feature, false);
    }

    /**
     * Null and zero length both count as empty. The overload is picked by the array type of the
     * key being read.
     */
    private static boolean isEmpty(int[] values) {
        return values == null || values.length == 0;
    }

    private static boolean isEmpty(byte[] values) {
        return values == null || values.length == 0;
    }

    /**
     * intValue truncates, so a fraction such as 0.9 counts as not positive. Null counts as not
     * positive too.
     */
    private static boolean positive(Number value) {
        return value != null && value.intValue() > 0;
    }

    /**
     * A null array means the value is absent.
     */
    private static boolean containsValue(int[] values, int value) {
        if (values == null) {
            return false;
        }
        for (int each : values) {
            if (each == value) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the characteristics of the default back camera.
     *
     * @return the characteristics, or null when there is no back camera
     */
    public static SilentCameraCharacteristics getBackCameraCharacteristics() {
        return GlobalCameraManager.get().getBackCameraCharacteristics();
    }

    /**
     * Returns the characteristics of the default front camera.
     *
     * @return the characteristics, or null when there is no front camera
     */
    public static SilentCameraCharacteristics getFrontCameraCharacteristics() {
        return GlobalCameraManager.get().getFrontCameraCharacteristics();
    }

    /**
     * Whether the camera faces the front.
     *
     * @param characteristics the camera's characteristics
     * @return true for a front camera
     */
    public static boolean isFrontCamera(SilentCameraCharacteristics characteristics) {
        // Null characteristics count as not front, so callers then treat the camera as a back
        // camera.
        if (characteristics == null) {
            return false;
        }
        Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
        // A missing LENS_FACING, or any facing other than front, including external, counts as not
        // front.
        return facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT;
    }

    /**
     * Whether the camera of this id faces the front.
     *
     * @param cameraId the camera's id
     * @return true for a front camera
     */
    public static boolean isFrontCamera(String cameraId) {
        // A null id, or an id the manager has no characteristics for, counts as not front.
        return cameraId != null && isFrontCamera(GlobalCameraManager.get().getCameraCharacteristics(cameraId));
    }

    /**
     * Returns the app's id of the camera: the front or the back camera id.
     *
     * @param characteristics the camera's characteristics
     * @return the front camera id for a front camera, else the back camera id
     */
    public static int getCameraId(SilentCameraCharacteristics characteristics) {
        // Anything that is not front, including null characteristics, maps to the back camera id.
        return isFrontCamera(characteristics) ? GlobalCameraManager.get().getFrontCameraId()
                : GlobalCameraManager.get().getBackCameraId();
    }

    /**
     * Same as {@link #getCameraId(SilentCameraCharacteristics)}.
     *
     * @param characteristics the camera's characteristics
     * @return the front camera id for a front camera, else the back camera id
     */
    public static int getCameraID(SilentCameraCharacteristics characteristics) {
        // Same result as getCameraId.
        return getCameraId(characteristics);
    }

    /**
     * Returns the camera's type.
     *
     * @param characteristics the camera's characteristics
     * @return {@link CameraType#CAMERA_FRONT} or {@link CameraType#CAMERA_BACK}
     */
    public static int getCurrentCameraType(SilentCameraCharacteristics characteristics) {
        // Anything that is not front, including null characteristics, counts as back.
        return isFrontCamera(characteristics) ? CameraType.CAMERA_FRONT : CameraType.CAMERA_BACK;
    }

    /**
     * Returns the sensor orientation of the camera of a type.
     *
     * @param cameraType {@link CameraType#CAMERA_FRONT} or {@link CameraType#CAMERA_BACK}
     * @return the sensor orientation in degrees
     */
    public static int getCameraOrientation(int cameraType) {
        // Any type other than CAMERA_FRONT reads the back camera.
        SilentCameraCharacteristics characteristics = cameraType == CameraType.CAMERA_FRONT
                ? getFrontCameraCharacteristics() : getBackCameraCharacteristics();
        return getSensorOrientation(characteristics);
    }

    private static int getSensorOrientation(SilentCameraCharacteristics characteristics) {
        // A missing orientation counts as 0 degrees, so the rotations then depend on the device
        // orientation alone.
        Integer orientation = characteristics == null ? null : characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        return orientation == null ? 0 : orientation;
    }

    /**
     * Returns a short text of a throwable for the log: its class and message.
     *
     * @param throwable the throwable
     * @return the text
     */
    public static String getExceptionMessage(Throwable throwable) {
        if (throwable == null) {
            // Returns empty rather than null so the result can go straight into log text.
            return "";
        }
        // getMessage may be null, and the concatenation then writes "null".
        return throwable.getClass().getSimpleName() + ": " + throwable.getMessage();
    }

    /**
     * Returns the rotation of a JPEG taken at a device orientation.
     *
     * @param orientation the device orientation in degrees, or ORIENTATION_UNKNOWN
     * @param characteristics the camera's characteristics
     * @return the rotation in degrees
     */
    public static int getJpegRotation(int orientation, SilentCameraCharacteristics characteristics) {
        // ORIENTATION_UNKNOWN (-1) means no rotation and never reaches the arithmetic below.
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return 0;
        }
        int sensorOrientation = getSensorOrientation(characteristics);
        if (isFrontCamera(characteristics)) {
            // The front sensor is mirrored, so the device orientation is subtracted. Example:
            // sensor 270, device 90 gives (270 - 90 + 360) % 360 = 180. Adding 360 keeps the
            // result non-negative for orientations 0 to 359, because Java's % keeps the sign of
            // its left operand.
            return (sensorOrientation - orientation + DEGREES_360) % DEGREES_360;
        }
        // Example: a back sensor at 90 with the device at 270 gives (90 + 270) % 360 = 0.
        return (sensorOrientation + orientation) % DEGREES_360;
    }

    /**
     * Returns the display orientation of the preview for a display rotation.
     *
     * @param characteristics the camera's characteristics
     * @param degrees the display rotation in degrees
     * @return the display orientation in degrees
     */
    public static int getDisplayOrientation(SilentCameraCharacteristics characteristics, int degrees) {
        int sensorOrientation = getSensorOrientation(characteristics);
        // Example: front sensor 270 at display 90 gives result (270 + 90) % 360 = 0, then (360 -
        // 0) % 360 = 0. The final % turns 360 into 0.
        if (isFrontCamera(characteristics)) {
            // compensate the mirror of the front camera
            int result = (sensorOrientation + degrees) % DEGREES_360;
            return (DEGREES_360 - result) % DEGREES_360;
        }
        // Example: back sensor 90 at display 270 gives (90 - 270 + 360) % 360 = 180. The display
        // rotation is expected to be 0 to 359.
        return (sensorOrientation - degrees + DEGREES_360) % DEGREES_360;
    }

    /**
     * Returns the EXIF orientation of a picture taken at a device orientation.
     *
     * @param orientation the device orientation in degrees
     * @param characteristics the camera's characteristics
     * @return an ExifInterface.ORIENTATION_ value
     */
    public static int getExifInterfaceRotation(int orientation, SilentCameraCharacteristics characteristics) {
        // Only exact rotations of 90, 180 and 270 map to a rotation tag. Zero and any other value
        // become ORIENTATION_NORMAL.
        switch (getJpegRotation(orientation, characteristics)) {
            case 90:
                return ExifInterface.ORIENTATION_ROTATE_90;
            case 180:
                return ExifInterface.ORIENTATION_ROTATE_180;
            case 270:
                return ExifInterface.ORIENTATION_ROTATE_270;
            default:
                return ExifInterface.ORIENTATION_NORMAL;
        }
    }

    /**
     * Returns the crop region, centred in a rectangle, of a zoom ratio. The half sizes are rounded down, or up when
     * rounding down would zoom past the maximum.
     *
     * @param rect the full rectangle (the sensor's active array)
     * @param zoom the zoom ratio
     * @param maxZoom the maximum zoom ratio
     * @param minZoom the minimum zoom ratio
     * @return the crop region, or null when the rectangle is null
     */
    public static Rect getCenterZoomRect(Rect rect, float zoom, float maxZoom, float minZoom) {
        // A null rectangle gives null. A zoom of zero or below would divide by zero or flip the
        // rectangle, so the full rectangle comes back as a new copy the caller may change.
        if (rect == null || zoom <= 0f) {
            return rect == null ? null : new Rect(rect);
        }
        int centerX = rect.centerX();
        int centerY = rect.centerY();
        // Example: a 4000x3000 active array at zoom 2 gives half sizes 1000 and 750, so the crop
        // is 2000x1500 around the centre. Rounding down keeps the crop inside the array.
        int halfWidth = (int) Math.floor(rect.width() / zoom / 2f);
        int halfHeight = (int) Math.floor(rect.height() / zoom / 2f);
        // Rounding down makes the crop smaller, which zooms a little further than asked. At width
        // 4000 with zoom and maxZoom both 7.5, floor gives 266 and 2000 / 266 = 7.52 > 7.5, so
        // ceil gives 267 (7.49). The halfWidth > 0 test avoids dividing by zero when a huge zoom
        // rounds the half width to 0.
        if (halfWidth > 0 && (rect.width() / 2f) / halfWidth > maxZoom) {
            halfWidth = (int) Math.ceil(rect.width() / zoom / 2f);
            halfHeight = (int) Math.ceil(rect.height() / zoom / 2f);
        }
        // Each side is twice its half size, so the crop always has even width and height and
        // shares the centre of the full rectangle.
        return new Rect(centerX - halfWidth, centerY - halfHeight, centerX + halfWidth, centerY + halfHeight);
    }

    /**
     * Returns the path of a picture in a folder.
     *
     * @param directory the folder
     * @param title the picture's title
     * @return the path of the JPEG file
     */
    public static String getPicturePath(String directory, String title) {
        return directory + "/" + title + ".jpg";
    }

    /**
     * Returns the type of a captured picture from the capture's result mode.
     *
     * @param jpegData the JPEG, may be null
     * @param resultMode the capture's result mode
     * @param hdrType the HDR type, non-zero for a JPEG made HDR
     * @param path the picture's path
     * @return the type
     */
    public static CaptureModeType getCaptureModeType(byte[] jpegData, CaptureResultMode resultMode, int hdrType,
            String path) {
        // A null mode means a normal picture. Switching on a null enum would throw
        // NullPointerException.
        if (resultMode == null) {
            return CaptureModeType.TYPE_NORMAL;
        }
        switch (resultMode) {
            case REFOCUS_MODE:
                return CaptureModeType.TYPE_REFOCUS;
            case HDR_MODE:
                // A non-zero hdrType marks HDR done on the JPEG; zero marks the normal HDR path.
                return hdrType != 0 ? CaptureModeType.TYPE_JPEG_HDR : CaptureModeType.TYPE_NORMAL_HDR;
            case APERTURE_MODE:
                return CaptureModeType.TYPE_APERTURE;
            default:
                // jpegData and path only feed this log line and never change the type.
                Log.debug(TAG, "normal capture of " + path + (jpegData == null ? " without data" : ""));
                return CaptureModeType.TYPE_NORMAL;
        }
    }

    /**
     * Returns the JPEG sizes the camera supports.
     *
     * @param characteristics the camera's characteristics
     * @return the sizes, empty when unknown
     */
    public static List<Size> getCaptureSupportsList(SilentCameraCharacteristics characteristics) {
        StreamConfigurationMap map = characteristics == null ? null
                : characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        Size[] sizes = map == null ? null : map.getOutputSizes(ImageFormat.JPEG);
        // A new list on every call, so callers may change it.
        return sizes == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(sizes));
    }

    /**
     * Returns the vendor's dynamic frame rates of video.
     *
     * @param characteristics the camera's characteristics
     * @return the frame rates, or null when not reported
     */
    public static int[] getDynamicFpsSupports(SilentCameraCharacteristics characteristics) {
        // The array is returned just as the characteristics hold it.
        return characteristics == null ? null
                : characteristics.get(CameraCharacteristicsEx.ANDROID_HW_VIDEO_DYNAMIC_FPS_SUPPORTED);
    }

    /**
     * Returns the 35 mm equivalent focal length of the camera.
     *
     * @param characteristics the camera's characteristics
     * @return the focal length in mm, or -1 when unknown
     */
    public static int getEquivalentFocus(SilentCameraCharacteristics characteristics) {
        if (characteristics == null) {
            return -1;
        }
        float[] focalLengths = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
        android.util.SizeF sensorSize = characteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
        // Only the first listed focal length is used. A camera that lists several is described by
        // its first.
        if (focalLengths == null || focalLengths.length == 0 || sensorSize == null) {
            return -1;
        }
        // The 35 mm equivalent is the focal length × 43.27 / the sensor diagonal. Example: a 5.6
        // mm lens on a 6.4x4.8 mm sensor (diagonal 8.0) gives 30.29, which rounds to 30.
        double diagonal = Math.hypot(sensorSize.getWidth(), sensorSize.getHeight());
        // A sensor of zero size would divide by zero, so it counts as unknown.
        if (diagonal <= 0) {
            return -1;
        }
        return (int) Math.round(focalLengths[0] * FULL_FRAME_DIAGONAL_MM / diagonal);
    }

    /**
     * Returns the largest capture resolution of the front camera.
     *
     * @return width and height, or null when not reported
     */
    public static int[] getFrontCaptureMaxResolution() {
        SilentCameraCharacteristics characteristics = getFrontCameraCharacteristics();
        return characteristics == null ? null : characteristics.get(CameraCharacteristicsEx.HW_FRONT_CAPTURE_MAX_RESOLUTION);
    }

    /**
     * Returns the text shown when the front mirror is disabled.
     *
     * @return the string resource id
     */
    public static int getFrontMirrorDisabledStringId() {
        return R.string.menu_item_mirror_disabled;
    }

    /**
     * Returns the text shown when smile capture is disabled.
     *
     * @return the string resource id
     */
    public static int getSmileCaptureDisabledStringId() {
        return R.string.smile_capture_remark;
    }

    /**
     * Returns the exposure compensations of HDR of camera 0, or {-2, 0, 2, 0} when it does not report them.
     *
     * @return the exposure compensations
     */
    public static float[] getHDRExposureParam() {
        SilentCameraCharacteristics characteristics = getBackCameraCharacteristics();
        int[] params = characteristics == null ? null
                : characteristics.get(CameraCharacteristicsEx.HUAWEI_HDR_EXPOSURE_PARAM_LIST);
        if (params == null) {
            // Four fallback values used when the back camera reports none. A reported list of any
            // length is copied element by element as floats.
            return new float[] {-2f, 0f, 2f, 0f};
        }
        float[] result = new float[params.length];
        for (int i = 0; i < params.length; i++) {
            result[i] = params[i];
        }
        return result;
    }

    /**
     * Returns the modes with smile capture on a camera.
     *
     * @param cameraType {@link CameraType#CAMERA_FRONT} or {@link CameraType#CAMERA_BACK}
     * @return the mode names, empty when the camera cannot detect smiles
     */
    public static String[] getModesSupportSmileCapture(int cameraType) {
        SilentCameraCharacteristics characteristics = cameraType == CameraType.CAMERA_FRONT
                ? getFrontCameraCharacteristics() : getBackCameraCharacteristics();
        if (!isSupported(characteristics, CameraCharacteristicsEx.HUAWEI_SMILE_DETECTION_SUPPORTED)) {
            return new String[0];
        }
        // The front camera gets photo and both beauty modes; the back camera gets photo only. The
        // characteristic only decides whether there is any mode; the list itself is fixed here.
        return cameraType == CameraType.CAMERA_FRONT ? new String[] {PHOTO_MODE, BEAUTY_MODE, SMART_BEAUTY_MODE}
                : new String[] {PHOTO_MODE};
    }

    /**
     * Whether a mode has smile capture.
     *
     * @param modeName the mode's name
     * @return true when the mode has it on a camera
     */
    public static boolean isSmileCaptureSupportedInMode(String modeName) {
        // Reads both cameras' characteristics on every call. The answer is true when either camera
        // lists the mode.
        return Arrays.asList(getModesSupportSmileCapture(CameraType.CAMERA_BACK)).contains(modeName)
                || Arrays.asList(getModesSupportSmileCapture(CameraType.CAMERA_FRONT)).contains(modeName);
    }

    /**
     * Whether a mode captures on press down of the shutter.
     *
     * @param modeName the mode's name
     * @return true for the photo modes
     */
    public static boolean isModeSupportClickDownCapture(String modeName) {
        return PHOTO_MODE.equals(modeName) || PRO_PHOTO_MODE.equals(modeName);
    }

    /**
     * Whether a mode can save RAW pictures.
     *
     * @param modeName the mode's name
     * @return true for the professional photo mode
     */
    public static boolean isModeSupportRawFormat(String modeName) {
        return PRO_PHOTO_MODE.equals(modeName);
    }

    /**
     * Whether a mode's outputs go to a physical (mono) camera, so their physical camera id must be set.
     *
     * @param modeName the mode's name
     * @return true for the black and white modes on a device with a mono camera
     */
    public static boolean isNeedAddPhysicalCameraId(String modeName) {
        // Both conditions must hold: the mode is in the black and white list and the device
        // reports a mono camera id.
        return MONO_PHYSICAL_CAMERA_MODES.contains(modeName) && GlobalCameraManager.get().getMonoId() != null;
    }

    /**
     * Whether a mode opens two camera devices.
     *
     * @param modeName the mode's name
     * @param isMainEntry whether the camera was started from its main entry
     * @return true for the dual video modes of the main entry
     */
    public static boolean isDualDeviceMode(String modeName, boolean isMainEntry) {
        // Outside the main entry these same modes count as single-device modes.
        return isMainEntry && DUAL_DEVICE_MODES.contains(modeName);
    }

    /**
     * Whether a capture mode is available on a camera.
     *
     * @param captureMode the capture mode
     * @param cameraId the camera's id
     * @return true when the camera exists and the mode has a configuration
     */
    public static boolean isCameraCaptureModeSupported(CaptureMode captureMode, String cameraId) {
        if (captureMode == null || cameraId == null) {
            return false;
        }
        // Checks only that the camera exists and that the mode has a configuration. The
        // configuration is not compared with the camera.
        return GlobalCameraManager.get().getCameraCharacteristics(cameraId) != null
                && captureMode.getConfiguration() != null;
    }

    /**
     * Returns the highest frame rate the camera reports, of normal and of high speed video.
     *
     * @param characteristics the camera's characteristics
     * @return the highest frame rate
     */
    public static int getPlatformHighestFps(SilentCameraCharacteristics characteristics) {
        // Starts at 30, so the result never drops below normal video even when every reported
        // range is lower.
        int highest = NORMAL_VIDEO_FPS;
        if (characteristics == null) {
            return highest;
        }
        Range<Integer>[] ranges = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
        if (ranges != null) {
            for (Range<Integer> range : ranges) {
                // Only the upper bound of each range counts.
                highest = Math.max(highest, range.getUpper());
            }
        }
        StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        if (map != null) {
            for (Range<Integer> range : map.getHighSpeedVideoFpsRanges()) {
                highest = Math.max(highest, range.getUpper());
            }
        }
        return highest;
    }

    private static int[] getSlowMotionConfigs(SilentCameraCharacteristics characteristics) {
        return characteristics == null ? null
                : characteristics.get(CameraCharacteristicsEx.HUAWEI_SUPER_SLOW_MOTION_AVAILABLE_CONFIGS);
    }

    /**
     * Whether the camera records slow motion of a size at a frame rate: in its slow motion configurations
     * (width, height, fps) or in its high speed video configurations.
     *
     * @param characteristics the camera's characteristics
     * @param width the video width
     * @param height the video height
     * @param fps the frame rate
     * @return true when supported
     */
    public static boolean isSlowMotionSupportResolution(SilentCameraCharacteristics characteristics, int width,
            int height, int fps) {
        int[] configs = getSlowMotionConfigs(characteristics);
        if (configs != null) {
            // The configurations are flat triples of width, height and fps. The test i + 2 <
            // length skips an incomplete trailing triple. Example: {1280, 720, 960, 1920, 1080,
            // 240} holds two entries.
            for (int i = 0; i + SLOW_MOTION_CONFIG_STEP - 1 < configs.length; i += SLOW_MOTION_CONFIG_STEP) {
                if (configs[i] == width && configs[i + 1] == height && configs[i + 2] == fps) {
                    return true;
                }
            }
        }
        StreamConfigurationMap map = characteristics == null ? null
                : characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        if (map == null) {
            return false;
        }
        Size size = new Size(width, height);
        // getHighSpeedVideoFpsRangesFor throws IllegalArgumentException for a size that is not a
        // high speed size, so membership must be checked first.
        if (!Arrays.asList(map.getHighSpeedVideoSizes()).contains(size)) {
            return false;
        }
        for (Range<Integer> range : map.getHighSpeedVideoFpsRangesFor(size)) {
            // Only the upper bound of the range must equal fps. A range of [30, 240] matches 240
            // but not 120.
            if (range.getUpper() == fps) {
                return true;
            }
        }
        return false;
    }

    private static int getHighestSlowMotionFps(SilentCameraCharacteristics characteristics) {
        int highest = 0;
        int[] configs = getSlowMotionConfigs(characteristics);
        if (configs != null) {
            // Starts at index 2, the fps slot of the first triple, and steps over whole triples,
            // so only fps values are read.
            for (int i = SLOW_MOTION_CONFIG_STEP - 1; i < configs.length; i += SLOW_MOTION_CONFIG_STEP) {
                highest = Math.max(highest, configs[i]);
            }
        }
        StreamConfigurationMap map = characteristics == null ? null
                : characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        if (map != null) {
            for (Range<Integer> range : map.getHighSpeedVideoFpsRanges()) {
                highest = Math.max(highest, range.getUpper());
            }
        }
        // Returns 0 when the camera reports neither list. The public callers raise this to at
        // least 30.
        return highest;
    }

    /**
     * Returns the highest slow motion frame rate of the back camera's algorithm.
     *
     * @return the frame rate
     */
    public static int getAlgoHighestFps() {
        // Never below 30, even when the back camera reports no slow motion.
        return Math.max(NORMAL_VIDEO_FPS, getHighestSlowMotionFps(getBackCameraCharacteristics()));
    }

    /**
     * Returns how many times slower than normal video the highest slow motion plays.
     *
     * @return the slow down rate
     */
    public static int getAlgoHighestRate() {
        // Integer division: 960 fps gives 32, 240 gives 8, and 100 gives 3. The result is never
        // below 1 because the fps is at least 30.
        return getAlgoHighestFps() / NORMAL_VIDEO_FPS;
    }

    /**
     * Returns the default slow motion frame rate of the back camera: its highest.
     *
     * @return the frame rate as text
     */
    public static String getDefaultBackSlowMotionFps() {
        return String.valueOf(Math.max(NORMAL_VIDEO_FPS, getHighestSlowMotionFps(getBackCameraCharacteristics())));
    }

    /**
     * Returns the default slow motion frame rate of the front camera: its highest.
     *
     * @return the frame rate as text
     */
    public static String getDefaultFrontSlowMotionFps() {
        // With no front slow motion data the text is "30".
        return String.valueOf(Math.max(NORMAL_VIDEO_FPS, getHighestSlowMotionFps(getFrontCameraCharacteristics())));
    }

    /**
     * Returns the default slow motion size of the front camera: its largest high speed video size.
     *
     * @return the size as "widthxheight", or "" when it has none
     */
    public static String getDefaultFrontSlowMotionSize() {
        SilentCameraCharacteristics characteristics = getFrontCameraCharacteristics();
        StreamConfigurationMap map = characteristics == null ? null
                : characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        Size largest = null;
        if (map != null) {
            for (Size size : map.getHighSpeedVideoSizes()) {
                // Areas are multiplied as long so large sizes cannot overflow int. When two sizes
                // have equal area, the first one listed wins.
                if (largest == null || (long) size.getWidth() * size.getHeight()
                        > (long) largest.getWidth() * largest.getHeight()) {
                    largest = size;
                }
            }
        }
        // Returns "" rather than null so callers can use the result as text. A 1280x720 size gives
        // "1280x720".
        return largest == null ? "" : largest.getWidth() + "x" + largest.getHeight();
    }

    /**
     * Whether the front camera records slow motion.
     *
     * @return true when it has high speed video or super slow motion
     */
    public static boolean isFrontSlowMotionSupport() {
        SilentCameraCharacteristics characteristics = getFrontCameraCharacteristics();
        // Either constrained high speed video or super slow motion is enough.
        return isHighSpeedVideoSupported(characteristics) || isSuperSlowMotionSupported(characteristics);
    }

    /**
     * Whether the front camera records super slow motion with beauty.
     *
     * @param env the function's environment
     * @return true when supported
     */
    public static boolean isFrontSuperSlowSupported(FunctionEnvironmentInterface env) {
        return isSupported(getFrontCameraCharacteristics(), CameraCharacteristicsEx.HUAWEI_FRONT_BEAUTY_SUPER_SLOW_SUPPORTED);
    }

    /**
     * Returns the physical camera that gave the preview frame: the active physical camera of the logical camera.
     *
     * @param result the capture result
     * @return the physical camera id, or null when not reported
     */
    public static Byte getPreviewCameraPhysicalId(CaptureResult result) {
        String physicalId = result == null ? null : result.get(CaptureResult.LOGICAL_MULTI_CAMERA_ACTIVE_PHYSICAL_ID);
        if (physicalId == null) {
            return null;
        }
        try {
            // Byte.valueOf accepts only decimal values from -128 to 127. An id such as "200", or
            // one that is not a number, throws NumberFormatException, which is logged and turned
            // into null.
            return Byte.valueOf(physicalId);
        } catch (NumberFormatException e) {
            Log.warn(TAG, "physical camera id is not a number: " + physicalId);
            return null;
        }
    }

    /**
     * Returns the width to height ratio of the back camera's sensor.
     *
     * @return the ratio, 4:3 when unknown
     */
    public static float getWideSensorRatio() {
        SilentCameraCharacteristics characteristics = getBackCameraCharacteristics();
        Rect activeArray = characteristics == null ? null
                : characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        // A zero height would divide by zero. A missing or empty active array falls back to 4:3.
        if (activeArray == null || activeArray.height() == 0) {
            return 4f / 3f;
        }
        // Example: 5472x3648 gives 1.5, and 4000x3000 gives 1.333.
        return (float) activeArray.width() / activeArray.height();
    }

    /**
     * Whether the back camera's sensor is 3:2.
     *
     * @return true for a 3:2 sensor
     */
    public static boolean isWide3to2Supported() {
        // A tolerance of 0.1 accepts ratios strictly between 1.4 and 1.6. A 4:3 sensor (1.333)
        // counts as neither 3:2 nor 16:9.
        return Math.abs(getWideSensorRatio() - RATIO_3_TO_2) < RATIO_TOLERANCE;
    }

    /**
     * Whether the back camera's sensor is 16:9.
     *
     * @return true for a 16:9 sensor
     */
    public static boolean isWideSixteenToNineSupported() {
        // Accepts ratios strictly between about 1.678 and 1.878, around 16/9 (1.778).
        return Math.abs(getWideSensorRatio() - RATIO_16_TO_9) < RATIO_TOLERANCE;
    }

    /**
     * Returns the ratio of the 3:2 preview: the sensor's own ratio when it is 3:2, else 3:2.
     *
     * @return the ratio of the long side to the short side
     */
    public static float getReal3to2PreviewRatio() {
        // Keeps the sensor's measured ratio, such as 1.52, rather than exactly 1.5, so the preview
        // matches the sensor.
        return isWide3to2Supported() ? getWideSensorRatio() : RATIO_3_TO_2;
    }

    private static float getMacroSketchRatio(SilentCameraCharacteristics characteristics) {
        Float zoomRatio = characteristics == null ? null
                : characteristics.get(CameraCharacteristicsEx.HUAWEI_HDC_ZOOM_RATIO);
        // The ratio is the reciprocal of the zoom ratio, so a zoom ratio of 2 covers 0.5 of the
        // preview. A missing, zero or negative ratio gives 1 and avoids division by zero.
        return zoomRatio == null || zoomRatio <= 0f ? 1f : 1f / zoomRatio;
    }

    /**
     * Returns the part of the preview that the tele macro sketch covers.
     *
     * @param characteristics the camera's characteristics
     * @return the ratio, 1 for the whole preview
     */
    public static float getTeleMacroSketchRectRatio(SilentCameraCharacteristics characteristics) {
        // Reads the same key as the wide ratio, so both ratios always agree.
        return getMacroSketchRatio(characteristics);
    }

    /**
     * Returns the part of the preview that the wide macro sketch covers.
     *
     * @param characteristics the camera's characteristics
     * @return the ratio, 1 for the whole preview
     */
    public static float getWideMacroSketchRectRatio(SilentCameraCharacteristics characteristics) {
        return getMacroSketchRatio(characteristics);
    }

    /**
     * Whether the back camera has the platform's zoom ratio control.
     *
     * @return true when it reports a zoom ratio range
     */
    public static boolean isControlZoomRatioSupported() {
        SilentCameraCharacteristics characteristics = getBackCameraCharacteristics();
        // Only the presence of the key counts, not the values of the range.
        return characteristics != null && characteristics.get(CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE) != null;
    }

    /**
     * Whether the back camera has a capability.
     *
     * @param key the capability's key
     * @return true when supported
     */
    public static boolean isCapabilitySupported(CameraCharacteristics.Key<Byte> key) {
        return isSupported(getBackCameraCharacteristics(), key);
    }

    /**
     * Whether the camera service's camera reports its first valid frame.
     *
     * @param cameraService the camera service
     * @return true when supported
     */
    public static boolean isFirstValidFrameAvailableSupported(CameraService cameraService) {
        // A null service counts as unsupported.
        return cameraService != null && isSupported(cameraService.getCameraCharacteristics(),
                CameraCharacteristicsEx.HUAWEI_FIRST_VALID_FRAME_SUPPORTED);
    }

    /**
     * Whether the front and the back camera record together.
     *
     * @return true when both have dual video
     */
    public static boolean isFrontBackVideoSupported() {
        // Needs both cameras, whereas isDualVideoSupported below needs only one of them.
        return isSupported(getBackCameraCharacteristics(), CameraCharacteristicsEx.HUAWEI_DUAL_VIDEO_SUPPORT)
                && isSupported(getFrontCameraCharacteristics(), CameraCharacteristicsEx.HUAWEI_DUAL_VIDEO_SUPPORT);
    }

    /**
     * Whether a camera has dual video.
     *
     * @return true when the back or the front camera has it
     */
    public static boolean isDualVideoSupported() {
        return isSupported(getBackCameraCharacteristics(), CameraCharacteristicsEx.HUAWEI_DUAL_VIDEO_SUPPORT)
                || isSupported(getFrontCameraCharacteristics(), CameraCharacteristicsEx.HUAWEI_DUAL_VIDEO_SUPPORT);
    }

    /**
     * Whether the back camera has both the ultra resolution and the AI ultra photo.
     *
     * @return true when it has both
     */
    public static boolean isSupportBothUltraResAndAiUltraPhoto() {
        // Both conditions are read from the back camera.
        return isBackCameraSupportUltraResolution() && isSupportAiUltraPhoto();
    }

    /**
     * Whether the enhanced or the GarbeRix live photo is supported.
     *
     * @return true when one is
     */
    public static boolean isLivePhotoEnhanceOrGarbeRixSupport() {
        // One side comes from a camera characteristic and the other from a product property.
        return isLivePhotoEnhanceSupport() || isLivePhotoGarbeRixSupported();
    }

    /**
     * Whether the back camera's video has the special full screen UI.
     *
     * @param context a context
     * @return true when the camera asks for it
     */
    public static boolean isFullScreenSpecialUiSupported(Context context) {
        SilentCameraCharacteristics characteristics = getBackCameraCharacteristics();
        Integer value = characteristics == null ? null
                : characteristics.get(CameraCharacteristicsEx.HUAWEI_VIDEO_FULL_SCREEN_SPECIAL_UI);
        // context is only checked for null. Only the value 1 turns the special UI on.
        return context != null && value != null && value == 1;
    }

    /**
     * Whether the environment's camera can mirror video too (capture mirror support 2; 1 mirrors photos only).
     *
     * @param env the function's environment
     * @return true when the camera can mirror video
     */
    public static boolean isVideoSupportMirror(FunctionEnvironmentInterface env) {
        // Comparing from the constant's side is null-safe when the key is absent. A value of 1, or
        // any value other than 2, means no video mirroring.
        return env != null && env.getCharacteristics() != null && Byte.valueOf((byte) 2)
                .equals(env.getCharacteristics().get(CameraCharacteristicsEx.HUAWEI_CAPTURE_MIRROR_SUPPORTED));
    }

    /**
     * Whether the video of the environment's front camera is always mirrored (it cannot be turned off).
     *
     * @param env the function's environment
     * @return true for a front camera that cannot turn mirroring off
     */
    public static boolean isVideoNeedForceMirrorOn(FunctionEnvironmentInterface env) {
        // A front camera without video mirroring is always mirrored. A back camera never forces
        // mirroring.
        return env != null && isFrontCamera(env.getCharacteristics()) && !isVideoSupportMirror(env);
    }

    /**
     * Whether video switched to the front camera while recording is mirrored.
     *
     * @param env the function's environment
     * @return true when switching while recording is supported and the camera mirrors
     */
    public static boolean isRecordSwitchFaceMirror(FunctionEnvironmentInterface env) {
        // Switch support comes from the back camera; mirroring comes from the environment's
        // camera.
        return isRecordSwitchFaceSupport() && isVideoSupportMirror(env);
    }

    /**
     * Keeps the zoom that a burst may not exceed.
     *
     * @param zoom the zoom, 0 for none
     */
    public static void setBurstExceedZoom(int zoom) {
        // Overwrites the previous value; 0 clears it.
        burstExceedZoom = zoom;
        Log.debug(TAG, "burst exceed zoom " + burstExceedZoom);
    }

    /**
     * Notes the time the stream started.
     */
    public static void recordStartStreamTime() {
        // System.currentTimeMillis follows changes to the wall clock.
        startStreamTime = System.currentTimeMillis();
        Log.debug(TAG, "stream started at " + startStreamTime);
    }

    /**
     * Forgets the time the stream started.
     */
    public static void resetStartStreamTime() {
        // Back to 0, the value meaning no recorded start.
        startStreamTime = 0L;
    }

    /**
     * Whether data is a contrast message (it starts with four marks) instead of a picture.
     *
     * @param data the data
     * @return true for a contrast message
     */
    public static boolean isContrastMessage(byte[] data) {
        // An array shorter than four bytes cannot hold the marks, so it counts as a picture.
        if (data == null || data.length < CONTRAST_MESSAGE_LENGTH) {
            return false;
        }
        for (int i = 0; i < CONTRAST_MESSAGE_LENGTH; i++) {
            if (data[i] != CONTRAST_MESSAGE_MARK) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether the camera has the NorraTo scene feature.
     *
     * @param characteristics the camera's characteristics
     * @return true when the HAL has it
     */
    public static boolean isNorraToSupported(SilentCameraCharacteristics characteristics) {
        // The answer comes from the product property, not from the characteristics.
        return isHalNorraToSupported(characteristics);
    }

    private static String getImageDescription(byte[] jpegData) {
        if (jpegData == null) {
            return null;
        }
        try {
            // An IOException while reading EXIF gives null, so the picture checks below answer
            // false.
            return new ExifInterface(new ByteArrayInputStream(jpegData)).getAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION);
        } catch (IOException e) {
            Log.warn(TAG, "read exif failed: " + getExceptionMessage(e));
            return null;
        }
    }

    /**
     * Whether a JPEG is an all-focus (refocus) picture, as its EXIF image description says.
     *
     * @param jpegData the JPEG
     * @return true for a refocus picture
     */
    public static boolean isRefocusPicture(byte[] jpegData) {
        String description = getImageDescription(jpegData);
        // A case-sensitive substring test on the EXIF image description.
        return description != null && description.contains("All-focus");
    }

    /**
     * Whether a JPEG is a burst picture to post-process, as its EXIF image description says.
     *
     * @param jpegData the JPEG
     * @return true for a burst picture
     */
    public static boolean isPostBurstPicture(byte[] jpegData) {
        String description = getImageDescription(jpegData);
        return description != null && description.contains("burst");
    }

    /**
     * Reads the location from a JPEG's EXIF.
     *
     * @param jpegData the JPEG
     * @return the location, or null when it has none
     */
    public static Location getExifLocation(byte[] jpegData) {
        if (jpegData == null) {
            return null;
        }
        try {
            ExifInterface exif = new ExifInterface(new ByteArrayInputStream(jpegData));
            float[] latLong = new float[2];
            // getLatLong fills the latitude, then the longitude, and returns false when the GPS
            // tags are absent.
            if (!exif.getLatLong(latLong)) {
                return null;
            }
            // "exif" is only the provider name of the new Location.
            Location location = new Location("exif");
            location.setLatitude(latLong[0]);
            location.setLongitude(latLong[1]);
            return location;
        } catch (IOException e) {
            Log.warn(TAG, "read exif location failed: " + getExceptionMessage(e));
            return null;
        }
    }

    /**
     * Returns the bytes of an image: a JPEG as it is, a YUV_420_888 image as NV21.
     *
     * @param image the image
     * @return the bytes, or null for no image
     */
    public static byte[] getDataFromImage(Image image) {
        if (image == null) {
            return null;
        }
        Image.Plane[] planes = image.getPlanes();
        // A non-null image is expected to have at least one plane for the fallback read.
        if (image.getFormat() != ImageFormat.YUV_420_888 || planes.length < 3) {
            // Formats other than YUV_420_888, or a YUV image with fewer than three planes, return
            // the whole first plane. duplicate() reads through its own position, so the image's
            // buffer position stays unchanged.
            ByteBuffer buffer = planes[0].getBuffer().duplicate();
            byte[] data = new byte[buffer.remaining()];
            buffer.get(data);
            return data;
        }
        return readYuv(image, true);
    }

    /**
     * Returns the bytes of a YUV_420_888 image as NV12.
     *
     * @param image the image
     * @return the bytes, or null for no image
     */
    public static byte[] getNV12DataFromImage(Image image) {
        if (image == null) {
            return null;
        }
        return readYuv(image, false);
    }

    private static byte[] readYuv(Image image, boolean isNv21) {
        int width = image.getWidth();
        int height = image.getHeight();
        // In the 4:2:0 layout, one full luma plane is followed by half as many chroma bytes.
        // Example: 1920x1080 gives 2,073,600 + 1,036,800 = 3,110,400 bytes.
        byte[] data = new byte[width * height * 3 / 2];
        Image.Plane[] planes = image.getPlanes();
        int offset = 0;
        for (int row = 0; row < height; row++) {
            ByteBuffer buffer = planes[0].getBuffer();
            int pixelStride = planes[0].getPixelStride();
            // The row stride can exceed the visible width because rows may be padded. Absolute
            // reads by row and column copy only visible pixels and leave the buffer positions
            // untouched.
            int rowStart = row * planes[0].getRowStride();
            for (int col = 0; col < width; col++) {
                data[offset++] = buffer.get(rowStart + col * pixelStride);
            }
        }
        // In YUV_420_888, plane 1 holds U and plane 2 holds V. NV21 interleaves V first; NV12
        // interleaves U first.
        Image.Plane first = isNv21 ? planes[2] : planes[1];
        Image.Plane second = isNv21 ? planes[1] : planes[2];
        // Chroma is subsampled 2x2, so only half the rows and half the columns are read. Each pass
        // writes one interleaved pair.
        for (int row = 0; row < height / 2; row++) {
            for (int col = 0; col < width / 2; col++) {
                data[offset++] = first.getBuffer().get(row * first.getRowStride() + col * first.getPixelStride());
                data[offset++] = second.getBuffer().get(row * second.getRowStride() + col * second.getPixelStride());
            }
        }
        return data;
    }

    /**
     * Whether a capture request key can be set as a session parameter.
     *
     * @param characteristics the camera's characteristics
     * @param key the key
     * @return true when the camera lists it among its session keys
     */
    public static boolean isSessionKeyAvailable(SilentCameraCharacteristics characteristics,
            android.hardware.camera2.CaptureRequest.Key<?> key) {
        // Session keys come from the platform characteristics wrapped inside.
        CameraCharacteristics inner = characteristics == null ? null : characteristics.getCharacteristics();
        List<android.hardware.camera2.CaptureRequest.Key<?>> keys = inner == null ? null : inner.getAvailableSessionKeys();
        // A null key is never available.
        return keys != null && key != null && keys.contains(key);
    }

    /**
     * Returns the focus distance, in centimetres, of the closest focus of the camera.
     *
     * @param characteristics the camera's characteristics
     * @return the distance, 0 when the camera has a fixed focus or does not tell
     */
    public static int getSuperMacroTeleFocusDistance(SilentCameraCharacteristics characteristics) {
        Float diopters = characteristics == null ? null
                : characteristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
        // The minimum focus distance is in diopters (1 / metres), and 0 means fixed focus.
        // Example: 25 diopters gives 100 / 25 = 4 cm. Zero or a negative value returns 0 instead
        // of dividing.
        return diopters == null || diopters <= 0f ? 0 : Math.round(CENTIMETRES_PER_METRE / diopters);
    }

    /**
     * Returns the zoom from which the tele camera's stabilization applies.
     *
     * @param characteristics the camera's characteristics
     * @return the zoom ratio, 0 when not reported
     */
    public static float getTeleEisThreshold(SilentCameraCharacteristics characteristics) {
        Float threshold = characteristics == null ? null
                : characteristics.get(CameraCharacteristicsEx.HUAWEI_TELE_EIS_THRESHOLD);
        // A missing threshold gives 0.
        return threshold == null ? 0f : threshold;
    }

    /**
     * Returns the zoom from which the tele camera's stabilization applies in the moon scene (the same threshold).
     *
     * @param characteristics the camera's characteristics
     * @return the zoom ratio, 0 when not reported
     */
    public static float getTeleEisThresholdInMoon(SilentCameraCharacteristics characteristics) {
        // Reads the same key as outside the moon scene, so both thresholds always agree.
        return getTeleEisThreshold(characteristics);
    }

    /**
     * Returns how long the HAL delays the first frame after a change.
     *
     * @param characteristics the camera's characteristics
     * @return the delay in milliseconds, 0 when not reported
     */
    public static int getHalDynamicDelayMs(SilentCameraCharacteristics characteristics) {
        Integer delay = characteristics == null ? null : characteristics.get(CameraCharacteristicsEx.HW_FIRST_FRAME_DELAY);
        // A missing delay gives 0 ms.
        return delay == null ? 0 : delay;
    }

    /**
     * Whether the camera records 4K video at 60 fps.
     *
     * @param characteristics the camera's characteristics
     * @return true when its (width, height, fps) list has 3840x2160 at 60
     */
    public static boolean getIsHigh4K60Video(SilentCameraCharacteristics characteristics) {
        int[] configs = characteristics == null ? null
                : characteristics.get(CameraCharacteristicsEx.HUAWEI_AVAILABLE_VIDEO_RESOLUTION_FPS);
        if (configs == null) {
            return false;
        }
        // Entries are triples of width, height and fps. Only an exact 3840x2160 entry at 60
        // counts.
        for (int i = 0; i + 2 < configs.length; i += SLOW_MOTION_CONFIG_STEP) {
            if (configs[i] == WIDTH_4K && configs[i + 1] == HEIGHT_4K && configs[i + 2] == FPS_60) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads a value of a capture result, null when the result does not have the key or cannot read it.
     *
     * @param result the capture result
     * @param key the key
     * @param <T> the value's type
     * @return the value, or null
     */
    public static <T> T getCaptureResultValueSafety(CaptureResult result, CaptureResult.Key<T> key) {
        if (result == null || key == null) {
            return null;
        }
        try {
            // Only IllegalArgumentException and UnsupportedOperationException become null. Other
            // exceptions still propagate to the caller.
            return result.get(key);
        } catch (IllegalArgumentException | UnsupportedOperationException e) {
            Log.warn(TAG, "read " + key.getName() + " failed: " + getExceptionMessage(e));
            return null;
        }
    }

    /**
     * Reads an int array tag of a capture result.
     *
     * @param result the capture result
     * @param key the key
     * @param defaultValue the value when the result has none
     * @return the value
     */
    public static int[] getCaptureResultTagValue(CaptureResult result, CaptureResult.Key<int[]> key,
            int[] defaultValue) {
        int[] value = getCaptureResultValueSafety(result, key);
        // defaultValue is returned as given, including when the result is null or the key is
        // missing.
        return value == null ? defaultValue : value;
    }

    /**
     * Returns the recording profile of a camera and quality.
     *
     * @param cameraId the camera id
     * @param quality a CamcorderProfile.QUALITY_ value
     * @return the profile, or null when the camera does not have it
     */
    public static android.media.CamcorderProfile getCamcorderProfile(int cameraId, int quality) {
        try {
            // hasProfile is checked before get. Any runtime exception, for example for an unknown
            // camera id, becomes null.
            return android.media.CamcorderProfile.hasProfile(cameraId, quality)
                    ? android.media.CamcorderProfile.get(cameraId, quality) : null;
        } catch (RuntimeException e) {
            Log.warn(TAG, "no camcorder profile " + quality + ": " + getExceptionMessage(e));
            return null;
        }
    }

    /**
     * Converts NV21 bytes to NV12 (the chroma pairs swapped).
     *
     * @param nv21 the NV21 bytes
     * @param width the image width
     * @param height the image height
     * @return the NV12 bytes
     */
    public static byte[] convertNV21ToNV12(byte[] nv21, int width, int height) {
        if (nv21 == null) {
            return null;
        }
        // Works on a full copy, so the input array is never changed.
        byte[] nv12 = Arrays.copyOf(nv21, nv21.length);
        int frameSize = width * height;
        // The luma part, the first width × height bytes, stays as copied. From there each byte
        // pair is swapped. The test i + 1 < length leaves a trailing odd byte unchanged.
        for (int i = frameSize; i + 1 < nv21.length; i += 2) {
            nv12[i] = nv21[i + 1];
            nv12[i + 1] = nv21[i];
        }
        return nv12;
    }

    /**
     * Whether the camera supports the wide aperture photo mode.
     *
     * @param characteristics the camera's characteristics
     * @return true when supported
     */
    public static boolean isAperturePhotoSupported(SilentCameraCharacteristics characteristics) {
        return isSupported(characteristics, CameraCharacteristicsEx.HUAWEI_BIG_APERTURE_SUPPORTED);
    }

    /**
     * Whether the camera supports the black and white wide aperture mode.
     *
     * @param characteristics the camera's characteristics
     * @return true when supported
     */
    public static boolean isApertureWhiteBlackSupported(SilentCameraCharacteristics characteristics) {
        return isSupported(characteristics, CameraCharacteristicsEx.HUAWEI_APERTURE_MONO_SUPPORTED);
    }

    /**
     * Whether the camera supports switching to the wide field of view by itself.
     *
     * @param characteristics the camera's characteristics
     * @return true when supported
     */
    public static boolean isAutoSwitchWideFovSupported(SilentCameraCharacteristics characteristics) {
        return isSupported(characteristics, CameraCharacteristicsEx.HUAWEI_AUTO_SWITCH_WIDE_FOV_SUPPORTED);
    }

    /**
     * Whether the camera supports the sensor HDR of back photos.
     *
     * @param characteristics the camera's characteristics
     * @return true when supported
     */
    public static boolean isCameraBackPhotoHdrSupported(SilentCameraCharacteristics characteristics) {
        return isSupported(characteristics, CameraCharacteristicsEx.HUAWEI_BACK_PHOTO_SENSOR_HDR_SUPPORTED);
    }

    /**
     * Whether the camera supports the monochrome mode.
     *
     * @param characteristics the camera's characteristics
     * @return true when supported
     */
    public static boolean isCameraMonoSupported(SilentCameraCharacteristics characteristics) {
        return isSupported(characteristics, CameraCharacteristicsEx.HUAWEI_MONO_MODE_SUPPORTED);
    }

    /**
     * Whether the camera supports optical zoom.
     *
     * @param characteristics the camera's characteristics
     * @return true when supported
     */
    public static boolean isCameraOpticalZoomSupported(SilentCameraCharacteristics characteristics) {
        return isSupported(characteristics, CameraCharacteristicsEx.HUAWEI_OPTICAL_ZOOM_SUPPORTED);
    }

    /**
     * Whether the camera supports adjusting the portrait aperture level.
     *
     * @param characteristics the camera's characteristics
     * @return true when supported
     */
    public static boolean isCameraPortraitApertureLevelSupported(SilentCameraCharacteristics characteristics) {
        return isSupported(characteristics, CameraCharacteristicsEx.HUAWEI_PORTRAIT_ADJUST_SUPPORTED);
    }

    /**
     * Whether the camera supports portrait body shaping.
     *
     * @param characteristics the camera's characteristics
     * @return true when supported
     */
    public static boolean isCameraPortraitBodyShapingSupported(SilentCameraCharacteristics characteristics) {
        return isSupported(characteristics, CameraCharacteristicsEx.ANDROID_HW_BODYSHAPING_MODE_SUPPORTED);
    }

    /**
     * Whether the camera supports the portrait bokeh.
     *
     * @param characteristics the camera's characteristics
     * @return true when supported
     */
    public static boolean isCameraPortraitBokehSupported(SilentCameraCharacteristics characteristics) {
        return isSupported(characteristics, CameraCharacteristicsEx.HUAWEI_PORTRAIT_BOKEH_SUPPORTED);
    }

    /**
     * Whether the camera supports the portrait mode.
     *
     * @param characteristics the camera's characteristics
     * @return true when supported
     */
    public static boolean isCameraPortraitModeSupported(SilentCameraCharacteristics characteristics) {
        return isSupported(characteristics, CameraCharacteristicsEx.HUAWEI_PORTRAIT_MODE_SUPPORTED);
    }

    /**
     * Whether the camera supports the bokeh spot shapes of portrait video.
     *
     * @param characteristics the camera's characteristics
     * @return true when supported
     */
    public static boolean isCameraPortraitVideoBokehShapeSupported(SilentCameraCharacteristics characteristics) {
        return isSupported(characteristics, CameraCharacteristicsEx.HUAWEI_VIDEO_BOKEH_SPOT_SHAPE_SUPPORTED);
    }

    /**
     * Whether the camera supports the sensor HDR.
     *
     * @param characteristics the camera's characteristics
     * @return true when supported
     */
    public static boolean isCameraSensorHdrSupported(SilentCameraCharacteristics characteristics) {
        return isSupported(characteristics, CameraCharacteristicsEx.HUAWEI_SENSOR_HDR_SUPPORTED);
    }

    /**
     * Whether the camera supports (as "unsupported") slow continuous focus in short video.
     *
     * @param characteristics the camera's characteristics
     * @return true when supported
     */
    public static boolean isCameraShortSlowCafUnSupported(SilentCameraCharacteristics characteristics) {
        return isSupported(characteristics, CameraCharacteristicsEx.HUAWEI_SHORT_VIDEO_SLOW_CAF_UNSUPPORTED);
    }

    /**
     * Whether the camera supports the specific portrait mode.
     *
     * @param characteristics the camera's characteristics
     * @return true when supported
     */
    public static boolean isCameraSpecificPortraitSupported(SilentCameraCharacteristics characteristics) {
        return isSupported(characteristics, CameraCharacteristicsEx.HUAWEI_SPECIFIC_PORTRAIT_SUPPORTED);
    }

    /**
     * Whether the camera supports video HDR.
     *
     * @param characteristics the camera's characteristics
     * @return true when supported
     */
    public static boolean isCameraVideoHdrSupported(SilentCameraCharacteristics characteristics) {
        return isSupported(characteristics, CameraCharacteristicsEx.HUAWEI_VIDEO_HDR_SUPPORTED);
    }

    /**
     * Whether the camera supports capturing on press down.
     *
     * @param characteristics the camera's characteristics
     * @return true when supported
     */
    public static boolean isClickDownCaptureSupported(SilentCameraCharacteristics characteristics) {
        return isSupported(characteristics, CameraCharacteristicsEx.HUAWEI_CLICK_DOWN_CAPTURE_SUPPORTED);
    }

    /**
     * Whether the camera supports single reprocessing of the dual primary camera.
     *
     * @param characteristics the camera's characteristics
     * @return true when supported
     */
    public static boolean isDualCameraPrimarySingleReprocessSupported(SilentCameraCharacteristics characteristics) {
        return isSupported(characteristics, CameraCharacteristicsEx.HUAWEI_DUAL_PRIMARY_SINGLE_REPROCESS);
    }

    /**
     * Whether the camera supports the fluorescence mode.
     *
     * @param characteristics the camera's characteristics
     * @return true when supported
     */
    public static boolean isFluorescenceSupported(SilentCameraCharacteristics characteristics) {
        return isSupported(characteristics, CameraCharacteristicsEx.HUAWEI_FLUORESCENCE_SUPPORTED);
    }

    /**
     * Whether the camera supports 1080p time lapse on the front camera.
     *
     * @param characteristics the camera's characteristics
     * @return true when supported
     */
    public static boolean isFrontTimeLapse1080pSupported(SilentCameraCharacteristics characteristics) {
        return isSupported(characteristics, CameraCharacteristicsEx.HUAWEI_FRONT_TIME_LAPSE_1080P_SUPPORTED);
    }

    /**
     * Whether the camera supports GIF capture (made of a burst).
     *
     * @param characteristics the camera's characteristics
     * @return true when supported
     */
    public static boolean isGifSupported(SilentCameraCharacteristics characteristics) {
        return isSupported(characteristics, CameraCharacteristicsEx.HUAWEI_BURST_MODE_SUPPORTED);
    }

    /**
     * Whether the camera supports the master AI scene suggestions of the HAL.
     *
     * @param characteristics the camera's characteristics
     * @return true when supported
     */
    public static boolean isHalMasterAiSupported(SilentCameraCharacteristics characteristics) {
        return isSupported(characteristics, CameraCharacteristicsEx.HAUWEI_SMART_SUGGEST_SUPPORT);
    }

    /**
     * Whether the camera supports manual focus.
     *
     * @param characteristics the camera's characteristics
     * @return true when supported
     */
    public static boolean isManualFocusSupported(SilentCameraCharacteristics characteristics) {
        return isSupported(characteristics, CameraCharacteristicsEx.HUAWEI_MANUAL_FOCUS_SUPPORTED);
    }

    /**
     * Whether the camera supports the performance mode.
     *
     * @param characteristics the camera's characteristics
     * @return true when supported
     */
    public static boolean isPerformanceModeSupported(SilentCameraCharacteristics characteristics) {
        return isSupported(characteristics, CameraCharacteristicsEx.HUAWEI_PERFORMANCE_MODE_SUPPORTED);
    }

    /**
     * Whether the camera supports the portrait movie mode.
     *
     * @param characteristics the camera's characteristics
     * @return true when supported
     */
    public static boolean isPortraitMovieSupported(SilentCameraCharacteristics characteristics) {
        return isSupported(characteristics, CameraCharacteristicsEx.HUAWEI_PORTRAIT_MOVIE_MODE_SUPPORTED);
    }

    /**
     * Whether the camera supports (as using the current camera resolution) post processing.
     *
     * @param characteristics the camera's characteristics
     * @return true when supported
     */
    public static boolean isPostProcessModeUseCurrentCameraRes(SilentCameraCharacteristics characteristics) {
        return isSupported(characteristics, CameraCharacteristicsEx.HUAWEI_POST_PROCESS_SUPPORTED);
    }

    /**
     * Whether the camera supports beauty suggestions of the smart assistant.
     *
     * @param characteristics the camera's characteristics
     * @return true when supported
     */
    public static boolean isSmartAssistantBeautySupported(SilentCameraCharacteristics characteristics) {
        return isSupported(characteristics, CameraCharacteristicsEx.HAUWEI_SMART_SUGGEST_BEAUTY_SUPPORT);
    }

    /**
     * Whether the camera supports smart zoom.
     *
     * @param characteristics the camera's characteristics
     * @return true when supported
     */
    public static boolean isSmartZoomSupported(SilentCameraCharacteristics characteristics) {
        return isSupported(characteristics, CameraCharacteristicsEx.HUAWEI_SMART_ZOOM_SUPPORT);
    }

    /**
     * Whether the camera supports the camera movements of the story mode.
     *
     * @param characteristics the camera's characteristics
     * @return true when supported
     */
    public static boolean isStoryMovementSupported(SilentCameraCharacteristics characteristics) {
        return isSupported(characteristics, CameraCharacteristicsEx.HUAWEI_STORY_MODE_SUPPORTED);
    }

    /**
     * Whether the camera supports the structured light sensor.
     *
     * @param characteristics the camera's characteristics
     * @return true when supported
     */
    public static boolean isStructuredLightSupported(SilentCameraCharacteristics characteristics) {
        return isSupported(characteristics, CameraCharacteristicsEx.HUAWEI_STRUCTURE_LIGHT_SUPPORTED);
    }

    /**
     * Whether the camera supports super slow motion.
     *
     * @param characteristics the camera's characteristics
     * @return true when supported
     */
    public static boolean isSuperSlowMotionSupported(SilentCameraCharacteristics characteristics) {
        return isSupported(characteristics, CameraCharacteristicsEx.HUAWEI_SUPER_SLOW_MOTION_SUPPORTED);
    }

    /**
     * Whether the camera supports the video watermark of the back camera.
     *
     * @param characteristics the camera's characteristics
     * @return true when supported
     */
    public static boolean isSupportBackWaterMark(SilentCameraCharacteristics characteristics) {
        return isSupported(characteristics, CameraCharacteristicsEx.ANDROID_HW_VIDEO_WATERMARK_SUPPORTED);
    }

    /**
     * Whether the camera supports snapshots through the capture flow at 60 fps.
     *
     * @param characteristics the camera's characteristics
     * @return true when supported
     */
    public static boolean isSupportCaptureFlowIn60Fps(SilentCameraCharacteristics characteristics) {
        return isSupported(characteristics, CameraCharacteristicsEx.HUAWEI_SNAP_SHOT_USE_CAPTURE_FLOW_IN_60_FPS_SUPPORTED);
    }

    /**
     * Whether the camera supports eye detection.
     *
     * @param characteristics the camera's characteristics
     * @return true when supported
     */
    public static boolean isSupportEyeDetection(SilentCameraCharacteristics characteristics) {
        return isSupported(characteristics, CameraCharacteristicsEx.HUAWEI_EYE_DETECTION_SUPPORTED);
    }

    /**
     * Whether the camera supports the video watermark of the front camera.
     *
     * @param characteristics the camera's characteristics
     * @return true when supported
     */
    public static boolean isSupportFrontWaterMark(SilentCameraCharacteristics characteristics) {
        return isSupported(characteristics, CameraCharacteristicsEx.HUAWEI_FRONT_VIDEO_WATERMARK_SUPPORTED);
    }

    /**
     * Whether the camera supports Xmage at all, whatever its capability flags (filter, beauty, ...) say.
     *
     * @param characteristics the camera's characteristics
     * @return true when the camera reports any Xmage capability
     */
    public static boolean isXmageSupportNonFlag(SilentCameraCharacteristics characteristics) {
        if (characteristics == null) {
            return false;
        }
        // Any non-zero value counts, whatever bits it holds.
        Integer xmageSupport = characteristics.get(app.ui.CameraCapabilityKeys.hwXmageSupport);
        return xmageSupport != null && xmageSupport != 0;
    }

    /**
     * Whether the camera can deliver RAW images.
     *
     * @param characteristics the camera's characteristics
     * @return true when supported
     */
    public static boolean isRawSupport(SilentCameraCharacteristics characteristics) {
        return isSupported(characteristics, CameraCharacteristicsEx.HUAWEI_RAW_IMAGE_SUPPORTED);
    }

    /**
     * Whether the camera supports the super camera.
     *
     * @param characteristics the camera's characteristics
     * @return true when supported
     */
    public static boolean isSupportedSuperCamera(SilentCameraCharacteristics characteristics) {
        return isSupported(characteristics, CameraCharacteristicsEx.HUAWEI_SUPER_CAMERA_SUPPORTED);
    }

    /**
     * Whether the camera supports capturing two pictures at once.
     *
     * @param characteristics the camera's characteristics
     * @return true when supported
     */
    public static boolean isTwoPicturesCaptureSupported(SilentCameraCharacteristics characteristics) {
        return isSupported(characteristics, CameraCharacteristicsEx.HUAWEI_TWO_PICTURES);
    }

    /**
     * Whether the camera supports snapshots from the video callback stream.
     *
     * @param characteristics the camera's characteristics
     * @return true when supported
     */
    public static boolean isVideoCallbackStreamSnapshotSupported(SilentCameraCharacteristics characteristics) {
        return isSupported(characteristics, CameraCharacteristicsEx.HUAWEI_VIDEO_CALLBACK_STREAM_SNAPSHOT_SUPPORTED);
    }

    /**
     * Whether the camera supports snapshots while recording.
     *
     * @param characteristics the camera's characteristics
     * @return true when supported
     */
    public static boolean isVideoSnapShotSupported(SilentCameraCharacteristics characteristics) {
        return isSupported(characteristics, CameraCharacteristicsEx.HUAWEI_VIDEO_SNAPSHOT_SUPPORTED);
    }

    /**
     * Whether the camera supports (as zoom being off while RAW is on) a RAW stream inconsistent with the preview.
     *
     * @param characteristics the camera's characteristics
     * @return true when supported
     */
    public static boolean isZoomDisabledWhenRawOn(SilentCameraCharacteristics characteristics) {
        return isSupported(characteristics, CameraCharacteristicsEx.HUAWEI_INCONSISTENT_RAW_STREAM_SUPPORTED);
    }

    /**
     * Whether the camera supports the dual camera.
     *
     * @param characteristics the camera's characteristics
     * @return true when supported
     */
    public static boolean isDualCameraSupported(SilentCameraCharacteristics characteristics) {
        // Supported when the array is present and non-empty. A present but empty array counts as
        // unsupported.
        return characteristics != null && !isEmpty(characteristics.get(CameraCharacteristicsEx.HUAWEI_AVAILABLE_DUAL_PRIMARY));
    }

    /**
     * Whether the camera supports dual stream video of the dual camera.
     *
     * @param characteristics the camera's characteristics
     * @return true when supported
     */
    public static boolean isDualCameraSupportDualStream(SilentCameraCharacteristics characteristics) {
        return characteristics != null && !isEmpty(characteristics.get(CameraCharacteristicsEx.HUAWEI_DUAL_STREAM_VIDEO_SCENE_SUPPORTED));
    }

    /**
     * Whether the camera supports dynamic frame rates.
     *
     * @param characteristics the camera's characteristics
     * @return true when supported
     */
    public static boolean isDynamicFpsSupported(SilentCameraCharacteristics characteristics) {
        return characteristics != null && !isEmpty(characteristics.get(CameraCharacteristicsEx.ANDROID_HW_VIDEO_DYNAMIC_FPS_SUPPORTED));
    }

    /**
     * Whether the camera supports dynamic frame rates of video.
     *
     * @param characteristics the camera's characteristics
     * @return true when supported
     */
    public static boolean isVideoDynamicFpsSupported(SilentCameraCharacteristics characteristics) {
        // Reads the same key as isDynamicFpsSupported, so the two always agree.
        return characteristics != null && !isEmpty(characteristics.get(CameraCharacteristicsEx.ANDROID_HW_VIDEO_DYNAMIC_FPS_SUPPORTED));
    }

    /**
     * Whether the camera supports physical aperture levels in the aperture mode.
     *
     * @param characteristics the camera's characteristics
     * @return true when supported
     */
    public static boolean isSupportPhysicalApertureLevelInApertureMode(SilentCameraCharacteristics characteristics) {
        return characteristics != null && !isEmpty(characteristics.get(CameraCharacteristicsEx.HUAWEI_APERTURE_VALUE_SUPPORTED));
    }

    /**
     * Whether the camera supports the configurable slow motion.
     *
     * @param characteristics the camera's characteristics
     * @return true when supported
     */
    public static boolean isSlowMotion2Support(SilentCameraCharacteristics characteristics) {
        return characteristics != null && !isEmpty(characteristics.get(CameraCharacteristicsEx.HUAWEI_SUPER_SLOW_MOTION_AVAILABLE_CONFIGS));
    }

    /**
     * Whether the camera supports live photos.
     *
     * @param characteristics the camera's characteristics
     * @return true when supported
     */
    public static boolean isLivePhotoSupported(SilentCameraCharacteristics characteristics) {
        return characteristics != null && !isEmpty(characteristics.get(CameraCharacteristicsEx.HUAWEI_LIVE_PHOTO_BEST_MOMENT_AVAILABLE_RESOLUTIONS));
    }

    /**
     * Whether the camera supports 90 fps video.
     *
     * @param characteristics the camera's characteristics
     * @return true when supported
     */
    public static boolean is90fpsSupported(SilentCameraCharacteristics characteristics) {
        // 90 must appear in the list of video fps values. A missing list gives false.
        return characteristics != null && (containsValue(characteristics.get(CameraCharacteristicsEx.HUAWEI_AVAILABLE_VIDEO_FPS), FPS_90));
    }

    /**
     * Whether the camera supports wide aperture video.
     *
     * @param characteristics the camera's characteristics
     * @return true when supported
     */
    public static boolean isApertureVideoSupported(SilentCameraCharacteristics characteristics) {
        // Needs wide aperture photo support and the absence of the video exclusion flag.
        return characteristics != null && (isSupported(characteristics, CameraCharacteristicsEx.HUAWEI_BIG_APERTURE_SUPPORTED)
                && !isSupported(characteristics, CameraCharacteristicsEx.HUAWEI_VIDEO_BIG_APERTURE_NOT_SUPPORTED));
    }

    /**
     * Whether the camera supports professional wide aperture video.
     *
     * @param characteristics the camera's characteristics
     * @return true when supported
     */
    public static boolean isApertureVideoProSupport(SilentCameraCharacteristics characteristics) {
        // Wide aperture video support plus the professional mode.
        return characteristics != null && (isApertureVideoSupported(characteristics)
                && isSupported(characteristics, CameraCharacteristicsEx.HUAWEI_PROFESSIONAL_MODE_SUPPORTED));
    }

    /**
     * Whether the camera supports black and white beauty.
     *
     * @param characteristics the camera's characteristics
     * @return true when supported
     */
    public static boolean isBeautyWhiteBlackSupported(SilentCameraCharacteristics characteristics) {
        return characteristics != null && (isSupported(characteristics, CameraCharacteristicsEx.HUAWEI_MONO_MODE_SUPPORTED)
                && isSupported(characteristics, CameraCharacteristicsEx.HUAWEI_FACE_BEAUTY_SUPPORTED));
    }

    /**
     * Whether the camera supports professional monochrome.
     *
     * @param characteristics the camera's characteristics
     * @return true when supported
     */
    public static boolean isCameraMonoProSupported(SilentCameraCharacteristics characteristics) {
        return characteristics != null && (isSupported(characteristics, CameraCharacteristicsEx.HUAWEI_MONO_MODE_SUPPORTED)
                && isSupported(characteristics, CameraCharacteristicsEx.HUAWEI_PROFESSIONAL_MODE_SUPPORTED));
    }

    /**
     * Whether the camera supports monochrome made by a filter (no mono sensor).
     *
     * @param characteristics the camera's characteristics
     * @return true when supported
     */
    public static boolean isCameraVirtualMonoSupported(SilentCameraCharacteristics characteristics) {
        // Needs no mono mode and at least one mono filter mode. A camera with a mono mode never
        // counts here.
        return characteristics != null && (!isSupported(characteristics, CameraCharacteristicsEx.HUAWEI_MONO_MODE_SUPPORTED)
                && !isEmpty(characteristics.get(CameraCharacteristicsEx.HUAWEI_AVAILABLE_MONO_FILTER_MODES)));
    }

    /**
     * Whether the camera supports professional monochrome made by a filter.
     *
     * @param characteristics the camera's characteristics
     * @return true when supported
     */
    public static boolean isCameraVirtualMonoProSupported(SilentCameraCharacteristics characteristics) {
        // Built on the filter-based mono check, so a camera with a mono mode is excluded here as
        // well.
        return characteristics != null && (isCameraVirtualMonoSupported(characteristics)
                && isSupported(characteristics, CameraCharacteristicsEx.HUAWEI_PROFESSIONAL_MODE_SUPPORTED));
    }

    /**
     * Whether the camera supports black and white wide aperture made by a filter.
     *
     * @param characteristics the camera's characteristics
     * @return true when supported
     */
    public static boolean isVirtualApertureWhiteBlackSupported(SilentCameraCharacteristics characteristics) {
        return characteristics != null && (isCameraVirtualMonoSupported(characteristics) && isAperturePhotoSupported(characteristics));
    }

    /**
     * Whether the camera supports black and white beauty made by a filter.
     *
     * @param characteristics the camera's characteristics
     * @return true when supported
     */
    public static boolean isVirtualBeautyWhiteBlackSupported(SilentCameraCharacteristics characteristics) {
        return characteristics != null && (isCameraVirtualMonoSupported(characteristics)
                && isSupported(characteristics, CameraCharacteristicsEx.HUAWEI_FACE_BEAUTY_SUPPORTED));
    }

    /**
     * Whether the camera supports zoom in the wide aperture mode.
     *
     * @param characteristics the camera's characteristics
     * @return true when supported
     */
    public static boolean isBigApertureZoomSupported(SilentCameraCharacteristics characteristics) {
        // The threshold must be at least 1 after truncation.
        return characteristics != null && (positive(characteristics.get(CameraCharacteristicsEx.HUAWEI_BIG_APERTURE_ZOOM_THRESHOLD)));
    }

    /**
     * Whether the camera supports the AI movie video.
     *
     * @param characteristics the camera's characteristics
     * @return true when supported
     */
    public static boolean isCameraVideoMovieSupported(SilentCameraCharacteristics characteristics) {
        return characteristics != null && (positive(characteristics.get(CameraCharacteristicsEx.HUAWEI_AI_VIDEO_SUPPORT)));
    }

    /**
     * Whether the camera supports bokeh light spots or color effects.
     *
     * @param characteristics the camera's characteristics
     * @return true when supported
     */
    public static boolean isLightSpotOrEffectAvailable(SilentCameraCharacteristics characteristics) {
        // Either bokeh spot shapes or any colour effect mode is enough.
        return characteristics != null && (isCameraPortraitVideoBokehShapeSupported(characteristics)
                || !isEmpty(characteristics.get(CameraCharacteristicsEx.HUAWEI_AVAILABLE_COLOR_EFFECT_MODES)));
    }

    /**
     * Whether the camera supports master AI.
     *
     * @param characteristics the camera's characteristics
     * @return true when supported
     */
    public static boolean isMasterAiSupported(SilentCameraCharacteristics characteristics) {
        return characteristics != null && (isHalMasterAiSupported(characteristics));
    }

    /**
     * Whether the camera supports master AI.
     *
     * @param characteristics the camera's characteristics
     * @return true when supported
     */
    public static boolean isMasterAISupported(SilentCameraCharacteristics characteristics) {
        // Same check as isMasterAiSupported.
        return characteristics != null && (isHalMasterAiSupported(characteristics));
    }

    /**
     * Whether the camera supports the full (extended) optical zoom range.
     *
     * @param characteristics the camera's characteristics
     * @return true when supported
     */
    public static boolean isOpticalZoomExtensionAvailable(SilentCameraCharacteristics characteristics) {
        return characteristics != null && (isSupported(characteristics, CameraCharacteristicsEx.HUAWEI_FULL_ZOOM_CAPABILITY_SUPPORTED));
    }

    /**
     * Whether the camera supports manual focus in the macro mode.
     *
     * @param characteristics the camera's characteristics
     * @return true when supported
     */
    public static boolean isSupportMFInMacro(SilentCameraCharacteristics characteristics) {
        return characteristics != null && (isSupported(characteristics, CameraCharacteristicsEx.HUAWEI_SUPER_MACRO_SUPPORTED)
                && isManualFocusSupported(characteristics));
    }

    /**
     * Whether the camera supports picture in picture.
     *
     * @param characteristics the camera's characteristics
     * @return true when supported
     */
    public static boolean isSupportPicInPic(SilentCameraCharacteristics characteristics) {
        return characteristics != null && (isSupported(characteristics, CameraCharacteristicsEx.HUAWEI_SKETCH_PREVIEW_SUPPORTED));
    }

    /**
     * Whether the camera supports picture in picture in the macro mode.
     *
     * @param characteristics the camera's characteristics
     * @return true when supported
     */
    public static boolean isSupportPipInMacro(SilentCameraCharacteristics characteristics) {
        return characteristics != null && (isSupported(characteristics, CameraCharacteristicsEx.HUAWEI_SUPER_MACRO_SUPPORTED)
                && isSupportPicInPic(characteristics));
    }

    /**
     * Whether the camera supports the macro lens in the professional mode.
     *
     * @param characteristics the camera's characteristics
     * @return true when supported
     */
    public static boolean isSupportProMacro(SilentCameraCharacteristics characteristics) {
        return characteristics != null && (isSupported(characteristics, CameraCharacteristicsEx.HUAWEI_SUPER_MACRO_SUPPORTED)
                && isSupported(characteristics, CameraCharacteristicsEx.HUAWEI_PROFESSIONAL_MODE_SUPPORTED));
    }

    /**
     * Whether the camera supports macro through the tele lens.
     *
     * @param characteristics the camera's characteristics
     * @return true when supported
     */
    public static boolean isSupportTeleMacro(SilentCameraCharacteristics characteristics) {
        return characteristics != null && (isSupported(characteristics, CameraCharacteristicsEx.HUAWEI_MACRO_MODE_SUPPORTED)
                && isSupported(characteristics, CameraCharacteristicsEx.HUAWEI_TELE_MODE_SUPPORT));
    }

    /**
     * Whether the camera supports the motion triggered super slow motion.
     *
     * @param characteristics the camera's characteristics
     * @return true when supported
     */
    public static boolean isSuperSlowMotionAutoTriggerSupported(SilentCameraCharacteristics characteristics) {
        // Needs super slow motion plus a non-empty list of automatic modes.
        return characteristics != null && (isSuperSlowMotionSupported(characteristics)
                && !isEmpty(characteristics.get(CameraCharacteristicsEx.MTK_AVAILABLE_SMVR_MODES)));
    }

    /**
     * Whether the camera supports stabilization.
     *
     * @param characteristics the camera's characteristics
     * @return true when supported
     */
    public static boolean isCameraAntiShakeSupported(SilentCameraCharacteristics characteristics) {
        // Either electronic video stabilization or optical stabilization counts.
        return characteristics != null && (containsValue(characteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES),
                CameraCharacteristics.CONTROL_VIDEO_STABILIZATION_MODE_ON)
                || containsValue(characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION),
                CameraCharacteristics.LENS_OPTICAL_STABILIZATION_MODE_ON));
    }

    /**
     * Whether the camera supports auto focus.
     *
     * @param characteristics the camera's characteristics
     * @return true when supported
     */
    public static boolean isCameraAutoFocusSupported(SilentCameraCharacteristics characteristics) {
        // Only CONTROL_AF_MODE_AUTO counts. A camera that lists only continuous modes counts as
        // having no auto focus.
        return characteristics != null && (containsValue(characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES),
                CameraCharacteristics.CONTROL_AF_MODE_AUTO));
    }

    /**
     * Whether the camera supports high speed (constrained) video.
     *
     * @param characteristics the camera's characteristics
     * @return true when supported
     */
    public static boolean isHighSpeedVideoSupported(SilentCameraCharacteristics characteristics) {
        // True only for the constrained high speed video capability.
        return characteristics != null && (containsValue(characteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES),
                CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_CONSTRAINED_HIGH_SPEED_VIDEO));
    }

    /**
     * Whether the product supports snapshots from the preview in 4K 30 fps video on the camera.
     *
     * @param characteristics the camera's characteristics
     * @return true when supported
     */
    public static boolean is4k30FpsPreviewSnapShotSupported(SilentCameraCharacteristics characteristics) {
        // The characteristics only require that a camera is present; the answer comes from the
        // product property.
        return characteristics != null && isProductFeatureOn("4k30fps_preview_snapshot");
    }

    /**
     * Whether the product supports (as needing it at once) setting auto focus off immediately on the camera.
     *
     * @param characteristics the camera's characteristics
     * @return true when supported
     */
    public static boolean isAfOffNeedSetImmediately(SilentCameraCharacteristics characteristics) {
        return characteristics != null && isProductFeatureOn("af_off_set_immediately");
    }

    /**
     * Whether the product supports the WeltaNix feature on the camera.
     *
     * @param characteristics the camera's characteristics
     * @return true when supported
     */
    public static boolean isCameraWeltaNixSupported(SilentCameraCharacteristics characteristics) {
        return characteristics != null && isProductFeatureOn("weltanix");
    }

    /**
     * Whether the product supports the NorraTo scene feature of the HAL on the camera.
     *
     * @param characteristics the camera's characteristics
     * @return true when supported
     */
    public static boolean isHalNorraToSupported(SilentCameraCharacteristics characteristics) {
        return characteristics != null && isProductFeatureOn("norrato");
    }

    /**
     * Whether the product supports HDR Pro on the camera.
     *
     * @param characteristics the camera's characteristics
     * @return true when supported
     */
    public static boolean isHdrPro(SilentCameraCharacteristics characteristics) {
        return characteristics != null && isProductFeatureOn("hdr_pro");
    }

    /**
     * Whether the product supports the round portrait on the camera.
     *
     * @param characteristics the camera's characteristics
     * @return true when supported
     */
    public static boolean isRoundPortraitSupported(SilentCameraCharacteristics characteristics) {
        return characteristics != null && isProductFeatureOn("round_portrait");
    }

    /**
     * Whether the product supports the 19.9:9 aspect on the camera.
     *
     * @param characteristics the camera's characteristics
     * @return true when supported
     */
    public static boolean isSupport19Dot9To9(SilentCameraCharacteristics characteristics) {
        return characteristics != null && isProductFeatureOn("ratio_19_9");
    }

    /**
     * Whether the product supports QR code detection on the camera.
     *
     * @param characteristics the camera's characteristics
     * @return true when supported
     */
    public static boolean isSupportQRCodeDetection(SilentCameraCharacteristics characteristics) {
        // Unlike its neighbours, reads a camera capability rather than a product property.
        return isSupported(characteristics, app.ui.CameraCapabilityKeys.hwQRCodeDetectionSupported);
    }

    /**
     * Whether the product supports rotating the JPEG of rapid capture on the camera.
     *
     * @param characteristics the camera's characteristics
     * @return true when supported
     */
    public static boolean isSupportRapidCaptureJpegRotation(SilentCameraCharacteristics characteristics) {
        return characteristics != null && isProductFeatureOn("rapid_capture_jpeg_rotation");
    }

    /**
     * Whether the product supports text detection on the camera.
     *
     * @param characteristics the camera's characteristics
     * @return true when supported
     */
    public static boolean isSupportTextDetection(SilentCameraCharacteristics characteristics) {
        return characteristics != null && isProductFeatureOn("text_detection");
    }

    /**
     * Whether the product supports the SyroVik feature on the camera.
     *
     * @param characteristics the camera's characteristics
     * @return true when supported
     */
    public static boolean isSyroVikSupported(SilentCameraCharacteristics characteristics) {
        return characteristics != null && isProductFeatureOn("syrovik");
    }

    /**
     * Whether the product supports (as in use) the HD preview.
     *
     * @return true when supported
     */
    public static boolean isCurrentPreviewUsingHd() {
        // Reads the product property alone, so no camera is needed.
        return isProductFeatureOn("preview_using_hd");
    }

    /**
     * Whether the product supports exiting the camera from its UI.
     *
     * @return true when supported
     */
    public static boolean isExitCameraSupported() {
        return isProductFeatureOn("exit_camera");
    }

    /**
     * Whether the product supports showing the front camera full screen.
     *
     * @return true when supported
     */
    public static boolean isFrontCameraDisplayFull() {
        return isProductFeatureOn("front_display_full");
    }

    /**
     * Whether the product supports showing the front camera full screen.
     *
     * @return true when supported
     */
    public static boolean isSupportedFrontCameraDisplayFull() {
        // Same property as isFrontCameraDisplayFull, so both always agree.
        return isProductFeatureOn("front_display_full");
    }

    /**
     * Whether the product supports dual video of two front cameras.
     *
     * @return true when supported
     */
    public static boolean isFrontFrontVideoSupported() {
        return isProductFeatureOn("front_front_video");
    }

    /**
     * Whether the product supports the GarbeRix live photo.
     *
     * @return true when supported
     */
    public static boolean isLivePhotoGarbeRixSupported() {
        return isProductFeatureOn("livephoto_garberix");
    }

    /**
     * Whether the product supports (as shown) live photo in the main view.
     *
     * @return true when supported
     */
    public static boolean isLivePhotoShowInMainView() {
        return isProductFeatureOn("livephoto_in_main_view");
    }

    /**
     * Whether the product supports (as needed) renaming a file before inserting it into the media store.
     *
     * @return true when supported
     */
    public static boolean isNeedRenameBeforeInsert() {
        return isProductFeatureOn("rename_before_insert");
    }

    /**
     * Whether the product supports (as present) the story mode resources.
     *
     * @return true when supported
     */
    public static boolean isStoryResourceExist() {
        return isProductFeatureOn("story_resource");
    }

    /**
     * Whether the product supports the beauty portrait effect.
     *
     * @return true when supported
     */
    public static boolean isSupportBeautyPortraitEffect() {
        return isProductFeatureOn("beauty_portrait_effect");
    }

    /**
     * Whether the product supports dynamic video bit rates.
     *
     * @return true when supported
     */
    public static boolean isSupportDynamicVideoBitRate() {
        return isProductFeatureOn("dynamic_video_bitrate");
    }

    /**
     * Whether the product supports the exhibition mode.
     *
     * @return true when supported
     */
    public static boolean isSupportExibitionMode() {
        return isProductFeatureOn("exhibition_mode");
    }

    /**
     * Whether the product supports multiple watermarks.
     *
     * @return true when supported
     */
    public static boolean isSupportMultipleWaterMark() {
        return isProductFeatureOn("multiple_watermark");
    }

    /**
     * Whether the product supports the parameter and time watermark.
     *
     * @return true when supported
     */
    public static boolean isSupportParameterTimeWaterMark() {
        return isProductFeatureOn("parameter_time_watermark");
    }

    /**
     * Whether the product supports saving and restoring the camera state.
     *
     * @return true when supported
     */
    public static boolean isSupportSaveAndRestore() {
        return isProductFeatureOn("save_restore");
    }

    /**
     * Whether the product supports physical cameras in the twins mode.
     *
     * @return true when supported
     */
    public static boolean isTwinsSupportPhyCam() {
        return isProductFeatureOn("twins_physical_camera");
    }

    /**
     * Whether the back camera supports the ultra resolution of the back camera.
     *
     * @return true when supported
     */
    public static boolean isBackCameraSupportUltraResolution() {
        SilentCameraCharacteristics characteristics = getBackCameraCharacteristics();
        // Any reported super resolution size means supported.
        return characteristics != null && !isEmpty(characteristics.get(CameraCharacteristicsEx.HUAWEI_SUPER_RESOLUTION_PICTURE_SIZE));
    }

    /**
     * Whether the back camera supports the professional video of the back camera.
     *
     * @return true when supported
     */
    public static boolean isBackProVideoAvailable() {
        return isSupported(getBackCameraCharacteristics(), CameraCharacteristicsEx.HUAWEI_PROFESSIONAL_MODE_SUPPORTED);
    }

    /**
     * Whether the back camera supports the sub portrait.
     *
     * @return true when supported
     */
    public static boolean isCameraSubPortraitSupported() {
        return isSupported(getBackCameraCharacteristics(), CameraCharacteristicsEx.CAMERA_HW_SUB_PORTRAIT_SUPPORTED);
    }

    /**
     * Whether the back camera supports (as default) the AI ultra photo in the high pixel mode.
     *
     * @return true when supported
     */
    public static boolean isDefalutSupportAiUltraPhoto() {
        return isSupported(getBackCameraCharacteristics(), CameraCharacteristicsEx.HIGHT_PIXEL_MODE_DEFAULT_SUPPORT_IS_AI);
    }

    /**
     * Whether the back camera supports dual video of the back camera.
     *
     * @return true when supported
     */
    public static boolean isDualBackVideoSupported() {
        return isSupported(getBackCameraCharacteristics(), CameraCharacteristicsEx.HUAWEI_DUAL_VIDEO_SUPPORT);
    }

    /**
     * Whether the back camera supports the enhanced (best moment) live photo.
     *
     * @return true when supported
     */
    public static boolean isLivePhotoEnhanceSupport() {
        return isSupported(getBackCameraCharacteristics(), CameraCharacteristicsEx.HUAWEI_LIVE_PHOTO_BEST_MOMENT_SUPPORTED);
    }

    /**
     * Whether the back camera supports monochrome video.
     *
     * @return true when supported
     */
    public static boolean isMonoVideoSupport() {
        return isSupported(getBackCameraCharacteristics(), CameraCharacteristicsEx.HUAWEI_CAMERA_MONO_VIDEO_SUPPORT);
    }

    /**
     * Whether the back camera supports (as kept) the super high ISO.
     *
     * @return true when supported
     */
    public static boolean isPersistSuperHighISO() {
        SilentCameraCharacteristics characteristics = getBackCameraCharacteristics();
        // Any reported exposure time value means supported.
        return characteristics != null && !isEmpty(characteristics.get(CameraCharacteristicsEx.HUAWEI_SUPER_HIGH_ISO_EXPOSURE_TIME_VALUE));
    }

    /**
     * Whether the back camera supports (as needed) changing the resolution for RAW.
     *
     * @return true when supported
     */
    public static boolean isResolutionNeedChangedForRaw() {
        return isSupported(getBackCameraCharacteristics(), CameraCharacteristicsEx.HUAWEI_INCONSISTENT_RAW_STREAM_SUPPORTED);
    }

    /**
     * Whether the back camera supports the AI ultra photo.
     *
     * @return true when supported
     */
    public static boolean isSupportAiUltraPhoto() {
        SilentCameraCharacteristics characteristics = getBackCameraCharacteristics();
        // Any reported AI ultra photo size means supported.
        return characteristics != null && !isEmpty(characteristics.get(CameraCharacteristicsEx.HUAWEI_HUAWEI_AI_ULTRA_PHOTO_SUPPORTED_SIZE));
    }

    /**
     * Whether the back camera supports the Zalnoria v2 ISO values.
     *
     * @return true when supported
     */
    public static boolean isSupportsAvailbaleZalnoriaV2() {
        SilentCameraCharacteristics characteristics = getBackCameraCharacteristics();
        return characteristics != null && !isEmpty(characteristics.get(CameraCharacteristicsEx.HUAWEI_AVAILABLE_ZALNORIA_ISO_VALUE));
    }

    /**
     * Whether the back camera supports (as on) zero shutter lag.
     *
     * @return true when supported
     */
    public static boolean isZslON() {
        return isSupported(getBackCameraCharacteristics(), CameraCharacteristicsEx.HUAWEI_ZSL_SUPPORTED);
    }

    /**
     * Whether the back camera supports switching the camera while recording.
     *
     * @return true when supported
     */
    public static boolean isRecordSwitchFaceSupport() {
        return isSupported(getBackCameraCharacteristics(), CameraCharacteristicsEx.HUAWEI_VIDEO_SWITCH_FACING_SUPPORT);
    }

    /**
     * Whether the front camera supports switching the camera in the story mode.
     *
     * @return true when supported
     */
    public static boolean isCameraSwitchSupportedInStoryMode() {
        // Read from the front camera's characteristics.
        return isSupported(getFrontCameraCharacteristics(), CameraCharacteristicsEx.HUAWEI_STORY_MODE_SUPPORTED);
    }

    /**
     * Whether the front camera supports the ultra resolution of the front camera.
     *
     * @return true when supported
     */
    public static boolean isFrontCameraSupportUltraResolution() {
        SilentCameraCharacteristics characteristics = getFrontCameraCharacteristics();
        return characteristics != null && !isEmpty(characteristics.get(CameraCharacteristicsEx.HUAWEI_SUPER_RESOLUTION_PICTURE_SIZE));
    }

    /**
     * Whether the front camera supports beauty in the front panorama.
     *
     * @return true when supported
     */
    public static boolean isFrontPanoramaBeautySupported() {
        return isSupported(getFrontCameraCharacteristics(), CameraCharacteristicsEx.HUAWEI_FACE_BEAUTY_SUPPORTED);
    }
}
