/*
 * Builds a fixed table of camera characteristics keys, each made by MetadataKeyFactory.createKey
 * from a value type token and a dotted key name, so camera code can pass them to
 * CameraCharacteristics.get and read device-published capabilities. There are no methods and no
 * mutable state: every value is computed once, while the class is being initialized, with field
 * initializers and static blocks running strictly in the order they are written. The static blocks
 * make further createKey calls between the field initializers and keep none of their results. The
 * first read of any field triggers that whole sequence, so every key here exists once any one of
 * them does.
 */
package app.ui;

import android.hardware.camera2.CameraCharacteristics;

/**
 * Vendor camera characteristics keys. Some keys are created without being kept in a field.
 */
public class CameraCapabilityKeys {
    /**
     * Integer.TYPE is the primitive int token, typed Class<Integer>, which is what lets it produce
     * the declared Key<Integer>. CameraCharacteristics.get on this key returns a boxed Integer, or
     * null when the device does not publish this name, so assigning the result straight to an int
     * throws NullPointerException on such a device.
     */
    public static final CameraCharacteristics.Key<Integer> zoomQuickResponseSupported = MetadataKeyFactory.createKey(Integer.TYPE, "com.huawei.device.capabilities.zoomQuickResponseSupported");

    /**
     * The empty protected constructor shares this line with a field initializer. The initializer
     * runs during class initialization, not when the constructor runs. Every member is static, so
     * an instance carries no data, and protected access allows construction only from subclasses
     * or from classes in app.ui.
     */
    public static final CameraCharacteristics.Key<Integer> tafEdgeNeedNull = MetadataKeyFactory.createKey(Integer.TYPE, "com.huawei.device.capabilities.tafEdgeNeedNull"); protected CameraCapabilityKeys() { }

    /**
     * Byte.TYPE gives a Key<Byte>, read back as a boxed Byte or null. Comparing that result with
     * an int literal using == unboxes it first, so a test like value == 1 throws
     * NullPointerException on a device that left the key out, unless the code checks for null
     * first.
     */
    public static final CameraCharacteristics.Key<Byte> captureMirrorSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.captureMirrorSupported");

    public static final CameraCharacteristics.Key<Byte> faceBeautySupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.faceBeautySupported");

    /**
     * An int[] key whose length and layout come from the device, since nothing here fixes them.
     * Code that reads entry 1 must first check that the length is at least 2. For example, a
     * one-element array makes index 1 throw ArrayIndexOutOfBoundsException.
     */
    public static final CameraCharacteristics.Key<int[]> faceBeautyRange = MetadataKeyFactory.createKey(int[].class, "com.huawei.device.capabilities.faceBeautyRange");

    public static final CameraCharacteristics.Key<Byte> lcdCompensateSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.lcdCompensateSupported");

    /**
     * Entries are Java bytes, so each is in -128..127. A device value above 127 reads back
     * negative unless it is masked with & 0xFF. For example, a stored 200 reads as -56, and -56 &
     * 0xFF gives back 200.
     */
    public static final CameraCharacteristics.Key<byte[]> availbaleEffectModes = MetadataKeyFactory.createKey(byte[].class, "com.huawei.device.capabilities.availbaleEffectModes");

    /**
     * Another Integer key, with the same null rule as the Integer keys above. The Integer type
     * lets it carry values past 127, which no Byte key here can hold.
     */
    public static final CameraCharacteristics.Key<Integer> hwXmageSupport = MetadataKeyFactory.createKey(Integer.TYPE, "com.huawei.device.capabilities.hwXmageSupport");

    public static final CameraCharacteristics.Key<Integer> isSupportMageNonFlag = MetadataKeyFactory.createKey(Integer.TYPE, "com.huawei.device.capabilities.isSupportMageNonFlag");

    public static final CameraCharacteristics.Key<Integer> selfieToneSupported = MetadataKeyFactory.createKey(Integer.TYPE, "com.huawei.device.capabilities.selfieToneSupported");

    static {
        MetadataKeyFactory.createKey(int[].class, "com.huawei.device.capabilities.availbaleEffectRange");
    }

    public static final CameraCharacteristics.Key<Byte> videoBeatySupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.videoBeatySupported");

    /**
     * These four byte[] lists are separate keys that are fetched one by one. A device may publish
     * any subset of them, so each read needs its own null check rather than one check covering the
     * group.
     */
    public static final CameraCharacteristics.Key<byte[]> availbaleContrast = MetadataKeyFactory.createKey(byte[].class, "com.huawei.device.capabilities.availbaleContrast");

    public static final CameraCharacteristics.Key<byte[]> availbaleSaturation = MetadataKeyFactory.createKey(byte[].class, "com.huawei.device.capabilities.availbaleSaturation");

    public static final CameraCharacteristics.Key<byte[]> availbaleBrightness = MetadataKeyFactory.createKey(byte[].class, "com.huawei.device.capabilities.availbaleBrightness");

    public static final CameraCharacteristics.Key<byte[]> availbaleMetering = MetadataKeyFactory.createKey(byte[].class, "com.huawei.device.capabilities.availbaleMetering");

    /**
     * The Byte flag and the Integer count below are read independently. Nothing in this class
     * requires the count to be present when the flag is set, or the reverse, so each result must
     * be null-checked on its own.
     */
    public static final CameraCharacteristics.Key<Byte> burstModeSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.burstModeSupported");

    public static final CameraCharacteristics.Key<Integer> burstCountSupported = MetadataKeyFactory.createKey(Integer.TYPE, "com.huawei.device.capabilities.burstCountSupported");

    public static final CameraCharacteristics.Key<Integer> ignoreAFStateShowFocusFrame = MetadataKeyFactory.createKey(Integer.TYPE, "com.huawei.device.capabilities.ignoreAFStateShowFocusFrame");

    /**
     * Held as an Integer rather than a Byte, so the device can report a value above 127. A Byte
     * key could not hold such a value.
     */
    public static final CameraCharacteristics.Key<Integer> burstJpegQuality = MetadataKeyFactory.createKey(Integer.TYPE, "com.huawei.device.capabilities.burstJpegQuality");

    public static final CameraCharacteristics.Key<Byte> zslSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.zslSupported");

    public static final CameraCharacteristics.Key<Byte> bestModeSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.bestModeSupported");

    static {
        MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.hdrMovieSupported");
    }

    public static final CameraCharacteristics.Key<Byte> manualFocusSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.manualFocusSupported");

    static {
        MetadataKeyFactory.createKey(Integer.TYPE, "com.huawei.device.capabilities.manualVcmStartValue");
        MetadataKeyFactory.createKey(Integer.TYPE, "com.huawei.device.capabilities.manualVcmEndValue");
    }

    /**
     * A byte[] list, so the byte range rule stated above applies to each entry here too.
     */
    public static final CameraCharacteristics.Key<byte[]> availbaleDualPrimary = MetadataKeyFactory.createKey(byte[].class, "com.huawei.device.capabilities.availbaleDualPrimary");

    static {
        MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.smileDetectionSupported");
        MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.hwScopeSupported");
    }

    /**
     * Like each Byte key, the value of get is a Byte or null. Code that treats a missing key as
     * false should compare against null before unboxing.
     */
    public static final CameraCharacteristics.Key<Byte> postProcessSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.postProcessSupported");

    static {
        MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.denoiseSupported");
    }

    public static final CameraCharacteristics.Key<Byte> bigApertureSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.bigApertureSupported");

    public static final CameraCharacteristics.Key<Byte> bokehHalfFpSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.bokehHalfFpSupported");

    /**
     * The entries are bytes, while defaultApertureValue below is a Float. Comparing an entry with
     * it widens the byte to float, so a stored 20 compares equal only to exactly 20.0f, and a
     * default such as 1.8f can never equal any entry here.
     */
    public static final CameraCharacteristics.Key<byte[]> apertureValueSupported = MetadataKeyFactory.createKey(byte[].class, "com.huawei.device.capabilities.apertureValueSupported");

    /**
     * float.class is the primitive float token, typed Class<Float>, which matches Key<Float>. The
     * value comes back as a boxed Float or null.
     */
    public static final CameraCharacteristics.Key<Float> defaultApertureValue = MetadataKeyFactory.createKey(float.class, "com.huawei.device.capabilities.defaultApertureValue");

    public static final CameraCharacteristics.Key<Byte> niceFoodSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.niceFoodSupported");

    static {
        MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.beauty1080pSupported");
        MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.videoCallbackSupported");
        MetadataKeyFactory.createKey(byte[].class, "com.huawei.device.capabilities.availbaleLightPaintingModes");
    }

    /**
     * Typed byte[] even though its name reads like a flag. A presence test on it is therefore a
     * null or length check on the array, not a comparison of a single byte.
     */
    public static final CameraCharacteristics.Key<byte[]> superSkyModeSupported = MetadataKeyFactory.createKey(byte[].class, "com.huawei.device.capabilities.superSkyModeSupported");

