/*
 * Stand-in for com.huawei.camera2ex.CaptureRequestEx, the phone's vendor camera API: vendor keys of a capture request.
 */
package com.huawei.camera2ex;

import android.hardware.camera2.CaptureRequest.Key;
import android.util.Rational;

/**
 * Vendor capture request keys, each built on the platform's CaptureRequest.Key from its metadata name and value
 * type. The names are those that the app's own key tables give for the same settings (where they give none, the
 * key is named after its constant); a device that does not know a tag ignores its key.
 */
public final class CaptureRequestEx {
    public static final Key<Byte> ANDROID_HW_BODYSHAPING_LEVEL =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.bodyShapingLevel", byte.class);

    public static final Key<Byte> ANDROID_HW_COLOR_MODE =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.colorMode", byte.class);

    public static final Key<Float> ANDROID_HW_ZOOM_RATIO =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.zoomRatio", float.class);

    public static final Key<Float> ANDROID_ZOOM_RATIO =
            KeyGenerator.generateCaptureRequestKey("android.control.zoomRatio", float.class);

    /** The code gives no name for this key: it is named after the constant. */
    public static final Key<Byte> GPS_LOCATION_DISABLED_FLAG =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.gpsLocationDisabledFlag", byte.class);

    public static final Key<Byte> HAUWEI_BODYSHAPING_ENABLE =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.bodyShapingEnable", byte.class);

    public static final Key<Integer> HAUWEI_CAMERA_SCENE_MODE =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.cameraSceneMode", int.class);

    public static final Key<Integer> HAUWEI_CAMERA_SESSION_SCENE_MODE =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.cameraSessionSceneMode", int.class);

    public static final Key<Byte> HAUWEI_SMART_FOCUS_MODE =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.smartFocusMode", byte.class);

    public static final Key<Integer> HAUWEI_SMART_SUGGEST_CONFIRM =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.smartSuggestConfirm", int.class);

    public static final Key<Integer> HAUWEI_SMART_SUGGEST_DISMISS =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.smartSuggestDismiss", int.class);

    public static final Key<Byte> HAUWEI_SMART_SUGGEST_ENABLE =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.smartSuggestEnable", byte.class);

    public static final Key<Byte> HUAWEI_3D_MODEL_MODE =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.hw3DModelMode", byte.class);

    public static final Key<Integer> HUAWEI_4K_VIDEO_MODE =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.hwVideo4kMode", int.class);

    public static final Key<Byte> HUAWEI_AF_TRACKING_ENABLE =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.afTrackingEnable", byte.class);

    public static final Key<Byte> HUAWEI_AISHAPING_LEVEL =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.AIShapingLevel", byte.class);

    public static final Key<Byte> HUAWEI_AI_MOVIE_MODE =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.aiMovieMode", byte.class);

    public static final Key<int[]> HUAWEI_AI_MOVIE_TOUCH_REGIONS =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.aiMovieTouchRegions", int[].class);

    public static final Key<Byte> HUAWEI_AI_ULTRA_PHOTO_ENABLE =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.aiUltraPhotoEnable", byte.class);

    public static final Key<Byte> HUAWEI_APERTURE_MODE =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.apertureMode", byte.class);

    /** The code gives no name for this key: it is named after the constant. */
    public static final Key<Byte> HUAWEI_APERTURE_MONO_MODE =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.apertureMonoMode", byte.class);

    public static final Key<Integer> HUAWEI_APERTURE_VALUE =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.apertureValue", int.class);

    public static final Key<Byte> HUAWEI_BEAUTY_GETTING_FACE_SLENDER =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.specificBeautyFaceSlenderModes", byte.class);

    public static final Key<Byte> HUAWEI_BEAUTY_GETTING_SKIN_SMOOTH =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.specificBeautySkinSmoothLevel", byte.class);

    public static final Key<Byte> HUAWEI_BEAUTY_GETTING_SKIN_TONE =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.specificBeautySkinToneMode", byte.class);

    public static final Key<Byte> HUAWEI_BEAUTY_MULTI_SETTING_MODE =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.specificBeautyMultiSettingMode", byte.class);

    public static final Key<Byte> HUAWEI_BRIGHTNESS_VALUE =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.brightnessValue", byte.class);

    public static final Key<Byte> HUAWEI_CAMERA_FLAG =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.hwCameraFlag", byte.class);

    public static final Key<Byte> HUAWEI_CAPTURE_MIRROR =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.captureMirrorMode", byte.class);

