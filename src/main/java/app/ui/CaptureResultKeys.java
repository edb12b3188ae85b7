/*
 * Declares vendor capture result keys as static constants. Each constant is built once, when the
 * class initializes, by MetadataKeyFactory.createResultKey, which only wraps the tag name and
 * value class in a new CaptureResult.Key and does not ask any device. Callers pass these keys to a
 * CaptureResult to read the vendor values a frame carries. Several tags appear under two fields,
 * one upper case and one camel case. Because both keys hold the same name and type, they read the
 * same entry. VendorKeys extends this class through a nested holder, so every field here is also
 * reachable under that holder's name.
 */
package app.ui;

import android.hardware.camera2.CaptureResult;

/**
 * Vendor capture result keys, each built from its metadata tag name and value type. Where the
 * app's other key tables give a tag for the same value (the request keys, the session keys), the
 * result key uses that tag; the others are named after the value. A device that does not publish
 * a tag gives null for its key.
 */
public class CaptureResultKeys {
    /**
     * byte.class is typed Class<Byte>, so the key's type parameter is the boxed Byte. The key
     * carries both the tag name and this value class, so the class must match the type the device
     * publishes for the tag.
     */
    public static final CaptureResult.Key<Byte> FAST_FOCUS_MODE =
            MetadataKeyFactory.createResultKey(byte.class, "com.huawei.capture.metadata.hwFastFocusMode");

    /**
     * This has the same tag and byte type as FAST_FOCUS_MODE, so a result read through either key
     * gives the same value. Changing the tag string in only one of the two makes them read
     * different entries.
     */
    public static final CaptureResult.Key<Byte> fastFocusMode =
            MetadataKeyFactory.createResultKey(byte.class, "com.huawei.capture.metadata.hwFastFocusMode");

    public static final CaptureResult.Key<Integer> hintUser =
            MetadataKeyFactory.createResultKey(int.class, "com.huawei.capture.metadata.hintUser");

    /**
     * This tag is separate from hintUser, not an alias, so the two keys read two different entries
     * of a result.
     */
    public static final CaptureResult.Key<Integer> hintUserValue =
            MetadataKeyFactory.createResultKey(int.class, "com.huawei.capture.metadata.hintUserValue");

    public static final CaptureResult.Key<Integer> algoAeLevel =
            MetadataKeyFactory.createResultKey(int.class, "com.huawei.capture.metadata.algoAeLv");

    /**
     * This is an alias of algoAeLevel: the same algoAeLv tag with the same int type, kept under a
     * second field name.
     */
    public static final CaptureResult.Key<Integer> AE_LV =
            MetadataKeyFactory.createResultKey(int.class, "com.huawei.capture.metadata.algoAeLv");

    public static final CaptureResult.Key<Integer> brightNum =
            MetadataKeyFactory.createResultKey(int.class, "com.huawei.capture.metadata.brightNum");

    /**
     * This byte switch and the int value below come from two distinct tags, so a caller can read
     * whether compensation is on apart from its amount.
     */
    public static final CaptureResult.Key<Byte> lcdFlashCompensateEnable =
            MetadataKeyFactory.createResultKey(byte.class, "com.huawei.capture.metadata.lcdFlashCompensateEnable");

    public static final CaptureResult.Key<Integer> lcdFlashCompensateValue =
            MetadataKeyFactory.createResultKey(int.class, "com.huawei.capture.metadata.lcdFlashCompensateValue");

    public static final CaptureResult.Key<Byte> needLcdCompensate =
            MetadataKeyFactory.createResultKey(byte.class, "com.huawei.capture.metadata.needLcdCompensate");

    public static final CaptureResult.Key<Float> aperture =
            MetadataKeyFactory.createResultKey(float.class, "com.huawei.capture.metadata.aperture");

    /**
     * This tag differs from the one behind aperture, although both are read as float.
     */
    public static final CaptureResult.Key<Float> apertureValue =
            MetadataKeyFactory.createResultKey(float.class, "com.huawei.capture.metadata.apertureValue");

    public static final CaptureResult.Key<int[]> SMART_SUGGEST_SCENE =
            MetadataKeyFactory.createResultKey(int[].class, "com.huawei.capture.metadata.smartSuggestSceneArray");

    /**
     * This is an alias of SMART_SUGGEST_SCENE: the same smartSuggestSceneArray tag, read as an int
     * array.
     */
    public static final CaptureResult.Key<int[]> sceneArrays =
            MetadataKeyFactory.createResultKey(int[].class, "com.huawei.capture.metadata.smartSuggestSceneArray");

    public static final CaptureResult.Key<Integer> SMART_SUGGEST_HINT =
            MetadataKeyFactory.createResultKey(int.class, "com.huawei.capture.metadata.smartSuggestHint");

    /**
     * This is an alias of SMART_SUGGEST_HINT, with the same tag and int type.
     */
    public static final CaptureResult.Key<Integer> smartSuggestHint =
            MetadataKeyFactory.createResultKey(int.class, "com.huawei.capture.metadata.smartSuggestHint");