    static {
        MetadataKeyFactory.createKey(byte[].class, "com.huawei.device.capabilities.availbaleRelayoutModes");
        MetadataKeyFactory.createKey(int[].class, "com.huawei.device.capabilities.exposureLevelRange");
        MetadataKeyFactory.createKey(byte[].class, "com.huawei.device.capabilities.availbaleZalnoriaIso");
        MetadataKeyFactory.createKey(byte[].class, "com.huawei.device.capabilities.availbaleZalnoriaExposureTime");
        MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.hwExposureCompensationSupported");
        MetadataKeyFactory.createKey(float.class, "com.huawei.device.capabilities.hwExposureCompensationStep");
    }

    /**
     * A single Byte key. It is independent of the exposure-step keys created in the static block
     * above, and none of those keys is reachable through a field.
     */
    public static final CameraCharacteristics.Key<Byte> multiplyEvStepSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.multiplyEvStepSupported");

    static {
        MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.allfocusModeSupported");
    }

    /**
     * An int[] list. Its entry count comes from the device, so loops over it should use the
     * array's length rather than a fixed count.
     */
    public static final CameraCharacteristics.Key<int[]> videoFpsSupported = MetadataKeyFactory.createKey(int[].class, "com.huawei.device.capabilities.videoFpsSupported");

    /**
     * An int[] list read in the same way as videoFpsSupported, with a length set by the device and
     * a null result when the device does not publish it.
     */
    public static final CameraCharacteristics.Key<int[]> availbaleFrontFlashLevel = MetadataKeyFactory.createKey(int[].class, "com.huawei.device.capabilities.availbaleFrontFlashLevel");

    public static final CameraCharacteristics.Key<Byte> professionalModeSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.professionalModeSupported");

    /**
     * The range is an int[] rather than an android.util.Range, so reading a lower and an upper
     * bound out of it depends on the device's layout. Check the length before indexing.
     */
    public static final CameraCharacteristics.Key<int[]> sensorWbRange = MetadataKeyFactory.createKey(int[].class, "com.huawei.device.capabilities.sensorWbRange");

    /**
     * The key string uses hyphens, but the field is camelCase because a Java identifier cannot
     * contain '-'. A text search for the field name will not find the key name the device
     * publishes.
     */
    public static final CameraCharacteristics.Key<int[]> hwSensorExposureRange = MetadataKeyFactory.createKey(int[].class, "com.huawei.device.capabilities.hw-sensor-exposure-range");

    /**
     * Same naming split as hwSensorExposureRange: hyphens in the string, camelCase in the field.
     * It is also an int[] with a device-defined length.
     */
    public static final CameraCharacteristics.Key<int[]> hwSensorIsoRange = MetadataKeyFactory.createKey(int[].class, "com.huawei.device.capabilities.hw-sensor-iso-range");

    static {
        MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.rawImgSupported");
    }

    public static final CameraCharacteristics.Key<Byte> exposureHintSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.exposureHintSupported");

    /**
     * A blank static final: it has no initializer here and is assigned exactly once in the static
     * block just below. Java rejects reading it by simple name in any earlier initializer, because
     * that would be a forward reference.
     */
    public static final CameraCharacteristics.Key<byte[]> solbeVikFocusSupported;

    static {
        // This assignment is the only one the blank final may receive. A second assignment
        // anywhere, or none at all, would be a compile error.
        solbeVikFocusSupported = MetadataKeyFactory.createKey(byte[].class, "com.huawei.device.capabilities.solbeVikFocusSupported");
    }

    public static final CameraCharacteristics.Key<Byte> jalteRoSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.jalteRoSupported");

    static {
        MetadataKeyFactory.createKey(byte[].class, "com.huawei.device.capabilities.availableMonoFilterModes");
    }

    /**
     * Another Byte flag, with the usual null-before-unbox rule when a device omits it.
     */
    public static final CameraCharacteristics.Key<Byte> darkRaiderModeSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.darkRaiderModeSupported");

    public static final CameraCharacteristics.Key<Byte> hwRequireVideoStatus = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.hwRequireVideoStatus");

    public static final CameraCharacteristics.Key<Byte> prepareCaptureSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.prepareCaptureSupported");

    /**
     * A byte[] list of values, each in -128..127. Mask with & 0xFF if the device stores codes
     * above 127.
     */
    public static final CameraCharacteristics.Key<byte[]> supportedColorModes = MetadataKeyFactory.createKey(byte[].class, "com.huawei.device.capabilities.supportedColorModes");

    /**
     * The key string uses underscores (supported_iso_values) while the field is camelCase, so the
     * two spellings do not match on a search.
     */
    public static final CameraCharacteristics.Key<byte[]> supportedIsoValues = MetadataKeyFactory.createKey(byte[].class, "com.huawei.device.capabilities.supported_iso_values");

    public static final CameraCharacteristics.Key<Byte> lcdFlashStatusSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.lcdFlashStatusSupported");

    /**
     * These two Byte keys sit next to each other but are separate names. A device may publish one,
     * both or neither.
     */
    public static final CameraCharacteristics.Key<Byte> afTriggerLockSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.afTriggerLockSupported");

    public static final CameraCharacteristics.Key<Byte> serviceHostQcomAfLockSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.serviceHostQcomAfLockSupported");

    public static final CameraCharacteristics.Key<Byte> makeUpSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.makeUpSupported");

    static {
        MetadataKeyFactory.createKey(byte[].class, "com.huawei.device.capabilities.makeUpEffectSupported");
    }

    /**
     * The Byte flag and the byte[] list on the next line are read separately, so a set flag does
     * not promise that the list is present.
     */
    public static final CameraCharacteristics.Key<Byte> dmWaterMarkSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.dmWaterMarkSupported");
    public static final CameraCharacteristics.Key<byte[]> dmEffectModes = MetadataKeyFactory.createKey(byte[].class, "com.huawei.device.capabilities.dmEffectModes");

    static {
        MetadataKeyFactory.createKey(byte[].class, "com.huawei.device.capabilities.frontVirtualEffectSupportedValue");
    }

    /**
     * The static blocks around it run in the written order: the one above runs before this
     * initializer, and the one below runs after it.
     */
    public static final CameraCharacteristics.Key<Byte> dualPrimarySingleReprocess = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.dualPrimarySingleReprocess");

    static {
        MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.vdrSupported");
    }

    /**
     * These size keys carry plain ints rather than Size or Size[] objects. Any grouping of entries
     * into width and height is done by the reading code, and the array length is whatever the
     * device publishes.
     */
    public static final CameraCharacteristics.Key<int[]> superResolutionPictureSize = MetadataKeyFactory.createKey(int[].class, "com.huawei.device.capabilities.superResolutionPictureSize");

    public static final CameraCharacteristics.Key<int[]> ultraHighPixel = MetadataKeyFactory.createKey(int[].class, "com.huawei.device.capabilities.ultraHighPixel");

    public static final CameraCharacteristics.Key<int[]> minSuperResolution = MetadataKeyFactory.createKey(int[].class, "com.huawei.device.capabilities.minSuperResolution");

    public static final CameraCharacteristics.Key<int[]> overdefaultResolutionPictureSize = MetadataKeyFactory.createKey(int[].class, "com.huawei.device.capabilities.overdefaultResolutionPictureSize");

    /**
     * One of the two adjacent int[] keys; hwSubSensorJpegSize follows. Each is fetched and
     * null-checked on its own.
     */
    public static final CameraCharacteristics.Key<int[]> hwSubActiveArraySize = MetadataKeyFactory.createKey(int[].class, "com.huawei.device.capabilities.hwSubActiveArraySize");

    public static final CameraCharacteristics.Key<int[]> hwSubSensorJpegSize = MetadataKeyFactory.createKey(int[].class, "com.huawei.device.capabilities.hwSubSensorJpegSize");

    public static final CameraCharacteristics.Key<Byte> twoPicturesSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.twoPicturesSupported");

    /**
     * The threshold values are stored in bytes, so none can exceed 127, and a fractional threshold
     * cannot be expressed in them.
     */
    public static final CameraCharacteristics.Key<byte[]> opticalZoomThreshold = MetadataKeyFactory.createKey(byte[].class, "com.huawei.device.capabilities.opticalZoomThreshold");

    public static final CameraCharacteristics.Key<Byte> highVideoCallbackThresholdSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.highVideoCallbackThresholdSupported");

    /**
     * The name is in the negative sense, unlike most flags here that end in Supported. When a
     * missing key is defaulted to 0, that 0 means the opposite of what a 0 means for a
     * ...Supported key.
     */
    public static final CameraCharacteristics.Key<Byte> donotSupportHwCamera = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.donotSupportHwCamera");

    static {
        MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.hwWatchSupported");
    }

    /**
     * An int[] whose entries and length come from the device. Reading fixed indices requires a
     * length check first.
     */
    public static final CameraCharacteristics.Key<int[]> quickthumbnailResolutionSupported = MetadataKeyFactory.createKey(int[].class, "com.huawei.device.capabilities.quickthumbnailResolutionSupported");

    public static final CameraCharacteristics.Key<Byte> fastBinderSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.fastBinderSupported");

    /**
     * A threshold held in one signed byte, so 127 is the largest value it can carry.
     */
    public static final CameraCharacteristics.Key<Byte> bigApertureZoomThreshold = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.bigApertureZoomThreshold");

    public static final CameraCharacteristics.Key<Byte> hwVideoStabilizationDefaultOn = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.hwVideoStabilizationDefaultOn");

    public static final CameraCharacteristics.Key<Byte> thermalPreviewHighfpsSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.thermalPreviewHighfpsSupported");