    public static final Key<Byte> HUAWEI_CAPTURE_TIMER_MODE =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.captureTimerMode", byte.class);

    public static final Key<Integer> HUAWEI_COLOR_EFFECT_LEVEL =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.colorEffectLevel", int.class);

    public static final Key<Byte> HUAWEI_COLOR_EFFECT_MODE =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.colorEffectMode", byte.class);

    public static final Key<Byte> HUAWEI_CONTRAST_VALUE =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.constrastValue", byte.class);

    public static final Key<int[]> HUAWEI_CONTROL_AE_REGIONS =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.hwAeRegions", int[].class);

    public static final Key<int[]> HUAWEI_CONTROL_AF_REGIONS =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.hwAfRegions", int[].class);

    public static final Key<Byte> HUAWEI_DARK_RAIDER_MODE =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.darkRaiderMode", byte.class);

    public static final Key<Byte> HUAWEI_DMAP_FORMAT =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.hwDmapFormat", byte.class);

    public static final Key<int[]> HUAWEI_DMAP_SIZE =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.hwDmapSize", int[].class);

    public static final Key<Byte> HUAWEI_DM_WATERMARK_MODE =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.dmWaterMarkMode", byte.class);

    /** The code gives no name for this key: it is named after the constant. */
    public static final Key<Byte> HUAWEI_DUAL_PRIMARY_MONO_MODE =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.dualPrimaryMonoMode", byte.class);

    public static final Key<Byte> HUAWEI_DUAL_SENSOR_MODE =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.dualSensorMode", byte.class);

    /** The code gives no name for this key: it is named after the constant. */
    public static final Key<byte[]> HUAWEI_DUMP_SENSOR_RAW =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.dumpSensorRaw", byte[].class);

    public static final Key<Float> HUAWEI_EXPOSURE_COMP_VALUE =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.exposureCompValue", float.class);

    public static final Key<Byte> HUAWEI_EXPOSURE_HINT_MODE =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.exposureHintMode", byte.class);

    public static final Key<Byte> HUAWEI_EXT_SCENE_MODE =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.extSceneMode", byte.class);

    public static final Key<Integer> HUAWEI_FACE_BEAUTY_LEVEL =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.faceBeautyLevel", int.class);

    public static final Key<Byte> HUAWEI_FACE_BEAUTY_MODE =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.faceBeautyMode", byte.class);

    public static final Key<Byte> HUAWEI_FACE_MEIWO =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.faceMeiwoMode", byte.class);

    /** The code gives no name for this key: it is named after the constant. */
    public static final Key<Byte> HUAWEI_FAIR_LIGHT_MODE =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.fairLightMode", byte.class);

    public static final Key<Byte> HUAWEI_FAIR_LIGHT_VALID_SCENE =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.fairlightValidScene", byte.class);

    public static final Key<Byte> HUAWEI_FOLD_PRODUCT_MIRROR_MODE =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.foldProductMirrorMode", byte.class);

    public static final Key<Byte> HUAWEI_FRONTGESTURE_DETECTION_MODE =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.frontgestureDetectionMode", byte.class);

    public static final Key<int[]> HUAWEI_FRONT_DUAL_TOUCH_REGIONS =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.frontDualTouchRegions", int[].class);

    public static final Key<Integer> HUAWEI_FRONT_FLASH_LEVEL =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.frontFlashLevel", int.class);

    public static final Key<Integer> HUAWEI_FRONT_FLASH_MODE =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.frontFlashMode", int.class);

    public static final Key<Boolean> HUAWEI_HAL_DYNAMIC =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.hal-dynamic", Boolean.class);

    public static final Key<Integer> HUAWEI_HIGH_VIDEO_FPS =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.hw-video-fps", int.class);

    public static final Key<Byte> HUAWEI_IMAGE_POST_PROCESS_MODE =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.imagePostProcessMode", byte.class);

    public static final Key<Byte> HUAWEI_ISO =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.iso", byte.class);

    public static final Key<byte[]> HUAWEI_JPEG_FILE_NAME =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.hw-jpeg-filename", byte[].class);

    public static final Key<int[]> HUAWEI_JPEG_THUMBNAIL_SIZE =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.hw-jpeg-thumbnail-size", int[].class);

    public static final Key<Byte> HUAWEI_KEEP_4K_BEAUTY_REMOSACI =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.video4kBeautyKeepSensorResolution", byte.class);

    public static final Key<Byte> HUAWEI_LIGHT_PAINTING_MODE =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.lightPaintingMode", byte.class);