    /**
     * The smartSuggestScene tag holds a single int. It is distinct from the smartSuggestSceneArray
     * tag behind the two array keys above, so the two kinds of key read different entries.
     */
    public static final CaptureResult.Key<Integer> smartSuggestScene =
            MetadataKeyFactory.createResultKey(int.class, "com.huawei.capture.metadata.smartSuggestScene");

    public static final CaptureResult.Key<Integer> smartSuggest =
            MetadataKeyFactory.createResultKey(int.class, "com.huawei.capture.metadata.smartSuggest");

    public static final CaptureResult.Key<int[]> motionDetectResult =
            MetadataKeyFactory.createResultKey(int[].class, "com.huawei.capture.metadata.motionDetectResult");

    /**
     * VendorKeys.FACE_RECTS is assigned this same object, so changing the tag or type here changes
     * that key as well.
     */
    public static final CaptureResult.Key<int[]> FACE_RECTS =
            MetadataKeyFactory.createResultKey(int[].class, "com.huawei.capture.metadata.faceRects");

    public static final CaptureResult.Key<int[]> AF_RECTS =
            MetadataKeyFactory.createResultKey(int[].class, "com.huawei.capture.metadata.hwAfRegions");

    /**
     * This is an alias of AF_RECTS: the same hwAfRegions tag read as an int array.
     */
    public static final CaptureResult.Key<int[]> afRegion =
            MetadataKeyFactory.createResultKey(int[].class, "com.huawei.capture.metadata.hwAfRegions");

    public static final CaptureResult.Key<int[]> SMILE_SCORES =
            MetadataKeyFactory.createResultKey(int[].class, "com.huawei.capture.metadata.smileScores");

    public static final CaptureResult.Key<int[]> MOTION_FACE_INFO =
            MetadataKeyFactory.createResultKey(int[].class, "com.huawei.capture.metadata.motionFaceInfo");

    public static final CaptureResult.Key<int[]> faceAngle =
            MetadataKeyFactory.createResultKey(int[].class, "com.huawei.capture.metadata.faceAngle");

    public static final CaptureResult.Key<int[]> faceMask =
            MetadataKeyFactory.createResultKey(int[].class, "com.huawei.capture.metadata.faceMask");

    public static final CaptureResult.Key<int[]> faceInfo =
            MetadataKeyFactory.createResultKey(int[].class, "com.huawei.capture.metadata.faceInfos");

    public static final CaptureResult.Key<Byte> superMacroStatus =
            MetadataKeyFactory.createResultKey(byte.class, "com.huawei.capture.metadata.superMacroStatus");

    public static final CaptureResult.Key<Byte> firstValidFrame =
            MetadataKeyFactory.createResultKey(byte.class, "com.huawei.capture.metadata.firstValidFrameInfo");

    /**
     * This is an alias of firstValidFrame: the same firstValidFrameInfo tag and byte type.
     */
    public static final CaptureResult.Key<Byte> firstValidFrameFlag =
            MetadataKeyFactory.createResultKey(byte.class, "com.huawei.capture.metadata.firstValidFrameInfo");

    public static final CaptureResult.Key<int[]> tripodEisKey =
            MetadataKeyFactory.createResultKey(int[].class, "com.huawei.capture.metadata.tripodEisInfo");

    public static final CaptureResult.Key<int[]> teleTrackEisKey =
            MetadataKeyFactory.createResultKey(int[].class, "com.huawei.capture.metadata.teleTrackEisInfo");

    public static final CaptureResult.Key<Byte> canStartSmallPreviewKey =
            MetadataKeyFactory.createResultKey(byte.class, "com.huawei.capture.metadata.canStartSmallPreview");

    public static final CaptureResult.Key<Integer> moonModeStatusKey =
            MetadataKeyFactory.createResultKey(int.class, "com.huawei.capture.metadata.moonModeStatus");

    /**
     * The value class is byte[], unlike the single Byte switches above, so a read returns the
     * whole array the device publishes for the tag.
     */
    public static final CaptureResult.Key<byte[]> overHotSensorStatus =
            MetadataKeyFactory.createResultKey(byte[].class, "com.huawei.capture.metadata.overHotSensorStatus");

    public static final CaptureResult.Key<int[]> isoList =
            MetadataKeyFactory.createResultKey(int[].class, "com.huawei.capture.metadata.algoIsoList");

    public static final CaptureResult.Key<int[]> shutterList =
            MetadataKeyFactory.createResultKey(int[].class, "com.huawei.capture.metadata.algoShutterList");

    public static final CaptureResult.Key<float[]> smartHdrModeValues =
            MetadataKeyFactory.createResultKey(float[].class, "com.huawei.capture.metadata.smartHdr_mode");

    /**
     * This tag is distinct from the smartHdr_mode tag above, although both carry float arrays.
     */
    public static final CaptureResult.Key<float[]> hdrModeValues =
            MetadataKeyFactory.createResultKey(float[].class, "com.huawei.capture.metadata.hdrModeValues");