    /**
     * Typed Integer even though the name ends in Supported. Code written for the Byte flags cannot
     * take this value without changing its variable type.
     */
    public static final CameraCharacteristics.Key<Integer> coloreffectStabSupported = MetadataKeyFactory.createKey(Integer.TYPE, "com.huawei.device.capabilities.coloreffectStabSupported");

    public static final CameraCharacteristics.Key<Byte> bigApertureMonoSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.bigApertureMonoSupported");

    public static final CameraCharacteristics.Key<Byte> foldPortraitModeSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.foldPortraitModeSupported");

    public static final CameraCharacteristics.Key<Byte> seamlessSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.seamlessSupported");

    public static final CameraCharacteristics.Key<Byte> portraitModeSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.portraitModeSupported");

    static {
        MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.hw3DModelSupported");
        MetadataKeyFactory.createKey(byte[].class, "com.huawei.device.capabilities.hwHdcCalibrateData");
        MetadataKeyFactory.createKey(int[].class, "com.huawei.device.capabilities.hwAvailableDepthStreamConfigurations");
    }

    /**
     * A single signed Byte, so the largest value it can report is 127, and it cannot carry a
     * fractional maximum.
     */
    public static final CameraCharacteristics.Key<Byte> opticalMaxZoomValue = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.opticalMaxZoomValue");

    static {
        MetadataKeyFactory.createKey(float.class, "com.huawei.device.capabilities.opticalMaxZoomValueFloat");
        MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.burstMaxZoomValue");
    }

    /**
     * A Byte flag that is read independently of opticalMaxZoomValue above. A device may publish
     * either one without the other.
     */
    public static final CameraCharacteristics.Key<Byte> opticalZoomSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.opticalZoomSupported");

    static {
        MetadataKeyFactory.createKey(int[].class, "com.huawei.device.capabilities.hwCompensationRange");
    }

    public static final CameraCharacteristics.Key<Byte> hwFrontgestureDetectionSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.hwFrontgestureDetectionSupported");

    public static final CameraCharacteristics.Key<Byte> slowmoNoZoom = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.slowmoNoZoom");

    public static final CameraCharacteristics.Key<Byte> portraitApertureAdjustingSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.portraitApertureAdjustingSupported");

    /**
     * An int[] list, not a flag, despite sitting among flags. Test it with a null check and a
     * length check rather than by comparing a value.
     */
    public static final CameraCharacteristics.Key<int[]> bigApertureSupportedResolution = MetadataKeyFactory.createKey(int[].class, "com.huawei.device.capabilities.bigApertureSupportedResolution");

    static {
        MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.quickThumbnailRotated");
    }

    /**
     * A single Byte flag with the same null rule as the other Byte keys.
     */
    public static final CameraCharacteristics.Key<Byte> remosaicSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.remosaicSupported");

    public static final CameraCharacteristics.Key<Byte> quickThumbnailRotated = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.quickThumbnailRotated");

    public static final CameraCharacteristics.Key<Byte> clickDownCaptureSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.clickDownCaptureSupported");

    public static final CameraCharacteristics.Key<Byte> interruptedTafSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.interruptedTafSupported");

    /**
     * The three memory keys that follow are int[] and are fetched separately. Their lengths are
     * each set by the device, and nothing here relates one to another.
     */
    public static final CameraCharacteristics.Key<int[]> hwCameraMemoryRequirementSupported = MetadataKeyFactory.createKey(int[].class, "com.huawei.device.capabilities.hwCameraMemoryRequirementSupported");

    public static final CameraCharacteristics.Key<int[]> hwCameraMemoryReleasedSupported = MetadataKeyFactory.createKey(int[].class, "com.huawei.device.capabilities.hwCameraMemoryReleasedSupported");

    public static final CameraCharacteristics.Key<int[]> hwCameraSceneMemoryReleasedSupported = MetadataKeyFactory.createKey(int[].class, "com.huawei.device.capabilities.hwCameraSceneMemoryReleasedSupported");

    public static final CameraCharacteristics.Key<Byte> afLockBinderizedSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.afLockBinderizedSupported");

    static {
        MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.appBindCoreSupported");
    }

    /**
     * A negative-sense flag like donotSupportHwCamera. Treating a missing key as 0 means the
     * opposite of what the same default means for a ...Supported key.
     */
    public static final CameraCharacteristics.Key<Byte> vidoeBigApertureNotSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.vidoeBigApertureNotSupported");

    public static final CameraCharacteristics.Key<Byte> autoSwitchWideFovSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.autoSwitchWideFovSupported");

    public static final CameraCharacteristics.Key<Byte> frontZoomSupport = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.frontZoomSupport");

    public static final CameraCharacteristics.Key<Byte> smartSuggestSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.smartSuggestSupported");

    public static final CameraCharacteristics.Key<Byte> smartSuggestBeautySupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.smartSuggestBeautySupported");

    static {
        MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.frontDualRegionsSupported");
    }

    /**
     * A Float key built from float.class. The value may be fractional, so compare it with a
     * tolerance or with an explicit float literal rather than with an int.
     */
    public static final CameraCharacteristics.Key<Float> hwHdcZoomRatio = MetadataKeyFactory.createKey(float.class, "com.huawei.device.capabilities.hwHdcZoomRatio");

    static {
        MetadataKeyFactory.createKey(int[].class, "com.huawei.device.capabilities.portraitModeSupportedResolution");
    }

    /**
     * One of several Byte flags in a row, each fetched on its own with CameraCharacteristics.get.
     */
    public static final CameraCharacteristics.Key<Byte> smartFocusSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.smartFocusSupported");

    public static final CameraCharacteristics.Key<Byte> hwHisiliconPlatform = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.hwHisiliconPlatform");

    public static final CameraCharacteristics.Key<Byte> firstValidFrameSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.firstValidFrameSupported");

    /**
     * An Integer count that is read independently of hdrExposureList below. Any relation between
     * this count and that list's length is left to the reading code.
     */
    public static final CameraCharacteristics.Key<Integer> hdrCaptureNumbers = MetadataKeyFactory.createKey(Integer.TYPE, "com.huawei.device.capabilities.hdrCaptureNumbers");

    public static final CameraCharacteristics.Key<Byte> performanceModeSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.performanceModeSupported");

    /**
     * An int[] list whose length is set by the device. Iterate with the array's length rather than
     * with a separately fetched count.
     */
    public static final CameraCharacteristics.Key<int[]> hdrExposureList = MetadataKeyFactory.createKey(int[].class, "com.huawei.device.capabilities.hdrExposureList");

    /**
     * 1 when the multi-frame noise reduction capture locks AE and AF.
     */
    public static final CameraCharacteristics.Key<Byte> mfnrLockAeAf = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.mfnrLockAeAf");

    /**
     * 1 when the ultra pixel mode runs through the service host.
     */
    public static final CameraCharacteristics.Key<Byte> ultraModeSupportServiceHost = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.ultraModeSupportServiceHost");

    /**
     * Two adjacent int[] size keys, one for preview and one for capture. Each is read and
     * null-checked separately.
     */
    public static final CameraCharacteristics.Key<int[]> dualPreviewMatchSizes = MetadataKeyFactory.createKey(int[].class, "com.huawei.device.capabilities.dualPreviewMatchSizes");

    public static final CameraCharacteristics.Key<int[]> dualCaptureMatchSizes = MetadataKeyFactory.createKey(int[].class, "com.huawei.device.capabilities.dualCaptureMatchSizes");

    public static final CameraCharacteristics.Key<Byte> superSlowMotionSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.superSlowMotionSupported");

    /**
     * A single Byte flag read in the usual way: a Byte or null.
     */
    public static final CameraCharacteristics.Key<Byte> dualCaptureNoNeedRotation = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.dualCaptureNoNeedRotation");

    public static final CameraCharacteristics.Key<Byte> superfastshotModeSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.superfastshotModeSupported");

    static {
        MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.hwCircleLcdComp");
    }

    public static final CameraCharacteristics.Key<Byte> norraToSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.norraToSupported");

    /**
     * A Byte flag that is paired by name with the byte[] list on the next line. They are still
     * separate keys, so the list can be absent while the flag is set.
     */
    public static final CameraCharacteristics.Key<Byte> fairlightSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.fairlightSupported");

    /**
     * A byte[] list whose entries are signed bytes in -128..127.
     */
    public static final CameraCharacteristics.Key<byte[]> fairlightValueSupported = MetadataKeyFactory.createKey(byte[].class, "com.huawei.device.capabilities.fairlightValueSupported");

    static {
        MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.frontCasioMeiwoSupported");
    }

    /**
     * The key string starts with a digit and uses hyphens (4d-tracking-supported). A Java
     * identifier can start with neither, so the field spells the number as a word.
     */
    public static final CameraCharacteristics.Key<Byte> fourDTrackingSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.4d-tracking-supported");

    /**
     * An int[] of stream configurations with a device-defined length. Check the length before
     * reading any fixed index.
     */
    public static final CameraCharacteristics.Key<int[]> hwCaptureRawStreamConfigurations = MetadataKeyFactory.createKey(int[].class, "com.huawei.device.capabilities.hwCaptureRawStreamConfigurations");