    public static final Key<Byte> HUAWEI_LIVE_PHOTO_MODE =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.livePhotoMode", byte.class);

    public static final Key<Byte> HUAWEI_LOW_TEMP_STATE =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.hwLowTempState", byte.class);

    public static final Key<Byte> HUAWEI_MAKEUP_EFFECT =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.makeUpEffect", byte.class);

    public static final Key<Byte> HUAWEI_MAKEUP_MODE =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.makeUpMode", byte.class);

    public static final Key<Byte> HUAWEI_MANUAL_EXPOSURE_VALUE =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.manualExposureValue", byte.class);

    public static final Key<Byte> HUAWEI_MANUAL_FLASH_MODE =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.manualFlashMode", byte.class);

    public static final Key<Byte> HUAWEI_MANUAL_ISO_VALUE =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.manualIsoValue", byte.class);

    public static final Key<byte[]> HUAWEI_MEIWO_FACE_ALBUM =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.hwMeiwoFacealbum", byte[].class);

    public static final Key<byte[]> HUAWEI_MEIWO_FR_STATUS =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.hwMeiwoFrstatus", byte[].class);

    public static final Key<byte[]> HUAWEI_MEIWO_SFB =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.hwMeiwoSfb", byte[].class);

    public static final Key<Byte> HUAWEI_METERING_MODE =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.meteringMode", byte.class);

    /** The code gives no name for this key: it is named after the constant. */
    public static final Key<Byte> HUAWEI_MONO_MODE =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.monoMode", byte.class);

    public static final Key<Integer> HUAWEI_MULTICAMERA_MODE =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.multiCameraMode", int.class);

    public static final Key<Byte> HUAWEI_NICE_FOOD_MODE =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.niceFoodMode", byte.class);

    public static final Key<Byte> HUAWEI_NORMAL_FRONT_NIGHT_MODE =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.normalFrontNightMode", byte.class);

    /** The code gives no name for this key: it is named after the constant. */
    public static final Key<Integer> HUAWEI_NOT_STOP_RECORDING =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.notStopRecording", int.class);

    public static final Key<Byte> HUAWEI_OPTICAL_ZOOM_ACTION_STATUS =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.ZoomActionStatus", byte.class);

    public static final Key<Byte> HUAWEI_OPTICAL_ZOOM_MODE =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.opticalZoomMode", byte.class);

    public static final Key<Byte> HUAWEI_PANORAMA_MODE =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.panoramaMode", byte.class);

    public static final Key<Byte> HUAWEI_PORTRAIT_MODE =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.portraitMode", byte.class);

    /** The code gives no name for this key: it is named after the constant. */
    public static final Key<Byte> HUAWEI_PORTRAIT_MOVIE_MODE =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.portraitMovieMode", byte.class);

    public static final Key<Byte> HUAWEI_PREPARE_CAPTURE_FLAG =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.prepareCaptureFlag", byte.class);

    /** The code gives no name for this key: it is named after the constant. */
    public static final Key<Byte> HUAWEI_PRE_FULL_LIGHT_LCD_FLASH =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.preFullLightLcdFlash", byte.class);

    /** The code gives no name for this key: it is named after the constant. */
    public static final Key<Byte> HUAWEI_PRE_LCD_FLASH =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.preLcdFlash", byte.class);

    public static final Key<Byte> HUAWEI_PROFESSIONAL_ASSIST_FLASH_MODE =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.profFocusAssistFlashMode", byte.class);

    public static final Key<Byte> HUAWEI_PROFESSIONAL_FOCUS_MODE =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.professionalFocusMode", byte.class);

    public static final Key<Byte> HUAWEI_PROFESSIONAL_MODE =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.professionalMode", byte.class);

    public static final Key<Rational> HUAWEI_PROF_EXPOSURE_TIME =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.proExposureTime", Rational.class);

    public static final Key<Byte> HUAWEI_QUADRA_REMOSAIC_HD_MODE =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.quadraRemosaicHdMode", byte.class);

    /** The code gives no name for this key: it is named after the constant. */
    public static final Key<int[]> HUAWEI_REAL_JPEG_SIZE =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.realJpegSize", int[].class);

    public static final Key<Integer> HUAWEI_ROTATION_VALUE =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.hw-rotation-value", int.class);

    public static final Key<Byte> HUAWEI_SATURATION_VALUE =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.saturationValue", byte.class);

    public static final Key<Byte> HUAWEI_SCOPE_MODE =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.scopeMode", byte.class);

