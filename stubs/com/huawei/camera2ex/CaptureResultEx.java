/*
 * Stand-in for com.huawei.camera2ex.CaptureResultEx, the phone's vendor camera API: vendor keys of a capture result.
 */
package com.huawei.camera2ex;

import android.hardware.camera2.CaptureResult.Key;

/**
 * Vendor capture result keys, each built on the platform's CaptureResult.Key from its metadata name and value
 * type. The code names no result tags, so each is named after its constant in the namespace of the app's request
 * tags; a device that does not report a tag gives null for its key.
 */
public final class CaptureResultEx {
    /** The code gives no name for this key: it is named after the constant. */
    public static final Key<int[]> HAUWEI_FAIR_LIGHT_VALID_FACE_CHECK =
            KeyGenerator.generateCaptureResultKey("com.huawei.capture.metadata.fairLightValidFaceCheck", int[].class);

    /** The code gives no name for this key: it is named after the constant. */
    public static final Key<Integer> HAUWEI_SMART_SUGGEST_HINT =
            KeyGenerator.generateCaptureResultKey("com.huawei.capture.metadata.smartSuggestHint", int.class);

    /** The code gives no name for this key: it is named after the constant. */
    public static final Key<Integer> HUAWEI_AI_ULTRA_PHOTO_EXPOSURE_TIME =
            KeyGenerator.generateCaptureResultKey("com.huawei.capture.metadata.aiUltraPhotoExposureTime", int.class);

    /** The code gives no name for this key: it is named after the constant. */
    public static final Key<Integer> HUAWEI_ALGO_AE_LV =
            KeyGenerator.generateCaptureResultKey("com.huawei.capture.metadata.algoAeLv", int.class);

    public static final Key<int[]> HUAWEI_CONTROL_AF_REGIONS =
            KeyGenerator.generateCaptureResultKey("com.huawei.capture.metadata.hwAfRegions", int[].class);

    /** The code gives no name for this key: it is named after the constant. */
    public static final Key<Integer> HUAWEI_DUAL_SENSOR_ABORMAL =
            KeyGenerator.generateCaptureResultKey("com.huawei.capture.metadata.dualSensorAbormal", int.class);

    /** The code gives no name for this key: it is named after the constant. */
    public static final Key<byte[]> HUAWEI_EXIT_CAMERA_EVENT =
            KeyGenerator.generateCaptureResultKey("com.huawei.capture.metadata.exitCameraEvent", byte[].class);

    /** The code gives no name for this key: it is named after the constant. */
    public static final Key<int[]> HUAWEI_EYE_RECTS =
            KeyGenerator.generateCaptureResultKey("com.huawei.capture.metadata.eyeRects", int[].class);

    /** The code gives no name for this key: it is named after the constant. */
    public static final Key<int[]> HUAWEI_FACE_INFOS =
            KeyGenerator.generateCaptureResultKey("com.huawei.capture.metadata.faceInfos", int[].class);

    /** The code gives no name for this key: it is named after the constant. */
    public static final Key<int[]> HUAWEI_FACE_RECTS =
            KeyGenerator.generateCaptureResultKey("com.huawei.capture.metadata.faceRects", int[].class);

    /** The code gives no name for this key: it is named after the constant. */
    public static final Key<int[]> HUAWEI_FACE_ROP =
            KeyGenerator.generateCaptureResultKey("com.huawei.capture.metadata.faceRop", int[].class);

    /** The code gives no name for this key: it is named after the constant. */
    public static final Key<Byte> HUAWEI_FIRST_VALID_FRAME_INFO =
            KeyGenerator.generateCaptureResultKey("com.huawei.capture.metadata.firstValidFrameInfo", byte.class);

    /** The code gives no name for this key: it is named after the constant. */
    public static final Key<Byte> HUAWEI_FRONTGESTURE_INFO =
            KeyGenerator.generateCaptureResultKey("com.huawei.capture.metadata.frontgestureInfo", byte.class);

    /** The code gives no name for this key: it is named after the constant. */
    public static final Key<Integer> HUAWEI_HINT_USER_VALUE =
            KeyGenerator.generateCaptureResultKey("com.huawei.capture.metadata.hintUserValue", int.class);

    /** The code gives no name for this key: it is named after the constant. */
    public static final Key<Integer> HUAWEI_ISO_STATE =
            KeyGenerator.generateCaptureResultKey("com.huawei.capture.metadata.isoState", int.class);

    /** The code gives no name for this key: it is named after the constant. */
    public static final Key<Integer> HUAWEI_LCD_FLASH_COMPENSATE_VALUE =
            KeyGenerator.generateCaptureResultKey("com.huawei.capture.metadata.lcdFlashCompensateValue", int.class);

    /** The code gives no name for this key: it is named after the constant. */
    public static final Key<Integer> HUAWEI_LIGHT_PAINTING_SIMPLE_EXPOSURE_TIME =
            KeyGenerator.generateCaptureResultKey("com.huawei.capture.metadata.lightPaintingSimpleExposureTime", int.class);

    /** The code gives no name for this key: it is named after the constant. */
    public static final Key<Byte> HUAWEI_MAKE_UP_ABNORMAL_INFO =
            KeyGenerator.generateCaptureResultKey("com.huawei.capture.metadata.makeUpAbnormalInfo", byte.class);

    /** The code gives no name for this key: it is named after the constant. */
    public static final Key<int[]> HUAWEI_MD_ROI_READ =
            KeyGenerator.generateCaptureResultKey("com.huawei.capture.metadata.mdRoiRead", int[].class);