    /**
     * An int[] of values. Each entry is a full int, so it is not limited to the byte range of the
     * byte[] lists.
     */
    public static final CameraCharacteristics.Key<int[]> superHighISOExposureTimeValue = MetadataKeyFactory.createKey(int[].class, "com.huawei.device.capabilities.superHighISOExposureTimeValue");

    /**
     * These three sensor HDR Byte keys are read independently. A device may publish any
     * combination of them.
     */
    public static final CameraCharacteristics.Key<Byte> sensorHdrSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.sensorHdrSupported");

    public static final CameraCharacteristics.Key<Byte> hwSensorHdrSwitchShowName = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.hwSensorHdrSwitchShowName");

    public static final CameraCharacteristics.Key<Byte> sensorHdrCapSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.sensorHdrCapSupported");

    /**
     * An int[] configuration list fetched separately from the Byte flags just above it.
     */
    public static final CameraCharacteristics.Key<int[]> hwAvailableVideoSensorHdrConfigurations = MetadataKeyFactory.createKey(int[].class, "com.huawei.device.capabilities.hwAvailableVideoSensorHdrConfigurations");

    public static final CameraCharacteristics.Key<Byte> videoHdrSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.videoHdrSupported");

    /**
     * The zoom capability keys that follow are int[] arrays, each with a device-defined length.
     * They are separate keys, so reading one says nothing about whether the others are published.
     */
    public static final CameraCharacteristics.Key<int[]> zoomCapability = MetadataKeyFactory.createKey(int[].class, "com.huawei.device.capabilities.zoomCapability");

    public static final CameraCharacteristics.Key<int[]> dualVideoZoomCapability = MetadataKeyFactory.createKey(int[].class, "com.huawei.device.capabilities.dualVideoZoomCapability");

    public static final CameraCharacteristics.Key<int[]> baseRatioCapability = MetadataKeyFactory.createKey(int[].class, "com.huawei.device.capabilities.baseRatioCapability");

    public static final CameraCharacteristics.Key<int[]> equivalentFocusCapability = MetadataKeyFactory.createKey(int[].class, "com.huawei.device.capabilities.equivalentFocusCapability");

    /**
     * Two keys whose names differ only by the TeleTwo suffix. They are separate strings and
     * separate results, so neither is a fallback for the other unless the reading code makes it
     * one.
     */
    public static final CameraCharacteristics.Key<int[]> hwSmoothZoomSceneSupported = MetadataKeyFactory.createKey(int[].class, "com.huawei.device.capabilities.hwSmoothZoomSceneSupported");

    public static final CameraCharacteristics.Key<int[]> hwSmoothZoomSceneSupportedTeleTwo = MetadataKeyFactory.createKey(int[].class, "com.huawei.device.capabilities.hwSmoothZoomSceneSupportedTeleTwo");

    public static final CameraCharacteristics.Key<int[]> hwAvailableVideoWideConfigurations = MetadataKeyFactory.createKey(int[].class, "com.huawei.device.capabilities.hwAvailableVideoWideConfigurations");

    static {
        MetadataKeyFactory.createKey(int[].class, "com.huawei.device.capabilities.hwAvailableVideoTeleConfigurations");
    }

    public static final CameraCharacteristics.Key<int[]> normalVideoZoomCapability = MetadataKeyFactory.createKey(int[].class, "com.huawei.device.capabilities.normalVideoZoomCapability");

    public static final CameraCharacteristics.Key<Byte> specificBeautyModeSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.specificBeautyModeSupported");

    /**
     * A byte[] key. Its sibling with the ForOff suffix, on the next line, is a different name that
     * must be fetched separately.
     */
    public static final CameraCharacteristics.Key<byte[]> specificBeautyDefaultParam = MetadataKeyFactory.createKey(byte[].class, "com.huawei.device.capabilities.specificBeautyDefaultParam");

    public static final CameraCharacteristics.Key<byte[]> specificBeautyDefaultParamForOff = MetadataKeyFactory.createKey(byte[].class, "com.huawei.device.capabilities.specificBeautyDefaultParamForOff");

    public static final CameraCharacteristics.Key<Byte> specificBeautyDefaultSwitch = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.specificBeautyDefaultSwitch");

    /**
     * A single Byte, whereas specificBeautyDefaultParam is a byte[]. The names differ only by a
     * suffix but return different types, so code switching between them must change its variable
     * type as well.
     */
    public static final CameraCharacteristics.Key<Byte> specificBeautyDefaultParamNew = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.specificBeautyDefaultParamNew");

    public static final CameraCharacteristics.Key<Byte> specificBeautySkinSmoothSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.specificBeautySkinSmoothSupported");

    /**
     * A byte[] range whose entries are signed bytes. The matching rear name is created in the next
     * static block but not kept in a field.
     */
    public static final CameraCharacteristics.Key<byte[]> specificBeautyFrontSkinToneRange = MetadataKeyFactory.createKey(byte[].class, "com.huawei.device.capabilities.specificBeautyFrontSkinToneRange");

    static {
        MetadataKeyFactory.createKey(byte[].class, "com.huawei.device.capabilities.specificBeautyRearSkinToneRange");
    }

    /**
     * A Byte flag. A similarly named rear key is created in the static block that follows but is
     * not stored.
     */
    public static final CameraCharacteristics.Key<Byte> specificBeautyFrontFaceSlenderSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.specificBeautyFrontFaceSlenderSupported");

    static {
        MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.specificBeautyRearFaceSlenderSupported");
    }

    /**
     * These two byte[] lists are read separately. Their lengths are set by the device and need not
     * be equal.
     */
    public static final CameraCharacteristics.Key<byte[]> specificBeautySkinSmoothRange = MetadataKeyFactory.createKey(byte[].class, "com.huawei.device.capabilities.specificBeautySkinSmoothRange");

    public static final CameraCharacteristics.Key<byte[]> specificBeautyFaceSlenderValues = MetadataKeyFactory.createKey(byte[].class, "com.huawei.device.capabilities.specificBeautyFaceSlenderValues");

    static {
        MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.smartZoomSupported");
    }

    /**
     * A Byte flag next to a byte[] list of values. Each is fetched and null-checked on its own.
     */
    public static final CameraCharacteristics.Key<Byte> videoBokehSpotShapeSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.videoBokehSpotShapeSupported");

    public static final CameraCharacteristics.Key<byte[]> videoBokehSpotShapeValueSupported = MetadataKeyFactory.createKey(byte[].class, "com.huawei.device.capabilities.videoBokehSpotShapeValueSupported");

    static {
        MetadataKeyFactory.createKey(Integer.TYPE, "com.huawei.device.capabilities.defaultBokehModeValue");
        MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.bokehAlgoVendorType");
    }

    public static final CameraCharacteristics.Key<Byte> isSupportYuvRotated = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.isSupportYuvRotated");

    /**
     * Typed Integer rather than Byte, so it can carry values beyond 127.
     */
    public static final CameraCharacteristics.Key<Integer> hwFullResolutionSupportFeature = MetadataKeyFactory.createKey(Integer.TYPE, "com.huawei.device.capabilities.hwFullResolutionSupportFeature");

    public static final CameraCharacteristics.Key<Byte> hwStructuredLightSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.hwStructuredLightSupported");

    public static final CameraCharacteristics.Key<Byte> wideModeSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.wideModeSupported");

    public static final CameraCharacteristics.Key<int[]> hwAvailableVideoStabilizationConfigurations = MetadataKeyFactory.createKey(int[].class, "com.huawei.device.capabilities.hwAvailableVideoStabilizationConfigurations");

    /**
     * The key string is PrimarySingleReprocessINAI, with different capitalization from the field.
     * Key names are case-sensitive strings, so this exact spelling is what gets looked up.
     */
    public static final CameraCharacteristics.Key<Byte> primarySingleReprocessInAi = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.PrimarySingleReprocessINAI");

    public static final CameraCharacteristics.Key<Byte> teleModeSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.teleModeSupported");

    static {
        MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.tofSupported");
    }

    public static final CameraCharacteristics.Key<Byte> mainModeSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.mainModeSupported");

    /**
     * Typed Integer while its neighbours are Byte flags. A value read through this key must be
     * held as an Integer, not a Byte.
     */
    public static final CameraCharacteristics.Key<Integer> aiMovieModeSupported = MetadataKeyFactory.createKey(Integer.TYPE, "com.huawei.device.capabilities.aiMovieModeSupported");

    public static final CameraCharacteristics.Key<Byte> bodyShapingModeSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.bodyShapingModeSupported");

    static {
        MetadataKeyFactory.createKey(int[].class, "com.huawei.device.capabilities.hwAvailableWeltaNixConfigurations");
    }

    public static final CameraCharacteristics.Key<Byte> superCameraSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.superCameraSupported");

    public static final CameraCharacteristics.Key<Byte> aiShapingSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.aiShapingSupported");

    /**
     * A byte[] range that is read independently of the aiShapingSupported flag above it.
     */
    public static final CameraCharacteristics.Key<byte[]> aiShapingRange = MetadataKeyFactory.createKey(byte[].class, "com.huawei.device.capabilities.aiShapingRange");

    /**
     * The macro keys from here down are separate Byte flags, except teleMacroMinFocusRange, which
     * is an Integer. Each one is looked up by its own string.
     */
    public static final CameraCharacteristics.Key<Byte> superMacroSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.superMacroSupported");