    public static final Key<Integer> HUAWEI_SENSOR_EXPOSURE_TIME =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.sensorExposureTime", int.class);

    public static final Key<Byte> HUAWEI_SENSOR_HDR_MODE =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.sensorHdrMode", byte.class);

    public static final Key<Integer> HUAWEI_SENSOR_ISO_VALUE =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.sensorIso", int.class);

    public static final Key<Integer> HUAWEI_SENSOR_WB_VALUE =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.sensorWbValue", int.class);

    public static final Key<Integer> HUAWEI_SET_MTK_EIS_PREVIEW =
            KeyGenerator.generateCaptureRequestKey("com.mediatek.eisfeature.previeweis", int.class);

    public static final Key<Integer> HUAWEI_SET_MTK_EIS_RECORD =
            KeyGenerator.generateCaptureRequestKey("com.mediatek.eisfeature.eismode", int.class);

    public static final Key<int[]> HUAWEI_SET_MTK_FACEDETECT =
            KeyGenerator.generateCaptureRequestKey("com.mediatek.facefeature.regionface3a", int[].class);

    public static final Key<int[]> HUAWEI_SET_QCOM_FACEDETECT =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.regionface3a", int[].class);

    public static final Key<Integer> HUAWEI_SKETCH_PREVIEW_SIZE =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.hwSketchPreviewSize", int.class);

    /** The code gives no name for this key: it is named after the constant. */
    public static final Key<Byte> HUAWEI_SMART_CAPTURE_ENABLE =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.smartCaptureEnable", byte.class);

    public static final Key<Byte> HUAWEI_SMART_CAPTURE_LANDSCAPE_ENABLE =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.smartCapLandscapeEnable", byte.class);

    public static final Key<Byte> HUAWEI_SMART_CAPTURE_MAGIC_SKY_EFFECT =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.smartCapMagicSkyEffect", byte.class);

    public static final Key<Byte> HUAWEI_SMART_CAPTURE_MAGIC_SKY_ENABLE =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.smartCapMagicSkyEnable", byte.class);

    public static final Key<Byte> HUAWEI_SMART_CAPTURE_PORTRAIT_ENABLE =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.smartCapPortraitEnable", byte.class);

    public static final Key<Integer> HUAWEI_SMART_SUGGEST_SCENE =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.smartSuggestScene", int.class);

    public static final Key<Byte> HUAWEI_SMART_ZOOM_ENABLE =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.smartZoomEnable", byte.class);

    public static final Key<Byte> HUAWEI_SMART_ZOOM_MODE =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.smartZoomMode", byte.class);

    /** The code gives no name for this key: it is named after the constant. */
    public static final Key<int[]> HUAWEI_SMART_ZOOM_TRACKING_MANUAL_REGION =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.smartZoomTrackingManualRegion", int[].class);

    public static final Key<Byte> HUAWEI_SMILE_DETECTION =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.smileDetectionMode", byte.class);

    public static final Key<Byte> HUAWEI_SPECIAL_ZOOM_CAPTURE =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.specialZoomCapture", byte.class);

    public static final Key<Byte> HUAWEI_STORY_MOVEMENT_MODE =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.storyMoveMode", byte.class);

    /** The code gives no name for this key: it is named after the constant. */
    public static final Key<int[]> HUAWEI_STORY_MOVEMENT_RECT =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.storyMovementRect", int[].class);

    public static final Key<int[]> HUAWEI_STORY_MOVEMENT_ROTATE =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.storyCameraRotate", int[].class);

    public static final Key<Byte> HUAWEI_STRUCTURED_LIGHT_CAPTURE_MODE =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.hwStructuredLight3DCaptureMode", byte.class);

    public static final Key<Byte> HUAWEI_SUPER_CAMERA_FINISH_CAPTURE =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.superCameraFinishCapture", byte.class);

    public static final Key<Byte> HUAWEI_SUPER_CAMERA_TRYAE =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.superCameraTryAe", byte.class);

    /** The code gives no name for this key: it is named after the constant. */
    public static final Key<int[]> HUAWEI_SUPER_SLOW_CHECK_AREA =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.superSlowCheckArea", int[].class);

    public static final Key<Byte> HUAWEI_SUPER_SLOW_MOTION_MODE =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.superSlowMotionMode", byte.class);

    public static final Key<Byte> HUAWEI_TARGET_TRACKING_MODE =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.hw-device-target-tracking", byte.class);

    public static final Key<Integer> HUAWEI_TIME_LAPSE_INTERVAL =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.timeLapseInterval", int.class);