    public static final CaptureResult.Key<Integer> dynamicYuv =
            MetadataKeyFactory.createResultKey(int.class, "com.huawei.capture.metadata.dynamicYuv");

    /**
     * The field name differs from the tag: the entry read is the one under motionState.
     */
    public static final CaptureResult.Key<Integer> motion =
            MetadataKeyFactory.createResultKey(int.class, "com.huawei.capture.metadata.motionState");

    public static final CaptureResult.Key<Byte> previewState =
            MetadataKeyFactory.createResultKey(byte.class, "com.huawei.capture.metadata.previewState");

    public static final CaptureResult.Key<Integer> exposureTime =
            MetadataKeyFactory.createResultKey(int.class, "com.huawei.capture.metadata.exposureTime");

    public static final CaptureResult.Key<int[]> currentTouchEisInfo =
            MetadataKeyFactory.createResultKey(int[].class, "com.huawei.capture.metadata.currentTouchEisInfo");

    public static final CaptureResult.Key<int[]> smartFocusResult =
            MetadataKeyFactory.createResultKey(int[].class, "com.huawei.capture.metadata.smartFocusResult");

    public static final CaptureResult.Key<Integer> smartAssistantStatus =
            MetadataKeyFactory.createResultKey(int.class, "com.huawei.capture.metadata.smartAssistantStatus");

    public static final CaptureResult.Key<Integer> isoValue =
            MetadataKeyFactory.createResultKey(int.class, "com.huawei.capture.metadata.isoValue");

    public static final CaptureResult.Key<Integer> exposureStateValue =
            MetadataKeyFactory.createResultKey(int.class, "com.huawei.capture.metadata.exposureState");

    public static final CaptureResult.Key<int[]> QR_CODE_COORDS =
            MetadataKeyFactory.createResultKey(int[].class, "com.huawei.capture.metadata.qrCodeCoords");

    public static final CaptureResult.Key<int[]> trackingCropRegion =
            MetadataKeyFactory.createResultKey(int[].class, "com.huawei.capture.metadata.trackingCropRegion");

    public static final CaptureResult.Key<int[]> trackingObjectRecognition =
            MetadataKeyFactory.createResultKey(int[].class, "com.huawei.capture.metadata.trackingObjectRecognition");

    public static final CaptureResult.Key<int[]> halSurfaceSize =
            MetadataKeyFactory.createResultKey(int[].class, "com.huawei.capture.metadata.halSurfaceSize");

    public static final CaptureResult.Key<Integer> captureStatus =
            MetadataKeyFactory.createResultKey(int.class, "com.huawei.capture.metadata.captureStatus");

    public static final CaptureResult.Key<Integer> superCameraScene =
            MetadataKeyFactory.createResultKey(int.class, "com.huawei.capture.metadata.superCameraScene");

    /**
     * The tag string, not the field name, decides which entry a result returns. It must stay
     * exactly as the device publishes it, including its case and underscore.
     */
    public static final CaptureResult.Key<Integer> selroNiaModeKey =
            MetadataKeyFactory.createResultKey(int.class, "com.huawei.capture.metadata.selronia_mode");

    public static final CaptureResult.Key<int[]> motionFreezeResultKey =
            MetadataKeyFactory.createResultKey(int[].class, "com.huawei.capture.metadata.motionFreezeResult");

    public static final CaptureResult.Key<Integer> sceneModeKey =
            MetadataKeyFactory.createResultKey(int.class, "com.huawei.capture.metadata.sceneMode");

    public static final CaptureResult.Key<Integer> dualSensorAbnormal =
            MetadataKeyFactory.createResultKey(int.class, "com.huawei.capture.metadata.dualSensorAbormal");

    /**
     * This key reads the tofAbormal tag under a field named after the value. As with
     * dualSensorAbnormal above, the tag string has to match the published name character for
     * character.
     */
    public static final CaptureResult.Key<Integer> tofStatus =
            MetadataKeyFactory.createResultKey(int.class, "com.huawei.capture.metadata.tofAbormal");

    public static final CaptureResult.Key<Integer> hotStatus =
            MetadataKeyFactory.createResultKey(int.class, "com.huawei.capture.metadata.hotStatus");

    /**
     * savingState is read as a single byte, like the other byte switches in this table.
     */
    public static final CaptureResult.Key<Byte> savingState =
            MetadataKeyFactory.createResultKey(byte.class, "com.huawei.capture.metadata.savingState");

    public static final CaptureResult.Key<int[]> textDetectionResult =
            MetadataKeyFactory.createResultKey(int[].class, "com.huawei.capture.metadata.textDetectionResult");

    /**
     * This is the last key of the table, a single byte read from the isDirtyLens tag. Like every
     * field above, it is built during class initialization, before any caller can use it.
     */
    public static final CaptureResult.Key<Byte> IS_DIRTY_LENS =
            MetadataKeyFactory.createResultKey(byte.class, "com.huawei.capture.metadata.isDirtyLens");

    /**
     * Only the nested holder in {@link VendorKeys} extends this class.
     */
    protected CaptureResultKeys() {
    }
}