    public static final CameraCharacteristics.Key<Byte> macroVideoSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.macroVideoSupported");

    public static final CameraCharacteristics.Key<Byte> macroProSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.macroProSupported");

    public static final CameraCharacteristics.Key<Byte> macroTeleSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.macroTeleSupported");

    public static final CameraCharacteristics.Key<Byte> macroMFSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.macroMFSupported");

    public static final CameraCharacteristics.Key<Byte> macroSketchSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.macroSketchSupported");

    public static final CameraCharacteristics.Key<Byte> macroModeSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.macroModeSupported");

    /**
     * An Integer key among Byte flags. It needs an Integer variable and a null check before
     * unboxing.
     */
    public static final CameraCharacteristics.Key<Integer> teleMacroMinFocusRange = MetadataKeyFactory.createKey(Integer.TYPE, "com.huawei.device.capabilities.teleMacroMinFocusRange");

    static {
        MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.filterNewUxSupported");
    }

    public static final CameraCharacteristics.Key<int[]> quartersizes = MetadataKeyFactory.createKey(int[].class, "com.huawei.device.capabilities.quartersizes");

    public static final CameraCharacteristics.Key<Byte> videoWatermarkSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.videoWatermarkSupported");

    /**
     * Uses a different key prefix from most of this class, as does one of the face-region keys
     * further down. A device publishes it only if its camera stack uses that namespace, and
     * otherwise get returns null.
     */
    public static final CameraCharacteristics.Key<int[]> availableSmvrModes = MetadataKeyFactory.createKey(int[].class, "com.mediatek.smvrfeature.availableSmvrModes");

    public static final CameraCharacteristics.Key<int[]> superSlowMotionFpsList = MetadataKeyFactory.createKey(int[].class, "com.huawei.device.capabilities.superSlowMotionFpsList");

    public static final CameraCharacteristics.Key<int[]> aiUltraPhotoSupportedSize = MetadataKeyFactory.createKey(int[].class, "com.huawei.device.capabilities.aiUltraPhotoSupportedSize");

    /**
     * The key string ends in FPSCapability, with FPS in capitals, while the field says Fps. The
     * string is what is looked up, and its case matters.
     */
    public static final CameraCharacteristics.Key<int[]> normalVideoDynamicFpsCapability = MetadataKeyFactory.createKey(int[].class, "com.huawei.device.capabilities.normalVideoDynamicFPSCapability");

    public static final CameraCharacteristics.Key<Byte> hwBeautyStabilizationSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.hwBeautyStabilizationSupported");

    public static final CameraCharacteristics.Key<Byte> videoHighResBeautySupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.videoHighResBeautySupported");

    /**
     * Built with the boxed Byte.class token instead of Byte.TYPE. Both are Class<Byte>, so the
     * field is still a Key<Byte>. The key string also begins with a capital V, unlike the field
     * name.
     */
    public static final CameraCharacteristics.Key<Byte> videoAllResolutionDynamicFpsSupportCapability = MetadataKeyFactory.createKey(Byte.class, "com.huawei.device.capabilities.VideoAllResolutionDynamicFpsSupportCapability");

    public static final CameraCharacteristics.Key<Integer> frontNightModes = MetadataKeyFactory.createKey(Integer.TYPE, "com.huawei.device.capabilities.frontNightModes");

    public static final CameraCharacteristics.Key<Byte> dualVideoSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.dualVideoSupported");

    public static final CameraCharacteristics.Key<Byte> dualVideoDeviceType = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.dualVideoDeviceType");

    /**
     * An int[] whose entries are full ints, so it can hold values above 127, unlike the byte[]
     * lists.
     */
    public static final CameraCharacteristics.Key<int[]> videoResolutionFpsSupported = MetadataKeyFactory.createKey(int[].class, "com.huawei.device.capabilities.videoResolutionFpsSupported");

    public static final CameraCharacteristics.Key<Byte> timeLapseProSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.timeLapseProSupported");

    public static final CameraCharacteristics.Key<Byte> nonAutoVideoFps = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.nonAutoVideoFps");

    /**
     * The two Integer interval keys here are read independently. Neither is checked against the
     * other in this class.
     */
    public static final CameraCharacteristics.Key<Integer> timeLapseDefaultCapInterval = MetadataKeyFactory.createKey(Integer.TYPE, "com.huawei.device.capabilities.timeLapseDefaultCapInterval");

    public static final CameraCharacteristics.Key<Integer> timeLapseMinInterval = MetadataKeyFactory.createKey(Integer.TYPE, "com.huawei.device.capabilities.timeLapseMinInterval");

    public static final CameraCharacteristics.Key<Byte> timeLapse4KSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.timeLapse4KSupported");

    static {
        MetadataKeyFactory.createKey(Boolean.TYPE, "com.huawei.device.capabilities.dualir3DAnimojiSupported");
    }

    /**
     * An int[] configuration list whose length is set by the device.
     */
    public static final CameraCharacteristics.Key<int[]> superSlowMotionAvailableConfigurations = MetadataKeyFactory.createKey(int[].class, "com.huawei.device.capabilities.superSlowMotionAvailableConfigurations");

    public static final CameraCharacteristics.Key<Byte> bigApertureProSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.bigApertureProSupported");

    public static final CameraCharacteristics.Key<int[]> sceneZoomCapability = MetadataKeyFactory.createKey(int[].class, "com.huawei.device.capabilities.sceneZoomCapability");

    /**
     * A Byte flag next to the int[] sceneZoomCapability above. They are separate names, so the
     * list can exist without the flag, or the reverse.
     */
    public static final CameraCharacteristics.Key<Byte> sceneQuickZoomSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.sceneQuickZoomSupported");

    /**
     * Two consecutive Integer keys that need Integer variables and null checks before unboxing.
     */
    public static final CameraCharacteristics.Key<Integer> hwStartRecordSmoothSupported = MetadataKeyFactory.createKey(Integer.TYPE, "com.huawei.device.capabilities.hwStartRecordSmoothSupported");

    public static final CameraCharacteristics.Key<Integer> slowMotionBufferUncombined = MetadataKeyFactory.createKey(Integer.TYPE, "com.huawei.device.capabilities.slowMotionBufferUncombined");

    public static final CameraCharacteristics.Key<Byte> videoDebugSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.videoDebugSupported");

    public static final CameraCharacteristics.Key<Byte> exitCameraSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.exitCameraSupported");

    /**
     * Two consecutive int[] stream configuration keys with device-defined lengths. Check the
     * length before using fixed indices.
     */
    public static final CameraCharacteristics.Key<int[]> hwStreamConfigurations = MetadataKeyFactory.createKey(int[].class, "com.huawei.device.capabilities.hwStreamConfigurations");

    public static final CameraCharacteristics.Key<int[]> hwAvailableVideoSnapshotConfigurations = MetadataKeyFactory.createKey(int[].class, "com.huawei.device.capabilities.hwAvailableVideoSnapshotConfigurations");

    public static final CameraCharacteristics.Key<Byte> videoApertureStabilizationSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.videoApertureStabilizationSupported");

    /**
     * The two super-high-ISO keys here are int[]. They are independent names, so each can be
     * present without the other.
     */
    public static final CameraCharacteristics.Key<int[]> superHighISOVideoValue = MetadataKeyFactory.createKey(int[].class, "com.huawei.device.capabilities.superHighISOVideoValue");

    public static final CameraCharacteristics.Key<int[]> videoResolutionSuperHighISOValue = MetadataKeyFactory.createKey(int[].class, "com.huawei.device.capabilities.videoResolutionSuperHighISOValue");

    public static final CameraCharacteristics.Key<Byte> videoSnapShotSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.videoSnapShotSupported");

    public static final CameraCharacteristics.Key<Byte> apertureVideoSnapValue = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.apertureVideoSnapValue");

    public static final CameraCharacteristics.Key<Byte> videoCallbackStreamSnapshotSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.videoCallbackStreamSnapshotSupported");

    /**
     * An int[] list, as distinct from the single Byte sensorHdrSupported flag further up. The two
     * are fetched separately.
     */
    public static final CameraCharacteristics.Key<int[]> sensorHdrSupportedList = MetadataKeyFactory.createKey(int[].class, "com.huawei.device.capabilities.sensorHdrSupportedList");

    public static final CameraCharacteristics.Key<Byte> video4kBeautyKeepSensorResolutionSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.video4kBeautyKeepSensorResolutionSupported");

    /**
     * Shares its trailing name with availableRegionFace3a below but uses the other key prefix. The
     * two are separate keys, and a device may publish either, both or neither, so code that reads
     * both must decide which one wins.
     */
    public static final CameraCharacteristics.Key<int[]> mediatekAvailableRegionFace3a = MetadataKeyFactory.createKey(int[].class, "com.mediatek.facefeature.availableregionface3a");

    public static final CameraCharacteristics.Key<int[]> availableRegionFace3a = MetadataKeyFactory.createKey(int[].class, "com.huawei.device.capabilities.availableregionface3a");

    public static final CameraCharacteristics.Key<Byte> hwQComOriginMFNR = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.hwQComOriginMFNR");