    public static final Key<Integer> HUAWEI_TIME_LAPSE_USER_SET_INTERVAL =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.timeLapseUserSetInterval", int.class);

    public static final Key<Byte> HUAWEI_TWO_PICTURES_ENABLE =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.twoPicturesEnable", byte.class);

    public static final Key<Byte> HUAWEI_UNDER_WATER_MODE =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.underWaterMode", byte.class);

    public static final Key<Integer> HUAWEI_UV_FLASH_MODE =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.uvFlashMode", int.class);

    public static final Key<Byte> HUAWEI_VIDEO_BOKEH_SPOT_SHAPE_MODE =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.videoBokehSpotShapeMode", byte.class);

    public static final Key<Byte> HUAWEI_VIDEO_FLIP_MODE =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.videoFlipMode", Byte.class);

    public static final Key<Byte> HUAWEI_VIDEO_HDR_MODE =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.videoHdrMode", byte.class);

    public static final Key<Byte> HW_CUSTOM_NEED_ZOOM_QUICK_RESPONSE =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.needZoomQuickResponse", byte.class);

    public static final Key<Byte> HW_MODE_CYBER_VERSE_CAPTURE =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.hwModeCyberverseCapture", byte.class);

    public static final Key<Float> HW_TARGET_ZOOM_RATIO =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.targetZoomRatio", float.class);

    public static final Key<Byte> MASTER_AI_ENABLE =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.masterAIEnable", byte.class);

    public static final Key<Integer> MASTER_AI_ENTER_MODE =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.smartsuggest_entermode", int.class);

    public static final Key<Integer> MTK_AI_SCENE_HINT =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.aiSceneHintValue", int.class);

    public static final Key<int[]> MTK_CONFIGURE_SETTING_PROPRIETARY =
            KeyGenerator.generateCaptureRequestKey("com.mediatek.configure.setting.proprietaryRequest", int[].class);

    public static final Key<int[]> MTK_CONFIG_CROP_REGION =
            KeyGenerator.generateCaptureRequestKey("com.mediatek.multicamfeature.multiCamConfigScalerCropRegion", int[].class);

    public static final Key<Integer> MTK_LOGIC_CAMERA_FEATURE_MODE =
            KeyGenerator.generateCaptureRequestKey("com.mediatek.multicamfeature.multiCamFeatureMode", int.class);

    public static final Key<int[]> MTK_STREAMING_FEATURE_PIP_DEVICES =
            KeyGenerator.generateCaptureRequestKey("com.mediatek.streamingfeature.pipDevices", int[].class);

    public static final Key<Byte> OM_DEVICE_STATE =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.omDeviceConnectionState", byte.class);

    public static final Key<Integer> QCOM_SECONDARY_SENSOR_LINK_CAMERA_ID =
            KeyGenerator.generateCaptureRequestKey("org.codeaurora.qcamera3.dualcam_link_meta_data.related_camera_id", int.class);

    public static final Key<Byte> QCOM_SECONDARY_SENSOR_LINK_ENABLE =
            KeyGenerator.generateCaptureRequestKey("org.codeaurora.qcamera3.dualcam_link_meta_data.enable", byte.class);

    public static final Key<Byte> QCOM_SECONDARY_SENSOR_LINK_TO_MASTER =
            KeyGenerator.generateCaptureRequestKey("org.codeaurora.qcamera3.dualcam_link_meta_data.is_main", byte.class);

    public static final Key<Integer> QCOM_SLAVE_SENSOR_LINK_CAMERA_ID =
            KeyGenerator.generateCaptureRequestKey("org.codeaurora.qcamera3.dualcam_link_meta_data.related_camera_id", int.class);

    public static final Key<Byte> QCOM_SLAVE_SENSOR_LINK_ENABLE =
            KeyGenerator.generateCaptureRequestKey("org.codeaurora.qcamera3.dualcam_link_meta_data.enable", byte.class);

    public static final Key<Byte> QCOM_SLAVE_SENSOR_LINK_TO_MASTER =
            KeyGenerator.generateCaptureRequestKey("org.codeaurora.qcamera3.dualcam_link_meta_data.is_main", byte.class);

    public static final Key<Byte> STRUCTURED_LIGHT_3DANIMOJIMODE =
            KeyGenerator.generateCaptureRequestKey("com.huawei.capture.metadata.hwStructuredLight3DAnimojiMode", byte.class);

    private CaptureRequestEx() {
    }
}