    /** The code gives no name for this key: it is named after the constant. */
    public static final Key<Byte> HUAWEI_NEED_LCD_COMPENSATE =
            KeyGenerator.generateCaptureResultKey("com.huawei.capture.metadata.needLcdCompensate", byte.class);

    /** The code gives no name for this key: it is named after the constant. */
    public static final Key<byte[]> HUAWEI_OBJECT_DETECTION =
            KeyGenerator.generateCaptureResultKey("com.huawei.capture.metadata.objectDetection", byte[].class);

    /** The code gives no name for this key: it is named after the constant. */
    public static final Key<Byte> HUAWEI_OPTICAL_SWITCH_STATUS =
            KeyGenerator.generateCaptureResultKey("com.huawei.capture.metadata.opticalSwitchStatus", byte.class);

    /** The code gives no name for this key: it is named after the constant. */
    public static final Key<Byte> HUAWEI_PREVIEW_CAMERA_PHYSICAL_ID =
            KeyGenerator.generateCaptureResultKey("com.huawei.capture.metadata.previewCameraPhysicalId", byte.class);

    /** The code gives no name for this key: it is named after the constant. */
    public static final Key<double[]> HUAWEI_PREVIEW_EIS_INFO_DELTA2 =
            KeyGenerator.generateCaptureResultKey("com.huawei.capture.metadata.previewEisInfoDelta2", double[].class);

    /** The code gives no name for this key: it is named after the constant. */
    public static final Key<Byte> HUAWEI_REMOSAIC_CAPTURE_PROCESS_STATUS =
            KeyGenerator.generateCaptureResultKey("com.huawei.capture.metadata.remosaicCaptureProcessStatus", byte.class);

    /** The code gives no name for this key: it is named after the constant. */
    public static final Key<int[]> HUAWEI_SCENE_MEMORY_AVAILABLE =
            KeyGenerator.generateCaptureResultKey("com.huawei.capture.metadata.sceneMemoryAvailable", int[].class);

    /** The code gives no name for this key: it is named after the constant. */
    public static final Key<Byte> HUAWEI_SENSOR_DISTANCE_HINT =
            KeyGenerator.generateCaptureResultKey("com.huawei.capture.metadata.sensorDistanceHint", byte.class);

    /** The code gives no name for this key: it is named after the constant. */
    public static final Key<Byte> HUAWEI_SENSOR_HDR_HINT =
            KeyGenerator.generateCaptureResultKey("com.huawei.capture.metadata.sensorHdrHint", byte.class);

    /** The code gives no name for this key: it is named after the constant. */
    public static final Key<Integer> HUAWEI_SLOW_MOTION_IS_DARK_SCENE =
            KeyGenerator.generateCaptureResultKey("com.huawei.capture.metadata.slowMotionIsDarkScene", int.class);

    /** The code gives no name for this key: it is named after the constant. */
    public static final Key<int[]> HUAWEI_SMART_SUGGEST_SCENE_ARRAY =
            KeyGenerator.generateCaptureResultKey("com.huawei.capture.metadata.smartSuggestSceneArray", int[].class);

    /** The code gives no name for this key: it is named after the constant. */
    public static final Key<int[]> HUAWEI_SMART_ZOOM_TARGET =
            KeyGenerator.generateCaptureResultKey("com.huawei.capture.metadata.smartZoomTarget", int[].class);

    /** The code gives no name for this key: it is named after the constant. */
    public static final Key<int[]> HUAWEI_SMART_ZOOM_TRACKING_MANUAL_REGION_RESPONSE =
            KeyGenerator.generateCaptureResultKey("com.huawei.capture.metadata.smartZoomTrackingManualRegionResponse", int[].class);

    /** The code gives no name for this key: it is named after the constant. */
    public static final Key<int[]> HUAWEI_SMART_ZOOM_TRACKING_REGION =
            KeyGenerator.generateCaptureResultKey("com.huawei.capture.metadata.smartZoomTrackingRegion", int[].class);

    /** The code gives no name for this key: it is named after the constant. */
    public static final Key<Integer> HUAWEI_STORY_MOVEMENT_STATUS =
            KeyGenerator.generateCaptureResultKey("com.huawei.capture.metadata.storyMovementStatus", int.class);

    /** The code gives no name for this key: it is named after the constant. */
    public static final Key<Byte> HUAWEI_SUPER_SLOW_MOTION_STATUS =
            KeyGenerator.generateCaptureResultKey("com.huawei.capture.metadata.superSlowMotionStatus", byte.class);

    /** The code gives no name for this key: it is named after the constant. */
    public static final Key<Integer> HUAWEI_THERMAL_DUAL_TO_SINGLE =
            KeyGenerator.generateCaptureResultKey("com.huawei.capture.metadata.thermalDualToSingle", int.class);

    /** The code gives no name for this key: it is named after the constant. */
    public static final Key<Integer> HUAWEI_TOF_ABORMAL =
            KeyGenerator.generateCaptureResultKey("com.huawei.capture.metadata.tofAbormal", int.class);

    /** The code gives no name for this key: it is named after the constant. */
    public static final Key<int[]> HUAWEI_VIDEO_BOKEH_AF_REGION =
            KeyGenerator.generateCaptureResultKey("com.huawei.capture.metadata.videoBokehAfRegion", int[].class);

    /** The code gives no name for this key: it is named after the constant. */
    public static final Key<Integer> HUAWEI_ZALNORIA_REDUCE_BRIGHTNESS =
            KeyGenerator.generateCaptureResultKey("com.huawei.capture.metadata.zalnoriaReduceBrightness", int.class);

    private CaptureResultEx() {
    }
}