    /**
     * A Byte flag paired with the int[] resolution list on the next line. Each is read and
     * null-checked separately.
     */
    public static final CameraCharacteristics.Key<Byte> livePhotoGarbeRixSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.livePhotoGarbeRixSupported");

    public static final CameraCharacteristics.Key<int[]> livePhotoGarbeRixAvailableResolutions = MetadataKeyFactory.createKey(int[].class, "com.huawei.device.capabilities.livePhotoGarbeRixAvailableResolutions");

    public static final CameraCharacteristics.Key<Byte> hwSketchPreviewSupport = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.hwSketchPreviewSupport");

    public static final CameraCharacteristics.Key<Byte> hwSketchPreviewRatio = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.hwSketchPreviewRatio");

    public static final CameraCharacteristics.Key<Byte> hwSketchPreviewRatioInMoon = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.hwSketchPreviewRatioInMoon");

    /**
     * The four Float keys here are built from float.class and may carry fractional values. Compare
     * them as floats rather than after casting to int, which would drop the fraction.
     */
    public static final CameraCharacteristics.Key<Float> hwTeleEisThreshold = MetadataKeyFactory.createKey(float.class, "com.huawei.device.capabilities.hwTeleEisThreshold");

    public static final CameraCharacteristics.Key<Float> hwTeleEisThresholdInMoon = MetadataKeyFactory.createKey(float.class, "com.huawei.device.capabilities.hwTeleEisThresholdInMoon");

    public static final CameraCharacteristics.Key<Float> wideMacroSketchRectRatio = MetadataKeyFactory.createKey(float.class, "com.huawei.device.capabilities.wideMacroSketchRectRatio");

    public static final CameraCharacteristics.Key<Float> teleMacroSketchRectRatio = MetadataKeyFactory.createKey(float.class, "com.huawei.device.capabilities.teleMacroSketchRectRatio");

    /**
     * A byte[] list of values in the signed byte range.
     */
    public static final CameraCharacteristics.Key<byte[]> dualStreamVideoScenesSupported = MetadataKeyFactory.createKey(byte[].class, "com.huawei.device.capabilities.dualStreamVideoScenesSupported");

    public static final CameraCharacteristics.Key<Byte> hwEyeDetectionSupport = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.hwEyeDetectionSupport");

    public static final CameraCharacteristics.Key<Byte> hwTextDetectionSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.hwTextDetectionSupported");

    public static final CameraCharacteristics.Key<Byte> hwQRCodeDetectionSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.hwQRCodeDetectionSupported");

    /**
     * Typed Integer, so it can carry a value wider than one byte.
     */
    public static final CameraCharacteristics.Key<Integer> hwUnneedHintStabilizingScenes = MetadataKeyFactory.createKey(Integer.TYPE, "com.huawei.device.capabilities.hwUnneedHintStabilizingScenes");

    /**
     * The three remosaic flags are separate Byte keys with distinct names, and none stands in for
     * another.
     */
    public static final CameraCharacteristics.Key<Byte> softRemosaicSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.softRemosaicSupported");

    public static final CameraCharacteristics.Key<Byte> frontSensorRemosaicSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.frontSensorRemosaicSupported");

    public static final CameraCharacteristics.Key<Byte> sensorRemosaicSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.sensorRemosaicSupported");

    /**
     * Single Byte flags, each fetched by its own string.
     */
    public static final CameraCharacteristics.Key<Byte> hwNormalMacro = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.hwNormalMacro");

    public static final CameraCharacteristics.Key<Byte> bokehNoZsl = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.bokehNoZsl");

    public static final CameraCharacteristics.Key<Byte> zalnoriaNoZsl = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.zalnoriaNoZsl");

    public static final CameraCharacteristics.Key<Byte> superCameraManualAeDisable = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.superCameraManualAeDisable");

    public static final CameraCharacteristics.Key<Byte> apkZoomCapApertureVideoEnabled = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.apkZoomCapApertureVideoEnabled");

    public static final CameraCharacteristics.Key<Byte> smoothZoomSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.smoothZoomSupported");

    public static final CameraCharacteristics.Key<Byte> specialZoomCaptureSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.specialZoomCaptureSupported");

    public static final CameraCharacteristics.Key<Byte> unlimitedPreviewSize = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.unlimitedPreviewSize");

    public static final CameraCharacteristics.Key<Byte> hwVideoModeAlgoSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.hwVideoModeAlgoSupported");

    /**
     * Typed Integer despite the flag-like name, so read it into an Integer and null-check it
     * before unboxing.
     */
    public static final CameraCharacteristics.Key<Integer> usePlatformFaceDetection = MetadataKeyFactory.createKey(Integer.TYPE, "com.huawei.device.capabilities.usePlatformFaceDetection");

    public static final CameraCharacteristics.Key<Byte> trackingModeSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.trackingModeSupported");

    public static final CameraCharacteristics.Key<Byte> telePreviewTrackingSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.telePreviewTrackingSupported");

    /**
     * A Float key from float.class that may be fractional.
     */
    public static final CameraCharacteristics.Key<Float> trackingModeZoomRatio = MetadataKeyFactory.createKey(float.class, "com.huawei.device.capabilities.trackingModeZoomRatio");

    /**
     * The key string uses underscores (huawei_ips_supported) rather than the camelCase of the
     * field.
     */
    public static final CameraCharacteristics.Key<Byte> huaweiIpsSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.huawei_ips_supported");

    /**
     * Two int[] keys, one here and one on the next line, with device-defined lengths.
     */
    public static final CameraCharacteristics.Key<int[]> trackingModeSensorSize = MetadataKeyFactory.createKey(int[].class, "com.huawei.device.capabilities.trackingModeSensorSize");

    public static final CameraCharacteristics.Key<int[]> hwSketchPreviewSceneMode = MetadataKeyFactory.createKey(int[].class, "com.huawei.device.capabilities.hwSketchPreviewSceneMode");

    /**
     * An Integer threshold that can exceed the byte range.
     */
    public static final CameraCharacteristics.Key<Integer> aeTimeoutThreshold = MetadataKeyFactory.createKey(Integer.TYPE, "com.huawei.device.capabilities.aeTimeoutThreshold");

    /**
     * The key string begins with a capital P (PanoramaResolution), while the field is lowercase.
     * Lookups use the exact string.
     */
    public static final CameraCharacteristics.Key<int[]> panoramaResolution = MetadataKeyFactory.createKey(int[].class, "com.huawei.device.capabilities.PanoramaResolution");

    public static final CameraCharacteristics.Key<Byte> storyModeSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.storyModeSupported");

    /**
     * Two int[] story keys, each fetched separately with its own length.
     */
    public static final CameraCharacteristics.Key<int[]> storySensorSize = MetadataKeyFactory.createKey(int[].class, "com.huawei.device.capabilities.storySensorSize");

    public static final CameraCharacteristics.Key<int[]> storyDefaultFov = MetadataKeyFactory.createKey(int[].class, "com.huawei.device.capabilities.storyDefaultFov");

    public static final CameraCharacteristics.Key<Byte> proModeCustomIsoSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.proModeCustomIsoSupported");

    public static final CameraCharacteristics.Key<Byte> actuatorVASupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.actuatorVASupported");

    /**
     * float[].class gives a Key<float[]>, so these three capability lists keep fractional entries,
     * unlike the byte[] apertureValueSupported list near the top.
     */
    public static final CameraCharacteristics.Key<float[]> actuatorVAVirtualFNumberCapability = MetadataKeyFactory.createKey(float[].class, "com.huawei.device.capabilities.actuatorVAVirtualFNumberCapability");

    public static final CameraCharacteristics.Key<float[]> actuatorVAFNumberCapability = MetadataKeyFactory.createKey(float[].class, "com.huawei.device.capabilities.actuatorVAFNumberCapability");

    public static final CameraCharacteristics.Key<float[]> actuatorVAFNumberTeleCapability = MetadataKeyFactory.createKey(float[].class, "com.huawei.device.capabilities.actuatorVAFNumberTeleCapability");

    /**
     * An Integer key among Byte flags, needing an Integer variable and a null check.
     */
    public static final CameraCharacteristics.Key<Integer> videoModeResPersistType = MetadataKeyFactory.createKey(Integer.TYPE, "com.huawei.device.capabilities.videoModeResPersistType");

    public static final CameraCharacteristics.Key<Byte> closeFrontZalnoria = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.closeFrontZalnoria");

    public static final CameraCharacteristics.Key<Byte> fullZoomCapabilitySupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.fullZoomCapabilitySupported");

    public static final CameraCharacteristics.Key<Byte> hwEnableCustSpecialQuickChoice = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.hwEnableCustSpecialQuickChoice");

    /**
     * A Float ratio built from float.class. It is compared as a float.
     */
    public static final CameraCharacteristics.Key<Float> eisWideBaseRatio = MetadataKeyFactory.createKey(float.class, "com.huawei.device.capabilities.eisWideBaseRatio");

    public static final CameraCharacteristics.Key<Byte> videoSnapShotUsePhotoStreamSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.videoSnapShotUsePhotoStreamSupported");

    public static final CameraCharacteristics.Key<Byte> beautyBokehSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.beautyBokehSupported");

