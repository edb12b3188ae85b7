/*
 * Holds a fixed catalogue of camera characteristics keys and does nothing else. Each public static
 * final Key is built once, during class initialisation, by passing a dotted name string and a
 * class token to KeyGenerator.generateCharacteristicsKey. Callers hand these constants to a
 * CameraCharacteristics lookup to read per-device capability entries. The class itself keeps no
 * other state and never performs a lookup. The name string, not the Java field name, identifies
 * each entry, and each generic type argument follows from the class token passed beside it.
 */
package com.huawei.camera2ex;

import android.hardware.camera2.CameraCharacteristics.Key;

/**
 * The class is final and holds only static members. All fields are assigned in declaration order
 * when the class initialises. If any generateCharacteristicsKey call throws, initialisation fails
 * with ExceptionInInitializerError, and every later use of the class in the same process fails
 * with NoClassDefFoundError.
 */
public final class CameraCharacteristicsEx {
    /**
     * In Java, int.class has the static type Class<Integer>, which is why this field is declared
     * Key<Integer>. Reading it through CameraCharacteristics.get yields an Integer that is null
     * when the device does not report this name. Assigning that result straight to an int unboxes
     * it and throws NullPointerException on the null case.
     */
    public static final Key<Integer> HUAWEI_CUSTOM_ZOOM_QUICK_RESPONSE_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.zoomQuickResponseSupported", int.class);
    public static final Key<Integer> HUAWEI_TAF_EDGE_NEED_NULL = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.tafEdgeNeedNull", int.class);
    public static final Key<Integer> HUAWEI_FAST_FOCUS_SCENES = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.hwFastFocusScenesSupported", int.class);
    /**
     * The byte.class token makes this a Key<Byte>, the type most support flags below share. Java
     * bytes are signed, so a stored value above 127 reads back negative. For example, 200 arrives
     * as -56 and needs value & 0xFF to become 200 again before any numeric comparison.
     */
    public static final Key<Byte> HUAWEI_CAPTURE_MIRROR_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.captureMirrorSupported", byte.class);
    public static final Key<Byte> HUAWEI_FACE_BEAUTY_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.faceBeautySupported", byte.class);
    /**
     * Array-typed keys hand back the whole array from get, or null when the entry is absent. This
     * class fixes only the element type, not how many elements the array holds. Callers therefore
     * check both null and length before indexing into it.
     */
    public static final Key<int[]> HUAWEI_FACE_BEAUTY_RANGE = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.faceBeautyRange", int[].class);
    public static final Key<Byte> HUAWEI_LCD_COMPENSATE_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.lcdCompensateSupported", byte.class);
    /**
     * The name string is used exactly as written, including the spelling availbale that recurs in
     * several names below. Respelling it to match the field name would give the key a different
     * name string. Lookups go by that string, so the constant would then refer to a different
     * entry.
     */
    public static final Key<byte[]> HUAWEI_AVAILABLE_COLOR_EFFECT_MODES = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.availbaleEffectModes", byte[].class);
    public static final Key<int[]> HUAWEI_AVAILABLE_COLOR_EFFECT_RANGE = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.availbaleEffectRange", int[].class);
    public static final Key<Byte> HUAWEI_VIDEO_BEAUTY_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.videoBeatySupported", byte.class);
    /**
     * The contrast, saturation, brightness and metering keys on these four lines each have their
     * own byte[] key. Each is read on its own, so a device may return one of them while another
     * comes back null. Code that loops over them must check each result separately.
     */
    public static final Key<byte[]> HUAWEI_AVAILABLE_CONTRAST = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.availbaleContrast", byte[].class);
    public static final Key<byte[]> HUAWEI_AVAILABLE_SATURATION = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.availbaleSaturation", byte[].class);
    public static final Key<byte[]> HUAWEI_AVAILABLE_BRIGHTNESS = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.availbaleBrightness", byte[].class);
    public static final Key<byte[]> HUAWEI_AVAILABLE_METERING = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.availbaleMetering", byte[].class);
    /**
     * Burst support is a Byte key and burst count on the next line is an Integer key, with
     * unrelated name strings. A non-null support flag does not guarantee the count is present, so
     * the count needs its own null check.
     */
    public static final Key<Byte> HUAWEI_BURST_MODE_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.burstModeSupported", byte.class);
    public static final Key<Integer> HUAWEI_BURST_COUNT_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.burstCountSupported", int.class);
    public static final Key<Integer> HUAWEI_IGNORE_AF_STATE_SHOW_FOCUS_FRAME = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.ignoreAFStateShowFocusFrame", int.class);
    /**
     * The burst JPEG quality is typed Integer, not Byte. Its full int range is kept on read, and
     * nothing here bounds it to any particular interval.
     */
    public static final Key<Integer> HUAWEI_BURST_JPEG_QUALITY = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.burstJpegQuality", int.class);
    public static final Key<Byte> HUAWEI_ZSL_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.zslSupported", byte.class);
    public static final Key<Byte> HUAWEI_BEST_MODE_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.bestModeSupported", byte.class);
    public static final Key<Byte> HUAWEI_HDR_MOVIE_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.hdrMovieSupported", byte.class);
    public static final Key<Byte> HUAWEI_MANUAL_FOCUS_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.manualFocusSupported", byte.class);
    /**
     * The start value and the end value on the next line come from two independent Integer keys.
     * Nothing in this class ties them together or orders them. A caller forming a range from them
     * must handle either one being null and must not assume start is below end.
     */
    public static final Key<Integer> HUAWEI_MANUAL_VCM_START_VALUE = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.manualVcmStartValue", int.class);
    public static final Key<Integer> HUAWEI_MANUAL_VCM_END_VALUE = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.manualVcmEndValue", int.class);
    /**
     * This byte[] key lists dual-primary entries as raw signed bytes. Any mapping of those bytes
     * to modes lives with the code that reads the key, not here.
     */
    public static final Key<byte[]> HUAWEI_AVAILABLE_DUAL_PRIMARY = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.availbaleDualPrimary", byte[].class);
    public static final Key<Byte> HUAWEI_SMILE_DETECTION_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.smileDetectionSupported", byte.class);
    public static final Key<Byte> HUAWEI_SCOPE_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.hwScopeSupported", byte.class);
    public static final Key<Byte> HUAWEI_POST_PROCESS_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.postProcessSupported", byte.class);
    public static final Key<Byte> HUAWEI_DENOISE_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.denoiseSupported", byte.class);
    public static final Key<Byte> HUAWEI_BIG_APERTURE_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.bigApertureSupported", byte.class);
    /**
     * The field wording differs from its name string, which ends in bokehHalfFpSupported. Lookups
     * use only the string, so searching device data for the field's wording will not turn up this
     * entry.
     */
    public static final Key<Byte> HUAWEI_BIG_APERTURE_BACKGROUND_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.bokehHalfFpSupported", byte.class);
    /**
     * The supported aperture values arrive as a byte[], while the default aperture on the next
     * line is a single Float under a separate name. The two keys differ in element type, and this
     * class does not convert one into the other.
     */
    public static final Key<byte[]> HUAWEI_APERTURE_VALUE_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.apertureValueSupported", byte[].class);
    public static final Key<Float> HUAWEI_DEFAULT_APERTURE_VALUE = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.defaultApertureValue", float.class);
    public static final Key<Byte> HUAWEI_NICE_FOOD_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.niceFoodSupported", byte.class);
    public static final Key<Byte> HUAWEI_BEAUTY_1080P_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.beauty1080pSupported", byte.class);
    public static final Key<Byte> HUAWEI_VIDEO_CALLBACK_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.videoCallbackSupported", byte.class);
    /**
     * Although the field says AVAILABLE_EXPOSURE_MODES, it is built from the name
     * availbaleLightPaintingModes. Code that reads this constant gets whatever the device stores
     * under that string.
     */
    public static final Key<byte[]> HUAWEI_AVAILABLE_EXPOSURE_MODES = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.availbaleLightPaintingModes", byte[].class);
    public static final Key<byte[]> HUAWEI_AVAILABLE_RELAYOUT_MODES = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.availbaleRelayoutModes", byte[].class);
    /**
     * The exposure level range is an int[] key, unlike the byte[] lists around it. Its elements
     * therefore keep the full 32-bit int range on read.
     */
    public static final Key<int[]> HUAWEI_EXPOSURE_LEVEL_RANGE = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.exposureLevelRange", int[].class);
    public static final Key<byte[]> HUAWEI_AVAILABLE_ZALNORIA_ISO_VALUE = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.availbaleZalnoriaIso", byte[].class);
    public static final Key<byte[]> HUAWEI_AVAILABLE_ZALNORIA_EXPOSURE_VALUE = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.availbaleZalnoriaExposureTime", byte[].class);
    /**
     * The compensation flag, its Float step on the next line, and the EV step flag after it are
     * three separate keys. A missing step shows up as a null Float, not 0.0f. Dividing by an
     * unboxed missing step throws NullPointerException rather than producing infinity.
     */
    public static final Key<Byte> HUAWEI_EXPOSURE_COMPENSATION_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.hwExposureCompensationSupported", byte.class);
    public static final Key<Float> HUAWEI_EXPOSURE_COMPENSATION_STEP = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.hwExposureCompensationStep", float.class);
    public static final Key<Byte> HUAWEI_EV_STEP_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.multiplyEvStepSupported", byte.class);
    public static final Key<Byte> HUAWEI_ALLFOCUS_MODE_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.allfocusModeSupported", byte.class);
    public static final Key<int[]> HUAWEI_AVAILABLE_VIDEO_FPS = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.videoFpsSupported", int[].class);
    public static final Key<int[]> HUAWEI_AVAILABLE_FRONT_FLASH_LEVEL = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.availbaleFrontFlashLevel", int[].class);
    /**
     * The professional mode flag is read separately from the white-balance, exposure-time and ISO
     * range keys that follow it. Any combination of present and absent is possible, so each one
     * needs its own null check.
     */
    public static final Key<Byte> HUAWEI_PROFESSIONAL_MODE_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.professionalModeSupported", byte.class);
    public static final Key<int[]> HUAWEI_SENSOR_WB_RANGE = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.sensorWbRange", int[].class);
    /**
     * This name and the one on the next line use hyphens instead of the camel case their
     * neighbours use. The string is passed unchanged, so the hyphens are part of the key name and
     * cannot be normalised without changing which entry is read.
     */
    public static final Key<int[]> HUAWEI_SENSOR_EXPOSURETIME_RANGE = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.hw-sensor-exposure-range", int[].class);
    public static final Key<int[]> HUAWEI_SENSOR_ISO_RANGE = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.hw-sensor-iso-range", int[].class);
    public static final Key<Byte> HUAWEI_RAW_IMAGE_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.rawImgSupported", byte.class);
    public static final Key<Byte> HUAWEI_EXPOSURE_HINT_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.exposureHintSupported", byte.class);
    public static final Key<byte[]> HUAWEI_FLASH_ASSIST_FOCUS_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.solbeVikFocusSupported", byte[].class);
    public static final Key<Byte> HUAWEI_MONO_MODE_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.jalteRoSupported", byte.class);
    public static final Key<byte[]> HUAWEI_AVAILABLE_MONO_FILTER_MODES = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.availableMonoFilterModes", byte[].class);
    public static final Key<Byte> HUAWEI_DARK_RAIDER_MODE_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.darkRaiderModeSupported", byte.class);
    /**
     * Named VIDEO_STATUS_SUPPORTED but built from hwRequireVideoStatus. Like the other flags built
     * with byte.class, it reads back as a Byte that may be null.
     */
    public static final Key<Byte> HUAWEI_VIDEO_STATUS_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.hwRequireVideoStatus", byte.class);
    public static final Key<Byte> HUAWEI_PRE_CAPTURE_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.prepareCaptureSupported", byte.class);
    /**
     * Despite the ANDROID_HW_ prefix on the field, the name string sits under
     * com.huawei.device.capabilities like its neighbours. The Java prefix has no bearing on
     * lookup.
     */
    public static final Key<byte[]> ANDROID_HW_SUPPORTED_COLOR_MODES = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.supportedColorModes", byte[].class);
    /**
     * This name string uses underscores (supported_iso_values), unlike the camel-case names around
     * it. It must be kept as written to refer to the same entry.
     */
    public static final Key<byte[]> ANDROID_HW_SUPPORTED_ISO_VALUE = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.supported_iso_values", byte[].class);
    public static final Key<Byte> HUAWEI_PRE_LCD_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.lcdFlashStatusSupported", byte.class);
    public static final Key<Byte> HUAWEI_AF_TRIGGER_LOCK_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.afTriggerLockSupported", byte.class);
    /**
     * The field is prefixed QCOM_, yet its name is serviceHostQcomAfLockSupported under the
     * com.huawei prefix. It is a separate key from the AF trigger lock flag above and the
     * binderized AF lock flag further down. Each of the three may be present or absent
     * independently.
     */
    public static final Key<Byte> QCOM_AF_LOCK_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.serviceHostQcomAfLockSupported", byte.class);
    public static final Key<Byte> HUAWEI_MAKEUP_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.makeUpSupported", byte.class);
    public static final Key<byte[]> HUAWEI_SUPPORTED_MAKEUP_MODES = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.makeUpEffectSupported", byte[].class);
    public static final Key<Byte> HUAWEI_DM_WATERMARK_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.dmWaterMarkSupported", byte.class);
    /**
     * The field name ends in RANGE but the key is declared byte[]. Each element is a signed byte,
     * and no start/end pairing is imposed by this declaration.
     */
    public static final Key<byte[]> HUAWEI_FRONT_VIRTUAL_EFFECT_SUPPORTED_RANGE = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.frontVirtualEffectSupportedValue", byte[].class);
    /**
     * The dual primary single reprocess flag is a Byte key. A primary single reprocess flag
     * further down uses a different name string (PrimarySingleReprocessINAI), so the two are read
     * independently.
     */
    public static final Key<Byte> HUAWEI_DUAL_PRIMARY_SINGLE_REPROCESS = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.dualPrimarySingleReprocess", byte.class);
    public static final Key<Byte> HUAWEI_VDR_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.vdrSupported", byte.class);
    /**
     * These resolution-related keys, down through the secondary sensor keys, are all int[]. How
     * many ints describe one size is not fixed here, so any parser must guard array lengths before
     * reading pairs.
     */
    public static final Key<int[]> HUAWEI_SUPER_RESOLUTION_PICTURE_SIZE = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.superResolutionPictureSize", int[].class);
    public static final Key<int[]> HUAWEI_ULTRA_HIGH_PIXEL = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.ultraHighPixel", int[].class);
    public static final Key<int[]> HUAWEI_MIN_SUPER_RESOLUTION = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.minSuperResolution", int[].class);
    public static final Key<int[]> HUAWEI_OVERDEFAULT_RESOLUTION_PICTURE_SIZE = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.overdefaultResolutionPictureSize", int[].class);
    /**
     * This key and the next are built from the hwSub names (hwSubActiveArraySize and
     * hwSubSensorJpegSize). The field spelling SENCONDARY is what Java callers must reference,
     * while the string is what the device is asked for.
     */
    public static final Key<int[]> HUAWEI_SENCONDARY_SENSOR_PIXEL_ARRAY_SIZE = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.hwSubActiveArraySize", int[].class);
    public static final Key<int[]> HUAWEI_SENCONDARY_SENSOR_SUPPORTED_SIZE = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.hwSubSensorJpegSize", int[].class);
    public static final Key<Byte> HUAWEI_TWO_PICTURES = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.twoPicturesSupported", byte.class);
    /**
     * The optical zoom threshold is a byte[] key. The Byte on the next line is built from
     * highVideoCallbackThresholdSupported, so despite its THRESHOLD field name it reads a support
     * entry, not a numeric limit.
     */
    public static final Key<byte[]> HUAWEI_OPTICAL_ZOOM_THRESHOLD = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.opticalZoomThreshold", byte[].class);
    public static final Key<Byte> HUAWEI_VIDEO_CALLBACK_THRESHOLD = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.highVideoCallbackThresholdSupported", byte.class);
    public static final Key<Byte> HUAWEI_DONOT_SUPPORT_HWCAMERA = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.donotSupportHwCamera", byte.class);
    public static final Key<Byte> HUAWEI_WATCH_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.hwWatchSupported", byte.class);
    public static final Key<int[]> HUAWEI_QUICKTHUMBNAIL_SUPPORTED_SIZE = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.quickthumbnailResolutionSupported", int[].class);
    /**
     * The field says FAST_NOTIFY, but the name string is fastBinderSupported. Renaming either side
     * leaves the other untouched.
     */
    public static final Key<Byte> HUAWEI_FAST_NOTIFY_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.fastBinderSupported", byte.class);
    /**
     * This threshold is declared Byte, so a value read through it is limited to -128..127. Larger
     * stored values wrap to negative, as with any Java byte.
     */
    public static final Key<Byte> HUAWEI_BIG_APERTURE_ZOOM_THRESHOLD = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.bigApertureZoomThreshold", byte.class);
    public static final Key<Byte> HUAWEI_VIDEO_STABILIZATION_DEFAULT_ON = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.hwVideoStabilizationDefaultOn", byte.class);
    public static final Key<Byte> HUAWEI_APERTURE_MONO_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.bigApertureMonoSupported", byte.class);
    public static final Key<Byte> HUAWEI_SEAMLESS_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.seamlessSupported", byte.class);
    public static final Key<Byte> HUAWEI_PORTRAIT_MODE_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.portraitModeSupported", byte.class);
    public static final Key<Byte> HUAWEI_3D_MODEL_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.hw3DModelSupported", byte.class);
    /**
     * The calibration data comes back as an opaque byte[]. Any interpretation of its contents
     * belongs to the code that reads it.
     */
    public static final Key<byte[]> HUAWEI_HDC_CALIBRATE_DATA = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.hwHdcCalibrateData", byte[].class);
    /**
     * The depth stream configurations are an int[] key. Like the other stream configuration lists,
     * its grouping of ints into entries is left to the caller.
     */
    public static final Key<int[]> HUAWEI_AVAILABLE_DEPTH_STREAM_CONFIGURATIONS = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.hwAvailableDepthStreamConfigurations", int[].class);
    /**
     * The optical max zoom here and the burst max zoom two lines down are Byte keys, while the
     * line between them reads a Float from a name ending in Float. They are three separate
     * entries; none is derived from another in this class.
     */
    public static final Key<Byte> HUAWEI_OPTICAL_MAX_ZOOM_VALUE = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.opticalMaxZoomValue", byte.class);
    public static final Key<Float> HUAWEI_OPTICAL_ACTUAL_MAX_ZOOM_VALUE = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.opticalMaxZoomValueFloat", float.class);
    public static final Key<Byte> HUAWEI_BURST_OPTICAL_MAX_ZOOM_VALUE = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.burstMaxZoomValue", byte.class);
    public static final Key<Byte> HUAWEI_OPTICAL_ZOOM_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.opticalZoomSupported", byte.class);
    /**
     * Named AE_COMPENSATION_RANGE, this key reads hwCompensationRange. It is an int[], unlike the
     * Float step and Byte flags used for exposure compensation above.
     */
    public static final Key<int[]> HUAWEI_AE_COMPENSATION_RANGE = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.hwCompensationRange", int[].class);
    public static final Key<Byte> HUAWEI_FRONT_GESTURE_MODE_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.hwFrontgestureDetectionSupported", byte.class);
    public static final Key<Byte> HUAWEI_SLOWMOTION_NO_ZOOM = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.slowmoNoZoom", byte.class);
    public static final Key<Byte> HUAWEI_PORTRAIT_ADJUST_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.portraitApertureAdjustingSupported", byte.class);
    /**
     * The big-aperture resolution list is an int[]. It is read separately from the big-aperture
     * support flags above, so its presence does not follow from those flags being set.
     */
    public static final Key<int[]> HUAWEI_BIG_APERTURE_RESOLUTION_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.bigApertureSupportedResolution", int[].class);
    /**
     * The name string quickThumbnailRotated is also passed by
     * HUAWEI_QUICKTHUMBNAIL_ROTATE_SUPPORTED two lines below. Both constants name the same entry
     * with the same byte.class token, and editing one string without the other makes them diverge.
     */
    public static final Key<Byte> HUAWEI_QUICK_THUMBNAIL_ROTATED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.quickThumbnailRotated", byte.class);
    public static final Key<Byte> HUAWEI_QUADRA_REMOSAIC_HD_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.remosaicSupported", byte.class);
    /**
     * Built with the same name and token as HUAWEI_QUICK_THUMBNAIL_ROTATED. Reading either
     * constant asks for the same quickThumbnailRotated entry.
     */
    public static final Key<Byte> HUAWEI_QUICKTHUMBNAIL_ROTATE_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.quickThumbnailRotated", byte.class);
    public static final Key<Byte> HUAWEI_CLICK_DOWN_CAPTURE_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.clickDownCaptureSupported", byte.class);
    public static final Key<Byte> HUAWEI_INTERRUPTED_TAF_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.interruptedTafSupported", byte.class);
    /**
     * The three memory keys here are int[]. Each is a distinct name, so a device may report a
     * requirement list without the released lists, or the reverse.
     */
    public static final Key<int[]> HUAWEI_MEMORY_REQUIREMENT_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.hwCameraMemoryRequirementSupported", int[].class);
    public static final Key<int[]> HUAWEI_MEMORY_RELEASED_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.hwCameraMemoryReleasedSupported", int[].class);
    public static final Key<int[]> HUAWEI_SCENE_MEMORY_RELEASED_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.hwCameraSceneMemoryReleasedSupported", int[].class);
    public static final Key<Byte> HUAWEI_AF_LOCK_BINDERIZED_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.afLockBinderizedSupported", byte.class);
    public static final Key<Byte> HUAWEI_APP_BIND_CORE_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.appBindCoreSupported", byte.class);
    /**
     * Both the field and the name string are phrased as "not supported", the reverse of most flags
     * here. The string carries the spelling vidoe, which is part of the key name as written.
     */
    public static final Key<Byte> HUAWEI_VIDEO_BIG_APERTURE_NOT_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.vidoeBigApertureNotSupported", byte.class);
    public static final Key<Byte> HUAWEI_AUTO_SWITCH_WIDE_FOV_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.autoSwitchWideFovSupported", byte.class);
    public static final Key<Byte> HUAWEI_FRONT_ZOOM_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.frontZoomSupport", byte.class);
    /**
     * The fields on this line and the next two begin with HAUWEI_, while their strings use the
     * usual com.huawei prefix. Java references must use the field spelling exactly as declared.
     */
    public static final Key<Byte> HAUWEI_SMART_SUGGEST_SUPPORT = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.smartSuggestSupported", byte.class);
    public static final Key<Byte> HAUWEI_SMART_SUGGEST_BEAUTY_SUPPORT = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.smartSuggestBeautySupported", byte.class);
    public static final Key<Byte> HAUWEI_HW_FRONT_DUAL_REGIONS_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.frontDualRegionsSupported", byte.class);
    /**
     * The HDC zoom ratio is a Float key. It is unrelated in type to the Byte optical zoom keys,
     * and a missing entry gives null rather than a default ratio.
     */
    public static final Key<Float> HUAWEI_HDC_ZOOM_RATIO = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.hwHdcZoomRatio", float.class);
    public static final Key<int[]> HUAWEI_PORTRAIT_MODE_SUPPORTED_RESOLUTION = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.portraitModeSupportedResolution", int[].class);
    public static final Key<Byte> HAUWEI_SMART_FOCUS_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.smartFocusSupported", byte.class);
    /**
     * The field mentions a first valid frame, but the string is hwHisiliconPlatform. The
     * first-valid-frame name itself is read by the separate key on the next line.
     */
    public static final Key<Byte> HUAWEI_HISI_FIRST_VALID_FRAME_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.hwHisiliconPlatform", byte.class);
    public static final Key<Byte> HUAWEI_FIRST_VALID_FRAME_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.firstValidFrameSupported", byte.class);
    /**
     * The HDR capture count is a single Integer, while the HDR exposure list two lines down is an
     * int[]. Nothing here checks that the list length matches the count.
     */
    public static final Key<Integer> HUAWEI_HDR_CAPTURE_NUMBERS = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.hdrCaptureNumbers", int.class);
    public static final Key<Byte> HUAWEI_PERFORMANCE_MODE_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.performanceModeSupported", byte.class);
    public static final Key<int[]> HUAWEI_HDR_EXPOSURE_PARAM_LIST = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.hdrExposureList", int[].class);
    /**
     * Preview and capture matched sizes are two independent int[] keys. A caller pairing preview
     * and capture sizes by index must confirm both arrays are present and of compatible length.
     */
    public static final Key<int[]> HUAWEI_DUAL_MATCHED_PREVIEW_SIZES = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.dualPreviewMatchSizes", int[].class);
    public static final Key<int[]> HUAWEI_DUAL_MATCHED_CAPTURE_SIZES = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.dualCaptureMatchSizes", int[].class);
    public static final Key<Byte> HUAWEI_SUPER_SLOW_MOTION_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.superSlowMotionSupported", byte.class);
    public static final Key<Byte> HUAWEI_DUAL_CAPTURE_NONEED_ROTATION = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.dualCaptureNoNeedRotation", byte.class);
    public static final Key<Byte> HUAWEI_SUPERFAST_CAPTURE_MODE_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.superfastshotModeSupported", byte.class);
    public static final Key<Byte> HUAWEI_CIRCLE_LCD_COMPENSATION_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.hwCircleLcdComp", byte.class);
    public static final Key<Byte> HUAWEI_SMART_CAPTURE_SUPPORT = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.norraToSupported", byte.class);
    public static final Key<Byte> HUAWEI_FAIR_LIGHT_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.fairlightSupported", byte.class);
    public static final Key<byte[]> HUAWEI_FAIR_LIGHT_VALUE_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.fairlightValueSupported", byte[].class);
    public static final Key<Byte> HUAWEI_FRONT_CASIO_MEIWO_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.frontCasioMeiwoSupported", byte.class);
    /**
     * The name string starts with a digit after the final dot and uses hyphens
     * (4d-tracking-supported). It is passed as written, like every other name in this class.
     */
    public static final Key<Byte> HUAWEI_4D_TRACKING_SUPPORT = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.4d-tracking-supported", byte.class);
    public static final Key<int[]> HUAWEI_CAPTURE_RAW_STREAM_CONFIGURATIONS = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.hwCaptureRawStreamConfigurations", int[].class);
    public static final Key<int[]> HUAWEI_SUPER_HIGH_ISO_EXPOSURE_TIME_VALUE = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.superHighISOExposureTimeValue", int[].class);
    public static final Key<Byte> HUAWEI_PORTRAIT_MOVIE_MODE_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.portraitMovieModeSupported", byte.class);
    public static final Key<Byte> HUAWEI_SENSOR_HDR_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.sensorHdrSupported", byte.class);
    public static final Key<Byte> HUAWEI_SENSOR_HDR_SWITCH_SHOW_NAME = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.hwSensorHdrSwitchShowName", byte.class);
    public static final Key<Byte> HUAWEI_BACK_PHOTO_SENSOR_HDR_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.sensorHdrCapSupported", byte.class);
    public static final Key<int[]> HUAWEI_AVAILABLE_VIDEO_SENSORHDR_CONFIGURATIONS = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.hwAvailableVideoSensorHdrConfigurations", int[].class);
    public static final Key<Byte> HUAWEI_VIDEO_HDR_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.videoHdrSupported", byte.class);
    /**
     * Named WIDE_ANGLE_ZOOM_CAPABILITY, this key reads the plain name zoomCapability. The
     * dual-video and base-ratio capability keys that follow each have their own name.
     */
    public static final Key<int[]> HUAWEI_WIDE_ANGLE_ZOOM_CAPABILITY = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.zoomCapability", int[].class);
    public static final Key<int[]> HUAWEI_ZOOM_CAPABILITY_DUAL_VIDEO = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.dualVideoZoomCapability", int[].class);
    public static final Key<int[]> HUAWEI_BASE_RATIO_CAPABILITY = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.baseRatioCapability", int[].class);
    /**
     * The TEL2 field on the next line reads the same name with TeleTwo appended. The two are
     * separate int[] entries and may differ in length.
     */
    public static final Key<int[]> HUAWEI_SMOOTH_ZOOM_SCENE_SUPPORT = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.hwSmoothZoomSceneSupported", int[].class);
    public static final Key<int[]> HUAWEI_SMOOTH_ZOOM_SCENE_SUPPORT_TEL2 = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.hwSmoothZoomSceneSupportedTeleTwo", int[].class);
    public static final Key<int[]> HUAWEI_AVAILABLE_VIDEO_WIDE_CONFIGURATIONS = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.hwAvailableVideoWideConfigurations", int[].class);
    /**
     * The field says SPECIAL_ZOOM_CAPABILITY, but the string is normalVideoZoomCapability.
     */
    public static final Key<int[]> HUAWEI_SPECIAL_ZOOM_CAPABILITY = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.normalVideoZoomCapability", int[].class);
    public static final Key<Byte> HUAWEI_BEAUTY_SETTING_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.specificBeautyModeSupported", byte.class);
    /**
     * The default parameters and the for-off variant on the next line are byte[] keys.
     * HUAWEI_BEAUTY_SETTING_DEFAULT_PARA_NEW, three lines down, is a single Byte, so it cannot be
     * read as an array despite the similar field name.
     */
    public static final Key<byte[]> HUAWEI_BEAUTY_SETTING_DEFAULT_PARA = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.specificBeautyDefaultParam", byte[].class);
    public static final Key<byte[]> HUAWEI_BEAUTY_SETTING_DEFAULT_PARA_FOR_OFF = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.specificBeautyDefaultParamForOff", byte[].class);
    public static final Key<Byte> HUAWEI_BEAUTY_SETTING_DEFAULT_SWITCH = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.specificBeautyDefaultSwitch", byte.class);
    public static final Key<Byte> HUAWEI_BEAUTY_SETTING_DEFAULT_PARA_NEW = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.specificBeautyDefaultParamNew", byte.class);
    public static final Key<Byte> HUAWEI_BEAUTY_SETTING_SKIN_SMOOTH = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.specificBeautySkinSmoothSupported", byte.class);
    /**
     * Front and rear skin tone ranges are separate byte[] keys. A device may supply one side and
     * leave the other null.
     */
    public static final Key<byte[]> HUAWEI_BEAUTY_SETTING_FRONT_SKIN_TONE = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.specificBeautyFrontSkinToneRange", byte[].class);
    public static final Key<byte[]> HUAWEI_BEAUTY_SETTING_REAR_SKIN_TONE = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.specificBeautyRearSkinToneRange", byte[].class);
    public static final Key<Byte> HUAWEI_BEAUTY_SETTING_FRONT_FACE_SLENDER = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.specificBeautyFrontFaceSlenderSupported", byte.class);
    public static final Key<Byte> HUAWEI_BEAUTY_SETTING_REAR_FACE_SLENDER = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.specificBeautyRearFaceSlenderSupported", byte.class);
    public static final Key<byte[]> HUAWEI_BEAUTY_SETTING_SKIN_SMOOTH_VALUES = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.specificBeautySkinSmoothRange", byte[].class);
    public static final Key<byte[]> HUAWEI_BEAUTY_SETTING_FACE_SLENDER_VALUES = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.specificBeautyFaceSlenderValues", byte[].class);
    public static final Key<Byte> HUAWEI_SMART_ZOOM_SUPPORT = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.smartZoomSupported", byte.class);
    public static final Key<Byte> HUAWEI_VIDEO_BOKEH_SPOT_SHAPE_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.videoBokehSpotShapeSupported", byte.class);
    public static final Key<byte[]> HUAWEI_VIDEO_BOKEH_SPOT_SHAPE_VALUE_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.videoBokehSpotShapeValueSupported", byte[].class);
    /**
     * The default bokeh mode is an Integer. The bokeh spot shape keys above it use Byte and
     * byte[], so values from these keys do not share one type.
     */
    public static final Key<Integer> HUAWEI_VIDEO_DEFAULT_BOKEH_MODE_VALUE = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.defaultBokehModeValue", int.class);
    public static final Key<Byte> HUAWEI_BOKEHALGO_VENDOR_TYPE = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.bokehAlgoVendorType", byte.class);
    public static final Key<Byte> HUAWEI_YUV_ROTATED_SUPPORT = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.isSupportYuvRotated", byte.class);
    /**
     * The full-resolution feature key is an Integer, even though many feature entries here are
     * Byte. Its name string is hwFullResolutionSupportFeature; the field spelling FEATUREE stays
     * as declared for Java references.
     */
    public static final Key<Integer> HUAWEI_FULLRESOLUTION_SUPPORT_FEATUREE = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.hwFullResolutionSupportFeature", int.class);
    public static final Key<Byte> HUAWEI_STRUCTURE_LIGHT_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.hwStructuredLightSupported", byte.class);
    public static final Key<Byte> HUAWEI_WIDE_ANGLE_SUPPORT = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.wideModeSupported", byte.class);
    public static final Key<int[]> HUAWEI_AVAILABLE_VIDEO_STABILIZATION_CONFIGURATIONS = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.hwAvailableVideoStabilizationConfigurations", int[].class);
    public static final Key<Byte> HUAWEI_PRIMARY_SINGLE_REPROCESS_INAI = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.PrimarySingleReprocessINAI", byte.class);
    public static final Key<Byte> HUAWEI_TELE_MODE_SUPPORT = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.teleModeSupported", byte.class);
    public static final Key<Byte> HUAWEI_TOF_MODE_SUPPORT = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.tofSupported", byte.class);
    public static final Key<Byte> HUAWEI_MAIN_MODE_SUPPORT = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.mainModeSupported", byte.class);
    /**
     * The AI video key is declared with int.class and yields an Integer, although its string ends
     * in Supported. Code expecting a Byte here will not compile against Key<Integer>.
     */
    public static final Key<Integer> HUAWEI_AI_VIDEO_SUPPORT = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.aiMovieModeSupported", int.class);
    public static final Key<Byte> ANDROID_HW_BODYSHAPING_MODE_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.bodyShapingModeSupported", byte.class);
    public static final Key<int[]> HUAWEI_AVAILABLE_VIDEO_BEAUTY_CONFIGURATIONS = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.hwAvailableWeltaNixConfigurations", int[].class);
    public static final Key<Byte> HUAWEI_SUPER_CAMERA_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.superCameraSupported", byte.class);
    public static final Key<Byte> HUAWEI_AISHAPING_SUPPORT = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.aiShapingSupported", byte.class);
    public static final Key<byte[]> HUAWEI_AISHAPING_VALUES = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.aiShapingRange", byte[].class);
    public static final Key<Byte> HUAWEI_SUPER_MACRO_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.superMacroSupported", byte.class);
    public static final Key<Byte> HUAWEI_MACRO_MODE_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.macroModeSupported", byte.class);
    public static final Key<Byte> HUAWEI_AVAILABLE_COLOR_EFFECT_NEW_UX_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.filterNewUxSupported", byte.class);
    public static final Key<int[]> HUAWEI_QUARTER_SIZE = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.quartersizes", int[].class);
    public static final Key<Byte> ANDROID_HW_VIDEO_WATERMARK_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.videoWatermarkSupported", byte.class);
    /**
     * This name string uses the com.mediatek prefix rather than com.huawei.device.capabilities.
     * The MTK-prefixed field on the next line uses the com.huawei prefix, so the field prefix does
     * not indicate which name space a key reads.
     */
    public static final Key<int[]> MTK_AVAILABLE_SMVR_MODES = KeyGenerator.generateCharacteristicsKey("com.mediatek.smvrfeature.availableSmvrModes", int[].class);
    public static final Key<int[]> MTK_AVAILABLE_SUPER_SLOW_MOTION_FPS = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.superSlowMotionFpsList", int[].class);
    public static final Key<int[]> HUAWEI_HUAWEI_AI_ULTRA_PHOTO_SUPPORTED_SIZE = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.aiUltraPhotoSupportedSize", int[].class);
    public static final Key<int[]> ANDROID_HW_VIDEO_DYNAMIC_FPS_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.normalVideoDynamicFPSCapability", int[].class);
    public static final Key<Byte> HUAWEI_BEAUTY_STABILIZATION_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.hwBeautyStabilizationSupported", byte.class);
    public static final Key<Byte> HUAWEI_HIGHT_RESOLUTION_BEAUTY_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.videoHighResBeautySupported", byte.class);
    /**
     * This key passes Byte.class, the boxed class, where most Byte keys pass byte.class. The field
     * is still typed Key<Byte>.
     */
    public static final Key<Byte> HW_VIDEO_ALL_RESOLUTION_DYNAMIC_FPS_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.VideoAllResolutionDynamicFpsSupportCapability", Byte.class);
    /**
     * Although the field ends in SUPPORTED, its token is int.class, so it yields an Integer from
     * the name frontNightModes. Assigning the result to a Byte does not compile.
     */
    public static final Key<Integer> HUAWEI_FRONT_SUPER_NIGHT_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.frontNightModes", int.class);
    public static final Key<Byte> HUAWEI_DUAL_VIDEO_SUPPORT = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.dualVideoSupported", byte.class);
    public static final Key<Byte> HUAWEI_DUAL_VIDEO_DEVICE_TYPE = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.dualVideoDeviceType", byte.class);
    public static final Key<int[]> HUAWEI_AVAILABLE_VIDEO_RESOLUTION_FPS = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.videoResolutionFpsSupported", int[].class);
    public static final Key<Byte> HUAWEI_TIME_LAPSE_PRO_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.timeLapseProSupported", byte.class);
    public static final Key<Byte> HUAWEI_NON_AUTO_VIDEO_FPS = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.nonAutoVideoFps", byte.class);
    /**
     * The default interval and the minimum interval on the next line are separate Integer keys.
     * Nothing here guarantees the default is at or above the minimum, so clamping between them is
     * left to the caller.
     */
    public static final Key<Integer> HUAWEI_TIME_LAPSE_PRO_DEFAULT_INTERVAL = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.timeLapseDefaultCapInterval", int.class);
    public static final Key<Integer> HUAWEI_TIMELAPSE_MIN_INTERVAL = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.timeLapseMinInterval", int.class);
    public static final Key<Byte> HUAWEI_TIME_LAPSE_4K_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.timeLapse4KSupported", byte.class);
    /**
     * boolean.class gives Key<Boolean>. Unboxing a null result from get into a boolean throws
     * NullPointerException, so absent entries need a null check first.
     */
    public static final Key<Boolean> ANDROID_HW_DUALIR_3DANIMOJI_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.dualir3DAnimojiSupported", boolean.class);
    public static final Key<int[]> HUAWEI_SUPER_SLOW_MOTION_AVAILABLE_CONFIGS = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.superSlowMotionAvailableConfigurations", int[].class);
    public static final Key<Byte> HUAWEI_BIG_APERTURE_1080P_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.bigApertureProSupported", byte.class);
    public static final Key<int[]> HUAWEI_SCENE_ZOOM_CAPABILITY = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.sceneZoomCapability", int[].class);
    /**
     * Both this key and the next are declared Integer, although their names read like flags. Their
     * full int value is returned, and callers should not assume only 0 or 1.
     */
    public static final Key<Integer> HUAWEI_START_RECORD_SMOOTH_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.hwStartRecordSmoothSupported", int.class);
    public static final Key<Integer> HUAWEI_SLOW_MOTION_BUFFER_UNCOMBINED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.slowMotionBufferUncombined", int.class);
    public static final Key<Byte> HUAWEI_VIDEO_DEBUG_INFO_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.videoDebugSupported", byte.class);
    public static final Key<int[]> HUAWEI_STREAM_CONFIGURATIONS = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.hwStreamConfigurations", int[].class);
    public static final Key<Byte> HUAWEI_APERTURE_VIDEO_STABILIZATION_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.videoApertureStabilizationSupported", byte.class);
    public static final Key<int[]> HUAWEI_SUPER_HIGH_ISO_VIDEO_VALUE = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.superHighISOVideoValue", int[].class);
    public static final Key<int[]> HUAWEI_VIDEO_RESOLUTION_SUPER_HIGH_ISO_VALUE = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.videoResolutionSuperHighISOValue", int[].class);
    public static final Key<Byte> HUAWEI_VIDEO_SNAPSHOT_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.videoSnapShotSupported", byte.class);
    public static final Key<Byte> HUAWEI_VIDEO_CALLBACK_STREAM_SNAPSHOT_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.videoCallbackStreamSnapshotSupported", byte.class);
    public static final Key<int[]> HUAWEI_SENSOR_HDR_SUPPORTED_LIST = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.sensorHdrSupportedList", int[].class);
    public static final Key<Byte> HUAWEI_4K_BEAUTY_KEEP_REMOSACI = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.video4kBeautyKeepSensorResolutionSupported", byte.class);
    /**
     * This key uses the com.mediatek prefix, while the QCOM key on the next line uses the
     * com.huawei prefix with the same final segment, availableregionface3a. The two full names
     * differ, so they are distinct keys.
     */
    public static final Key<int[]> HUAWEI_REGION_FACE_3A_AVAILABLE = KeyGenerator.generateCharacteristicsKey("com.mediatek.facefeature.availableregionface3a", int[].class);
    public static final Key<int[]> HUAWEI_QCOM_REGION_FACE_3A_AVAILABLE = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.availableregionface3a", int[].class);
    public static final Key<Byte> HUAWEI_QCOM_ORIGIN_MFNR_AVAILABLE = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.hwQComOriginMFNR", byte.class);
    public static final Key<Byte> HUAWEI_LIVE_PHOTO_BEST_MOMENT_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.livePhotoGarbeRixSupported", byte.class);
    public static final Key<int[]> HUAWEI_LIVE_PHOTO_BEST_MOMENT_AVAILABLE_RESOLUTIONS = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.livePhotoGarbeRixAvailableResolutions", int[].class);
    public static final Key<Byte> HUAWEI_SKETCH_PREVIEW_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.hwSketchPreviewSupport", byte.class);
    /**
     * The tele EIS threshold is a Float key. A missing entry gives null, and comparing a zoom
     * value against an unboxed null throws.
     */
    public static final Key<Float> HUAWEI_TELE_EIS_THRESHOLD = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.hwTeleEisThreshold", float.class);
    public static final Key<byte[]> HUAWEI_DUAL_STREAM_VIDEO_SCENE_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.dualStreamVideoScenesSupported", byte[].class);
    public static final Key<Byte> HUAWEI_EYE_DETECTION_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.hwEyeDetectionSupport", byte.class);
    public static final Key<Integer> HUAWEI_UNNEED_HINT_STABILIZING_SCENCES = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.hwUnneedHintStabilizingScenes", int.class);
    public static final Key<Byte> HUAWEI_SOFT_REMOSAIC_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.softRemosaicSupported", byte.class);
    public static final Key<Byte> HUAWEI_FRONT_SENSOR_REMOSAIC_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.frontSensorRemosaicSupported", byte.class);
    public static final Key<Byte> HUAWEI_SENSOR_REMOSAIC_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.sensorRemosaicSupported", byte.class);
    public static final Key<Byte> HUAWEI_NORMAL_MACRO_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.hwNormalMacro", byte.class);
    /**
     * The two MTK flags here read bokehNoZsl and zalnoriaNoZsl. Both are Byte keys read
     * independently of the ZSL support flag near the top of the class.
     */
    public static final Key<Byte> HUAWEI_MTK_APERTURE_NO_ZSL = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.bokehNoZsl", byte.class);
    public static final Key<Byte> HUAWEI_MTK_NIGHT_NO_ZSL = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.zalnoriaNoZsl", byte.class);
    public static final Key<Byte> HUAWEI_SUPER_CAMERA_MANUAL_AE_DISABLE = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.superCameraManualAeDisable", byte.class);
    public static final Key<Byte> HUAWEI_SMOOTH_ZOOM_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.smoothZoomSupported", byte.class);
    public static final Key<Byte> HUAWEI_SPECIAL_ZOOM_CAPTURE_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.specialZoomCaptureSupported", byte.class);
    public static final Key<Byte> HUAWEI_UNLIMITED_PREVIEW_SIZE = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.unlimitedPreviewSize", byte.class);
    public static final Key<Byte> HUAWEI_VIDEO_MODE_ALGO_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.hwVideoModeAlgoSupported", byte.class);
    /**
     * The platform face detection key is an Integer, not a Byte flag. Its whole int value is
     * available to the caller.
     */
    public static final Key<Integer> HUAWEI_USE_PLATFORM_FACE_DETECTION = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.usePlatformFaceDetection", int.class);
    public static final Key<Byte> HUAWEI_SMART_FOLLOW_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.trackingModeSupported", byte.class);
    public static final Key<Byte> HUAWEI_TELE_TRACKING_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.telePreviewTrackingSupported", byte.class);
    /**
     * The smart follow ratio is a Float built from trackingModeZoomRatio, matching the
     * trackingMode wording used by HUAWEI_SMART_FOLLOW_SUPPORTED rather than the SMART_FOLLOW
     * field wording.
     */
    public static final Key<Float> HUAWEI_SMART_FOLLOW_ZOOM_RATIO = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.trackingModeZoomRatio", float.class);
    /**
     * The name string uses underscores (huawei_ips_supported), unlike the camel-case names around
     * it. It has to stay exactly as written.
     */
    public static final Key<Byte> HUAWEI_IMAGE_PROCESS_SERVER_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.huawei_ips_supported", byte.class);
    public static final Key<int[]> HUAWEI_SMART_FOLLOW_SENSOR_SIZE = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.trackingModeSensorSize", int[].class);
    public static final Key<int[]> HUAWEI_SKETCH_PREVIEW_SCENE_MODE = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.hwSketchPreviewSceneMode", int[].class);
    public static final Key<Integer> HUAWEI_AE_TIMEOUT_THRESHOLD = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.aeTimeoutThreshold", int.class);
    /**
     * The name string starts its last segment with a capital (PanoramaResolution). The
     * capitalisation is part of the string and is not normalised here.
     */
    public static final Key<int[]> HUAWEI_BACK_PANORAMA_RESOLUTION = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.PanoramaResolution", int[].class);
    public static final Key<Byte> HUAWEI_STORY_MODE_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.storyModeSupported", byte.class);
    public static final Key<int[]> HUAWEI_STORY_SENSOR_SIZE = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.storySensorSize", int[].class);
    /**
     * Named DEFAULT_FOV, this int[] key reads storyDefaultFov, alongside the story mode and story
     * sensor size keys just above it.
     */
    public static final Key<int[]> HUAWEI_DEFAULT_FOV = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.storyDefaultFov", int[].class);
    public static final Key<Byte> HUAWEI_PRO_MODE_CUSTOM_ISO_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.proModeCustomIsoSupported", byte.class);
    public static final Key<Integer> HUAWEI_VIDEO_MODE_RES_PERSIST_TYPE = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.videoModeResPersistType", int.class);
    public static final Key<Byte> HUAWEI_CLOSE_MTK_FRONT_ZALNORIA = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.closeFrontZalnoria", byte.class);
    public static final Key<Byte> HUAWEI_FULL_ZOOM_CAPABILITY_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.fullZoomCapabilitySupported", byte.class);
    public static final Key<Byte> HUAWEI_ENABLE_CUST_SPECIAL_QUICK_CHOICE = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.hwEnableCustSpecialQuickChoice", byte.class);
    /**
     * The EIS wide base ratio is a Float key. It is independent of the base ratio capability int[]
     * declared earlier.
     */
    public static final Key<Float> HUAWEI_EIS_WIDE_BASE_RATIO = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.eisWideBaseRatio", float.class);
    /**
     * The long field name and its string, videoSnapShotUsePhotoStreamSupported, share no wording
     * about 60 fps. The string decides the lookup.
     */
    public static final Key<Byte> HUAWEI_SNAP_SHOT_USE_CAPTURE_FLOW_IN_60_FPS_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.videoSnapShotUsePhotoStreamSupported", byte.class);
    public static final Key<Byte> HUAWEI_PORTRAIT_BOKEH_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.beautyBokehSupported", byte.class);
    public static final Key<Byte> HUAWEI_PORTRAIT_SLOW_SHUTTER_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.PortraitSlowShutterSupported", byte.class);
    public static final Key<Byte> HUAWEI_SPECIFIC_PORTRAIT_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.hwSpecificPortraitSupported", byte.class);
    /**
     * Named MTK_ZOOM_SWITCH_WIDE_TYPE, this key reads needHotplug. Like the other Byte keys, it
     * returns a signed value or null.
     */
    public static final Key<Byte> HUAWEI_MTK_ZOOM_SWITCH_WIDE_TYPE = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.needHotplug", byte.class);
    public static final Key<Byte> HUAWEI_MFNR_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.hwMfnrModeSupported", byte.class);
    public static final Key<Byte> HUAWEI_SUPER_EIS_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.superEisVideoSupported", byte.class);
    public static final Key<Integer> HUAWEI_VIDEO_FULL_SCREEN_SPECIAL_UI = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.videoFullscreenSpecialUi", int.class);
    public static final Key<Byte> HUAWEI_FRONT_BEAUTY_SUPER_SLOW_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.frontBeautySuperSlowMotionSupported", byte.class);
    /**
     * The field says DEFAULT_VALUE, but the string is portraitBokehDefaultOff. Code reading it
     * gets whatever the device stores under that name.
     */
    public static final Key<Byte> HUAWEI_PORTRAIT_BOKEH_DEFAULT_VALUE = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.portraitBokehDefaultOff", byte.class);
    public static final Key<Byte> CAMERA_HW_FFSENSOR_AF_DISCARD_SUPPORT = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.ffSensorAfDiscardSupported", byte.class);
    public static final Key<Byte> HUAWEI_PROFESSIONAL_RAW_CAPTURE_MODE_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.hwProfessionalRawCaptureMode", byte.class);
    public static final Key<Byte> CAMERA_HW_FRONT_LIGHT_COMPENSATION_SUPPORT = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.frontLightCompensation", byte.class);
    /**
     * The resolution threshold is a Byte, so any value read through it lies in -128..127. A
     * threshold stored as 150, for example, would arrive as -106 unless masked with & 0xFF.
     */
    public static final Key<Byte> HUAWEI_CAMERA_RESOLUTION_THRESHOLD = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.roHwcameraResolutionThreshold", byte.class);
    public static final Key<Byte> CAMERA_HW_SUB_PORTRAIT_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.subPortraitSupported", byte.class);
    public static final Key<Byte> CAMERA_HW_FRONT_SUB_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.frontSubSupported", byte.class);
    public static final Key<byte[]> HUAWEI_EXCLUSIVE_CAPTURE_STREAM_RESOLUTION_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.exclusiveCaptureStreamResolutionSupport", byte[].class);
    public static final Key<Byte> HUAWEI_SHORT_VIDEO_SLOW_CAF_UNSUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.shortVideoSlowCafUnSupported", byte.class);
    /**
     * This key passes Integer.class, not int.class; both carry type Class<Integer>, so the field
     * is Key<Integer> either way. HUAWEI_QCOM_SENSOR_RATE_RECOM further down does the same.
     */
    public static final Key<Integer> HUAWEI_DUAL_VIDEO_FRONT_ZOOM = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.frontDualViewZoomRatio", Integer.class);
    public static final Key<Byte> HUAWEI_FRONT_TIME_LAPSE_1080P_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.timeLapse1080PSupported", byte.class);
    public static final Key<int[]> HUAWEI_FRONT_PORTRAIT_FULL_RESOLUTION = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.frontPortraitFullResolution", int[].class);
    /**
     * The restart time is read from cameraHalServerRestartTime as an Integer. No unit or range is
     * implied by this declaration.
     */
    public static final Key<Integer> HUAWEI_CAMERA_RESTART_TIME = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.cameraHalServerRestartTime", int.class);
    public static final Key<int[]> HW_ZOOM_PERFORMANCE = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.zoomPerformance", int[].class);
    public static final Key<Byte> HW_TARGET_ZOOM_RATIO_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.targetZoomRatioSupported", byte.class);
    /**
     * The front capture max resolution is an int[], like FRONT_SENSOR_PREVIEW_RESOLUTION_LIMIT two
     * lines down. Both need length checks before their elements are read.
     */
    public static final Key<int[]> HW_FRONT_CAPTURE_MAX_RESOLUTION = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.frontCaptureMaxResolution", int[].class);
    public static final Key<Byte> LOW_CAPABILITY_PLATFORM = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.lowCapabilityPlatform", byte.class);
    public static final Key<int[]> FRONT_SENSOR_PREVIEW_RESOLUTION_LIMIT = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.frontSensorPreviewResolutionLimit", int[].class);
    public static final Key<Byte> HUAWEI_CAMERA_MONO_VIDEO_SUPPORT = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.monoVideoSupported", byte.class);
    public static final Key<Integer> HUAWEI_QCOM_SENSOR_RATE_RECOM = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.sensorRecomRate", Integer.class);
    public static final Key<Byte> HW_PREVIEW_NV12_SUPPORT = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.previewNv12Supported", byte.class);
    public static final Key<int[]> VIDEO_FULL_SCREEN_SIZE_RECOMMEND = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.videoFullscreenRecommendedSize", int[].class);
    public static final Key<Byte> HW_LIVE_PHOTO_NEED_NV12_CONVERT = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.livePhotoNeedNv12Convert", byte.class);
    /**
     * This NV12 key and the one on the next line have near-identical strings,
     * timeLapseNv12Supported and timeLapseVideoNv12Supported. They are separate entries, even
     * though the field names differ only by FRONT_.
     */
    public static final Key<Byte> HW_TIME_LAPSE_NV12_SUPPORT = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.timeLapseNv12Supported", byte.class);
    public static final Key<Byte> HW_TIME_LAPSE_NV12_FRONT_SUPPORT = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.timeLapseVideoNv12Supported", byte.class);
    public static final Key<Byte> FLASH_SUPPORT_ON_MANUAL_ADJUST_AE = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.proManualAdjustAeFlashCloseSupported", byte.class);
    /**
     * The name string uses underscores and lower case (hw_highres_is_ai) and is kept exactly as
     * written.
     */
    public static final Key<Byte> HIGHT_PIXEL_MODE_DEFAULT_SUPPORT_IS_AI = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.hw_highres_is_ai", byte.class);
    public static final Key<int[]> HUAWEI_LOGIC_CAMERA_CAPABILITY = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.logicalCameraCapability", int[].class);
    public static final Key<Integer> HW_FIRST_FRAME_DELAY = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.hwFirstFrameDelay", int.class);
    public static final Key<Byte> HUAWEI_VIDEO_SWITCH_FACING_SUPPORT = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.frontRearVideoSwitchFacingSupport", byte.class);
    /**
     * This key and the two ignore-AE-trigger keys below are Boolean. The two AE keys have
     * different names, so the exclude-flash variant can be present without the general one.
     */
    public static final Key<Boolean> HW_TRANSFER_CPU_FOR_HAL = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.transferCpu", boolean.class);
    public static final Key<Byte> HW_PHOTO_WIDE_SENSOR_EXCLUDE = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.photoWideSensorSizeExclude", byte.class);
    public static final Key<Boolean> HW_IGNORE_AE_TRIGGER_IN_CAPTURE = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.ignoreAeTriggerInCapture", boolean.class);
    public static final Key<Boolean> HW_IGNORE_AE_TRIGGER_IN_CAPTURE_EXCLUDE_FLASH = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.ignoreAeTriggerExcludeFlashCapture", boolean.class);
    /**
     * The CDC sensor type is an Integer. Its value is returned whole, with no narrowing to a Byte.
     */
    public static final Key<Integer> HW_CDC_SENSOR_TYPE = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.cdcSensorType", int.class);
    public static final Key<Byte> UV_FLASH_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.uvFlashSupported", byte.class);
    public static final Key<Byte> HUAWEI_FRONT_VIDEO_WATERMARK_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.frontVideoWaterMarkSupported", byte.class);
    /**
     * The flash time key is an Integer even though its name reads like a switch. Callers get the
     * full int, not a two-state flag.
     */
    public static final Key<Integer> HUAWEI_IGNORE_FLASH_TIME_LONG_EXPOSURE = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.ignoreFlashTimeLongExposure", int.class);
    public static final Key<Byte> HUAWEI_FRONT_ZOOM_CAPABILITY_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.videoZoomCapSupported", byte.class);
    public static final Key<Byte> HUAWEI_IS_MULTI_FACE_SWITCH_FRONT_WIDE = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.isMultiFaceSwitchFrontWide", byte.class);
    public static final Key<Byte> HUAWEI_INCONSISTENT_RAW_STREAM_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.hwInconsistentRawStreamSupported", byte.class);
    public static final Key<Byte> HUAWEI_NO_CHANGE_ZOOM_RATIO_BEFORE_THUMBNAIL = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.noChangeZoomratioBeforeThumbnail", byte.class);
    public static final Key<Byte> HUAWEI_TIME_LAPSE_SUPPORT_BEAUTY = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.timeLapseBeautySupported", byte.class);
    public static final Key<Byte> HUAWEI_VIDEO_ONLY_PREVIEW_FLOW_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.videoOnlyPreviewFlowSupported", byte.class);
    public static final Key<Byte> HUAWEI_FLUORESCENCE_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.hwFluorescenceSupported", byte.class);
    public static final Key<Byte> HUAWEI_YUV_420_SEMI_COLOR_FORMAT_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.yuv420SemiColorFormatSupported", byte.class);
    public static final Key<Byte> HUAWEI_FRONT_DEFAULT_PSEUDO_WIDE_ZOOM_SUPPORTED = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.frontDefaultPseudoWideZoomSupported", byte.class);
    public static final Key<Byte> HUAWEI_ULTRA_MODE_SUPPORT_SERVICE_HOST = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.UltraPixelModeUseServiceHost", byte.class);
    public static final Key<int[]> HUAWEI_HIGH_PIXEL_CALLBACK_STREAM_SIZE = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.HighPixelCallbackStreamSize", int[].class);
    public static final Key<Byte> HUAWEI_NEED_SWITCH_CAMERA_AT_SAME_CAMERA = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.needSwitchCameraAtSameCamera", byte.class);
    /**
     * Named HIDE_SUPER_RESOLUTION, this key reads ProfessionalModeJPG-LSwitch, a string with mixed
     * case and a hyphen. Every character must stay as written for the key to name the same entry.
     */
    public static final Key<Byte> HUAWEI_HIDE_SUPER_RESOLUTION = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.ProfessionalModeJPG-LSwitch", byte.class);
    /**
     * The toast flag is a Byte and the toast count on the next line is an Integer. The count is a
     * separate key and can be null even when the flag is present.
     */
    public static final Key<Byte> HUAWEI_SHOW_TOAST_SUPPORTED_ULTRA_PHOTO_MODE = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.ultraPhotoModeShowToastSupported", byte.class);
    public static final Key<Integer> HUAWEI_SHOW_TOAST_TIMES_ULTRA_PHOTO_MODE = KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.ultraPhotoModeShowToastTimes", int.class);

    /**
     * The only constructor is private and empty, so code outside the class cannot create an
     * instance. Every use goes through the static fields.
     */
    private CameraCharacteristicsEx() {
    }
}