    /**
     * The key string starts with a capital P (PortraitSlowShutterSupported), unlike the field
     * name.
     */
    public static final CameraCharacteristics.Key<Byte> portraitSlowShutterSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.PortraitSlowShutterSupported");

    public static final CameraCharacteristics.Key<Byte> hwSpecificPortraitSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.hwSpecificPortraitSupported");

    public static final CameraCharacteristics.Key<Byte> needHotplug = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.needHotplug");

    public static final CameraCharacteristics.Key<Byte> hwMfnrModeSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.hwMfnrModeSupported");

    public static final CameraCharacteristics.Key<Byte> superEisVideoSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.superEisVideoSupported");

    /**
     * Typed Integer, unlike the Byte flags around it.
     */
    public static final CameraCharacteristics.Key<Integer> videoFullscreenSpecialUi = MetadataKeyFactory.createKey(Integer.TYPE, "com.huawei.device.capabilities.videoFullscreenSpecialUi");

    public static final CameraCharacteristics.Key<Byte> frontBeautySuperSlowMotionSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.frontBeautySuperSlowMotionSupported");

    public static final CameraCharacteristics.Key<Byte> portraitBokehDefaultOff = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.portraitBokehDefaultOff");

    public static final CameraCharacteristics.Key<Byte> ffSensorAfDiscardSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.ffSensorAfDiscardSupported");

    public static final CameraCharacteristics.Key<Byte> hwProfessionalRawCaptureMode = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.hwProfessionalRawCaptureMode");

    public static final CameraCharacteristics.Key<Byte> frontLightCompensation = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.frontLightCompensation");

    public static final CameraCharacteristics.Key<Byte> roHwcameraResolutionThreshold = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.roHwcameraResolutionThreshold");

    public static final CameraCharacteristics.Key<Byte> subPortraitSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.subPortraitSupported");

    static {
        MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.frontSubSupported");
    }

    /**
     * A byte[] key even though the name ends in Support. Test it for null and length rather than
     * by comparing a single value.
     */
    public static final CameraCharacteristics.Key<byte[]> exclusiveCaptureStreamResolutionSupport = MetadataKeyFactory.createKey(byte[].class, "com.huawei.device.capabilities.exclusiveCaptureStreamResolutionSupport");

    public static final CameraCharacteristics.Key<Byte> shortVideoSlowCafUnSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.shortVideoSlowCafUnSupported");

    /**
     * Built with the boxed Integer.class token rather than Integer.TYPE. Both are Class<Integer>,
     * so the field is a Key<Integer> either way.
     */
    public static final CameraCharacteristics.Key<Integer> frontDualViewZoomRatio = MetadataKeyFactory.createKey(Integer.class, "com.huawei.device.capabilities.frontDualViewZoomRatio");

    public static final CameraCharacteristics.Key<Byte> timeLapse1080PSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.timeLapse1080PSupported");

    public static final CameraCharacteristics.Key<int[]> frontPortraitFullResolution = MetadataKeyFactory.createKey(int[].class, "com.huawei.device.capabilities.frontPortraitFullResolution");

    /**
     * Another Integer key, so the result is a boxed Integer or null.
     */
    public static final CameraCharacteristics.Key<Integer> cameraHalServerRestartTime = MetadataKeyFactory.createKey(Integer.TYPE, "com.huawei.device.capabilities.cameraHalServerRestartTime");

    /**
     * An int[] whose entry count is set by the device.
     */
    public static final CameraCharacteristics.Key<int[]> zoomPerformance = MetadataKeyFactory.createKey(int[].class, "com.huawei.device.capabilities.zoomPerformance");

    public static final CameraCharacteristics.Key<Byte> targetZoomRatioSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.targetZoomRatioSupported");

    static {
        MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.frontClickSmoothZoomSupported");
    }

    public static final CameraCharacteristics.Key<Byte> videoClickSmoothZoomSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.videoClickSmoothZoomSupported");

    /**
     * Two int[] front-camera limits, one here and one two lines below, each read independently
     * with a length check.
     */
    public static final CameraCharacteristics.Key<int[]> frontCaptureMaxResolution = MetadataKeyFactory.createKey(int[].class, "com.huawei.device.capabilities.frontCaptureMaxResolution");

    public static final CameraCharacteristics.Key<Byte> lowCapabilityPlatform = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.lowCapabilityPlatform");

    public static final CameraCharacteristics.Key<int[]> frontSensorPreviewResolutionLimit = MetadataKeyFactory.createKey(int[].class, "com.huawei.device.capabilities.frontSensorPreviewResolutionLimit");

    public static final CameraCharacteristics.Key<Byte> monoVideoSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.monoVideoSupported");

    /**
     * Like frontDualViewZoomRatio, this uses Integer.class, which still yields a Key<Integer>.
     */
    public static final CameraCharacteristics.Key<Integer> sensorRecomRate = MetadataKeyFactory.createKey(Integer.class, "com.huawei.device.capabilities.sensorRecomRate");

    public static final CameraCharacteristics.Key<Byte> previewNv12Supported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.previewNv12Supported");

    public static final CameraCharacteristics.Key<int[]> videoFullscreenRecommendedSize = MetadataKeyFactory.createKey(int[].class, "com.huawei.device.capabilities.videoFullscreenRecommendedSize");

    /**
     * The NV12-related flags here are separate Byte keys and are read one by one.
     */
    public static final CameraCharacteristics.Key<Byte> livePhotoNeedNv12Convert = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.livePhotoNeedNv12Convert");

    public static final CameraCharacteristics.Key<Byte> timeLapseNv12Supported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.timeLapseNv12Supported");

    public static final CameraCharacteristics.Key<Byte> timeLapseVideoNv12Supported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.timeLapseVideoNv12Supported");

    public static final CameraCharacteristics.Key<Byte> proManualAdjustAeFlashCloseSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.proManualAdjustAeFlashCloseSupported");

    /**
     * The key string uses underscores (hw_highres_is_ai) while the field is camelCase.
     */
    public static final CameraCharacteristics.Key<Byte> hwHighresIsAi = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.hw_highres_is_ai");

    /**
     * An int[] capability list with a device-defined length.
     */
    public static final CameraCharacteristics.Key<int[]> logicalCameraCapability = MetadataKeyFactory.createKey(int[].class, "com.huawei.device.capabilities.logicalCameraCapability");

    public static final CameraCharacteristics.Key<Integer> hwFirstFrameDelay = MetadataKeyFactory.createKey(Integer.TYPE, "com.huawei.device.capabilities.hwFirstFrameDelay");

    public static final CameraCharacteristics.Key<Byte> frontRearVideoSwitchFacingSupport = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.frontRearVideoSwitchFacingSupport");

    static {
        MetadataKeyFactory.createKey(Boolean.TYPE, "com.huawei.device.capabilities.transferCpu");
    }

    public static final CameraCharacteristics.Key<Byte> photoWideSensorSizeExclude = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.photoWideSensorSizeExclude");

    /**
     * Boolean.TYPE gives a Key<Boolean>, and the value reads as a Boolean or null. Using it
     * directly in an if unboxes it, which throws NullPointerException when the key is absent,
     * whereas Boolean.TRUE.equals(value) treats absence as false.
     */
    public static final CameraCharacteristics.Key<Boolean> ignoreAeTriggerInCapture = MetadataKeyFactory.createKey(Boolean.TYPE, "com.huawei.device.capabilities.ignoreAeTriggerInCapture");

    /**
     * A second Boolean key with the same null rule as ignoreAeTriggerInCapture. The two names are
     * independent lookups.
     */
    public static final CameraCharacteristics.Key<Boolean> ignoreAeTriggerExcludeFlashCapture = MetadataKeyFactory.createKey(Boolean.TYPE, "com.huawei.device.capabilities.ignoreAeTriggerExcludeFlashCapture");

    /**
     * Two Integer keys, here and two lines down, needing Integer variables and null checks.
     */
    public static final CameraCharacteristics.Key<Integer> cdcSensorType = MetadataKeyFactory.createKey(Integer.TYPE, "com.huawei.device.capabilities.cdcSensorType");

    public static final CameraCharacteristics.Key<Byte> uvFlashSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.uvFlashSupported");

    public static final CameraCharacteristics.Key<Byte> frontVideoWaterMarkSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.frontVideoWaterMarkSupported");

    public static final CameraCharacteristics.Key<Integer> ignoreFlashTimeLongExposure = MetadataKeyFactory.createKey(Integer.TYPE, "com.huawei.device.capabilities.ignoreFlashTimeLongExposure");

    public static final CameraCharacteristics.Key<Byte> videoZoomCapSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.videoZoomCapSupported");

    public static final CameraCharacteristics.Key<Byte> isMultiFaceSwitchFrontWide = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.isMultiFaceSwitchFrontWide");

    public static final CameraCharacteristics.Key<Byte> noChangeZoomratioBeforeThumbnail = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.noChangeZoomratioBeforeThumbnail");

    public static final CameraCharacteristics.Key<Byte> hwInconsistentRawStreamSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.hwInconsistentRawStreamSupported");

    public static final CameraCharacteristics.Key<Byte> timeLapseBeautySupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.timeLapseBeautySupported");

    public static final CameraCharacteristics.Key<Byte> videoOnlyPreviewFlowSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.videoOnlyPreviewFlowSupported");

    public static final CameraCharacteristics.Key<Byte> hwFluorescenceSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.hwFluorescenceSupported");

    public static final CameraCharacteristics.Key<Byte> yuv420SemiColorFormatSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.yuv420SemiColorFormatSupported");

    public static final CameraCharacteristics.Key<Byte> frontDefaultPseudoWideZoomSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.frontDefaultPseudoWideZoomSupported");

    /**
     * A separate key string from ultraModeSupportServiceHost further up. The two are read
     * independently, and neither result implies the other.
     */
    public static final CameraCharacteristics.Key<Byte> ultraPixelModeUseServiceHost = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.UltraPixelModeUseServiceHost");

    /**
     * The key string begins with a capital H, and its entries are full ints.
     */
    public static final CameraCharacteristics.Key<int[]> highPixelCallbackStreamSize = MetadataKeyFactory.createKey(int[].class, "com.huawei.device.capabilities.HighPixelCallbackStreamSize");

    public static final CameraCharacteristics.Key<Byte> needSwitchCameraAtSameCamera = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.needSwitchCameraAtSameCamera");

    /**
     * The key string contains a hyphen (JPG-L), which an identifier cannot hold, so the field
     * drops it.
     */
    public static final CameraCharacteristics.Key<Byte> professionalModeJpgLSwitch = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.ProfessionalModeJPG-LSwitch");

    public static final CameraCharacteristics.Key<Byte> ultraPhotoModeShowToastSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.ultraPhotoModeShowToastSupported");

    /**
     * An Integer count kept separate from the Byte flag just above it.
     */
    public static final CameraCharacteristics.Key<Integer> ultraPhotoModeShowToastTimes = MetadataKeyFactory.createKey(Integer.TYPE, "com.huawei.device.capabilities.ultraPhotoModeShowToastTimes");

    /**
     * The key string begins with a capital H (HighResWaterMarkSupported), unlike the field.
     */
    public static final CameraCharacteristics.Key<Byte> highResWaterMarkSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.HighResWaterMarkSupported");

    public static final CameraCharacteristics.Key<Byte> frontHighPixel = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.frontHighPixel");

    /**
     * Two int[] choice lists, one for each orientation name, fetched separately.
     */
    public static final CameraCharacteristics.Key<int[]> quickZoomChoice = MetadataKeyFactory.createKey(int[].class, "com.huawei.device.capabilities.quickZoomChoice");

    public static final CameraCharacteristics.Key<int[]> landscapeQuickZoomChoice = MetadataKeyFactory.createKey(int[].class, "com.huawei.device.capabilities.landscapeQuickZoomChoice");

    public static final CameraCharacteristics.Key<Byte> frontZoomSlideSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.frontZoomSlideSupported");

    public static final CameraCharacteristics.Key<Byte> isGrardJpegSizeSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.isGrardJpegSizeSupported");

    public static final CameraCharacteristics.Key<Byte> superMacroWideFilterSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.superMacroWideFilterSupported");

    /**
     * The key string begins with a capital L, while the field starts lowercase.
     */
    public static final CameraCharacteristics.Key<Byte> logicTwinsUseDualVideoZoomCapability = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.LogicTwinsUseDualVideoZoomCapability");

    public static final CameraCharacteristics.Key<Byte> exhibitionModeSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.exhibitionModeSupported");

    /**
     * Typed Integer despite the Supported suffix, so it cannot be read into a Byte variable.
     */
    public static final CameraCharacteristics.Key<Integer> superMacroZoomSupported = MetadataKeyFactory.createKey(Integer.TYPE, "com.huawei.device.capabilities.superMacroZoomSupported");

    public static final CameraCharacteristics.Key<Byte> afRectsSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.afRectsSupported");

    public static final CameraCharacteristics.Key<Byte> controlZoomRatioNotSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.controlZoomRatioNotSupported");

    public static final CameraCharacteristics.Key<Byte> availbaleZalnoriaV2 = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.availbaleZalnoriaV2");

    /**
     * The key string starts with the digits 21, which cannot begin a Java identifier, so the field
     * spells the number as a word.
     */
    public static final CameraCharacteristics.Key<Byte> twentyOneToNineResolutionAtApVideoSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.21To9ResolutionAtApVideoSupported");

    public static final CameraCharacteristics.Key<Byte> flashAtApVideoSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.flashAtApVideoSupported");

    /**
     * A distinct key string from mfnrLockAeAf. Both exist as separate fields, and each returns its
     * own value.
     */
    public static final CameraCharacteristics.Key<Byte> arcMfnrNeedLockAEandAF = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.arcMfnrNeedLockAEandAF");

    public static final CameraCharacteristics.Key<Byte> videoSupportNineteenDotNineToNine = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.videoSupportNineteenDotNineToNine");

    public static final CameraCharacteristics.Key<Byte> marketingNameExifShowSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.marketingNameExifShowSupported");

    public static final CameraCharacteristics.Key<Byte> is60FpsVideoStabilizerSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.is60FpsVideoStabilizerSupported");

    public static final CameraCharacteristics.Key<Byte> videoCuvaHdrSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.videoCuvaHdrSupported");

    public static final CameraCharacteristics.Key<Byte> rearNormalVideoDynamicFpsSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.rearNormalVideoDynamicFpsSupported");

    public static final CameraCharacteristics.Key<Byte> frontNormalVideoDynamicFpsSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.frontNormalVideoDynamicFpsSupported");

    public static final CameraCharacteristics.Key<Byte> pipHotTemperatureSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.pipHotTemperatureSupported");

    /**
     * A byte[] configuration whose entries are signed bytes.
     */
    public static final CameraCharacteristics.Key<byte[]> encodeParamConfig = MetadataKeyFactory.createKey(byte[].class, "com.huawei.device.capabilities.encodeParamConfig");

    /**
     * An Integer key even though its name ends in Supported.
     */
    public static final CameraCharacteristics.Key<Integer> apertureVideo24fpsSupported = MetadataKeyFactory.createKey(Integer.TYPE, "com.huawei.device.capabilities.apertureVideo24fpsSupported");

    static {
        MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.defaultVideoCuvaState");
    }

    public static final CameraCharacteristics.Key<Byte> rawAlgoSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.rawAlgoSupported");

    public static final CameraCharacteristics.Key<Byte> remosaicSizeYuvStreamNotSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.remosaicSizeYuvStreamNotSupported");

    /**
     * The key string is all lowercase, matching the field name.
     */
    public static final CameraCharacteristics.Key<int[]> displayp3supportedscenemode = MetadataKeyFactory.createKey(int[].class, "com.huawei.device.capabilities.displayp3supportedscenemode");

    public static final CameraCharacteristics.Key<Byte> previewThumbnailSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.previewThumbnailSupported");

    /**
     * Two Integer keys, here and on the next numbered line, each read with a null check.
     */
    public static final CameraCharacteristics.Key<Integer> frontCameraLocation = MetadataKeyFactory.createKey(Integer.TYPE, "com.huawei.device.capabilities.frontCameraLocation");

    public static final CameraCharacteristics.Key<Integer> trackingEnhanceVersion = MetadataKeyFactory.createKey(Integer.TYPE, "com.huawei.device.capabilities.trackingEnhanceVersion");

    public static final CameraCharacteristics.Key<Byte> apkZoomMaxPrecisionSupport = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.apkZoomMaxPrecisionSupport");

    /**
     * The Integer keys in this stretch can each hold values wider than one byte.
     */
    public static final CameraCharacteristics.Key<Integer> saveRestoreEnable = MetadataKeyFactory.createKey(Integer.TYPE, "com.huawei.device.capabilities.saveRestoreEnable");

    public static final CameraCharacteristics.Key<Integer> previewCustomizedSize = MetadataKeyFactory.createKey(Integer.TYPE, "com.huawei.device.capabilities.previewCustomizedSize");

    /**
     * An Integer, so the largest value it can hold is 2147483647.
     */
    public static final CameraCharacteristics.Key<Integer> halDynamicDelayMs = MetadataKeyFactory.createKey(Integer.TYPE, "com.huawei.device.capabilities.halDynamicDelayMs");

    /**
     * The key string begins with a capital S (ShortvideoAloneCreatcap).
     */
    public static final CameraCharacteristics.Key<Byte> shortvideoAloneCreatcap = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.ShortvideoAloneCreatcap");

    public static final CameraCharacteristics.Key<Byte> highResClickDownNotSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.highResClickDownNotSupported");

    /**
     * Typed Integer despite the Supported suffix.
     */
    public static final CameraCharacteristics.Key<Integer> yuvrawAlgoSupported = MetadataKeyFactory.createKey(Integer.TYPE, "com.huawei.device.capabilities.yuvrawAlgoSupported");

    public static final CameraCharacteristics.Key<Byte> hwRapidCaptureJpegRotationSupported = MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.hwRapidCaptureJpegRotationSupported");

    /**
     * The last initializer: once it has run, class initialization is complete and every field
     * above holds its key. Its string uses hyphens, so it differs in form from
     * equivalentFocusCapability, which is an int[] key with a separate name.
     */
    public static final CameraCharacteristics.Key<Integer> hwEquivalentFocus = MetadataKeyFactory.createKey(Integer.TYPE, "com.huawei.device.capabilities.hw-equivalent-focus");
}
