/*
 * Builds a flat set of typed camera capture-request keys, each made by one call to
 * CaptureKeyFactory.requestKey with a value class and a dotted tag-name string. Every call runs
 * once, during class initialization: Java runs the static field initializers and the static blocks
 * strictly in the order they are written, so the first use of the class, such as reading any
 * field, triggers all of them in sequence. Calls inside the static blocks are of the same kind,
 * but their results are dropped. Every field is public, static and final, so each key is assigned
 * once and never replaced. Each field's generic type is the boxed or array form of the class
 * literal passed, and CaptureRequest.Builder.set checks the value type against it at compile time.
 */
package app.ui;

import android.hardware.camera2.CaptureRequest;
import android.util.Rational;

/**
 * Holds only static members and no instance state. The first argument to requestKey fixes the Java
 * type a caller must pass with the key. The second argument is the exact tag string, and only that
 * string, not the field name, distinguishes one key from another.
 */
public class CaptureMetadataKeys {

    /**
     * The field name drops the hw prefix that the string carries, so search for the tag by its
     * string. byte.class yields a Key<Byte> because a generic type argument cannot be a primitive,
     * so callers pass a boxed Byte.
     */
    public static final CaptureRequest.Key<Byte> fastFocusMode =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.hwFastFocusMode");

    /**
     * This byte-typed key is separate from the int-typed mirrorMode call in a later static block
     * and from foldProductMirrorMode further down. Each has its own string, so setting one does
     * not set the others.
     */
    public static final CaptureRequest.Key<Byte> captureMirrorMode =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.captureMirrorMode");
    /**
     * Typed int while the neighbouring mode key is typed byte, so this key accepts the full 32-bit
     * range. For example, 200 fits here, but cast to a Java byte it becomes -56, since a byte only
     * spans -128 to 127.
     */
    public static final CaptureRequest.Key<Integer> faceBeautyLevel =
            CaptureKeyFactory.requestKey(int.class, "com.huawei.capture.metadata.faceBeautyLevel");
    public static final CaptureRequest.Key<Byte> faceBeautyMode =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.faceBeautyMode");

    // These keys are created without keeping a reference.
    static {
        // Runs after faceBeautyMode is assigned and before colorEffectMode, because static blocks
        // and field initializers interleave in source order. No field in this class can hand this
        // key to a request builder.
        CaptureKeyFactory.requestKey(int.class, "com.huawei.capture.metadata.lcdCompensateMode");
    }

    /**
     * Mode and level come as a byte and int pair here, the same split as the face beauty keys
     * above.
     */
    public static final CaptureRequest.Key<Byte> colorEffectMode =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.colorEffectMode");
    public static final CaptureRequest.Key<Integer> colorEffectLevel =
            CaptureKeyFactory.requestKey(int.class, "com.huawei.capture.metadata.colorEffectLevel");
    /**
     * The string's spelling differs from the field name. It is passed verbatim, so any edit to the
     * string produces a different tag name, while renaming the field leaves the tag untouched.
     */
    public static final CaptureRequest.Key<Byte> contrastValue =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.constrastValue");
    public static final CaptureRequest.Key<Byte> saturationValue =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.saturationValue");
    public static final CaptureRequest.Key<Byte> brightnessValue =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.brightnessValue");
    static {
        // Unlike the contrast, saturation and brightness keys around it, sharpness has no field.
        // Only the call's position in initialization order ties it to its neighbours.
        CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.sharpnessValue");
    }
    public static final CaptureRequest.Key<Byte> meteringMode =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.meteringMode");

    /**
     * Only the snapshot mode keeps a field. The burst count and stop keys that follow are created
     * in the static block below and discarded.
     */
    public static final CaptureRequest.Key<Byte> burstSnapshotMode =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.burstSnapshotMode");
    static {
        // These three calls run in the order written. burstCount and faceOrientation use
        // int.class, and stopBurst uses byte.class, so the value types differ even though none of
        // the results is kept.
        CaptureKeyFactory.requestKey(int.class, "com.huawei.capture.metadata.burstCount");
        CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.stopBurst");
        CaptureKeyFactory.requestKey(int.class, "com.huawei.capture.metadata.faceOrientation");
    }

    /**
     * The matching blink detection key is made in the next static block and not stored, so only
     * smile detection can be set through this class.
     */
    public static final CaptureRequest.Key<Byte> smileDetectionMode =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.smileDetectionMode");

    static {
        CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.blinkDetectionMode");
    }

    /**
     * The three hwMeiwo byte[] keys further down are created in a static block and dropped, so
     * this byte key is the only one with that segment that code can reach through a field.
     */
    public static final CaptureRequest.Key<Byte> faceMeiwoMode =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.faceMeiwoMode");
    public static final CaptureRequest.Key<Byte> niceFoodMode =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.niceFoodMode");

    /**
     * The string differs from the hwCameraFlag call in a later static block only by the extra
     * digit. They are two distinct tags, and only this one is stored.
     */
    public static final CaptureRequest.Key<Byte> hwCamera2Flag =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.hwCamera2Flag");
    public static final CaptureRequest.Key<Byte> hwGpsDisabled =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.hwGpsDisabled");
    public static final CaptureRequest.Key<Byte> manualFlashMode =

            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.manualFlashMode");
    public static final CaptureRequest.Key<Byte> imagePostProcessMode =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.imagePostProcessMode");
    public static final CaptureRequest.Key<Byte> scopeMode =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.scopeMode");
    public static final CaptureRequest.Key<Byte> bestShotMode =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.bestShotMode");
    /**
     * Uses a different namespace prefix from most keys here, and an int[] value, so a caller sets
     * a whole Java int array. The next field shares the prefix but takes a single int.
     */
    public static final CaptureRequest.Key<int[]> smvrMode =
            CaptureKeyFactory.requestKey(int[].class, "com.mediatek.smvrfeature.smvrMode");
    public static final CaptureRequest.Key<Integer> ssmvrMode =
            CaptureKeyFactory.requestKey(int.class, "com.mediatek.smvrfeature.ssmvrMode");
    static {
        // The HDR movie call sits between the slow motion and panorama keys only by order. Its
        // result is not stored.
        CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.hdrMovieMode");
    }
    public static final CaptureRequest.Key<Byte> panoramaMode =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.panoramaMode");
    static {
        // Four calls in written order: manualFocusMode is a byte, and the focus value, mirror mode
        // and mirror point are ints. All four results are discarded.
        CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.manualFocusMode");
        CaptureKeyFactory.requestKey(int.class, "com.huawei.capture.metadata.manualFocusValue");
        CaptureKeyFactory.requestKey(int.class, "com.huawei.capture.metadata.mirrorMode");
        CaptureKeyFactory.requestKey(int.class, "com.huawei.capture.metadata.mirrorPoint");
    }
    /**
     * Dual sensor and extended scene modes are byte keys, so callers must narrow any int setting
     * to a byte before boxing it.
     */
    public static final CaptureRequest.Key<Byte> dualSensorMode =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.dualSensorMode");
    public static final CaptureRequest.Key<Byte> extSceneMode =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.extSceneMode");
    /**
     * Typed int, unlike the byte-typed mode keys around it, so a value such as 1 must be passed as
     * an Integer rather than a Byte.
     */
    public static final CaptureRequest.Key<Integer> cameraSaveRawMode =
            CaptureKeyFactory.requestKey(int.class, "com.huawei.capture.metadata.cameraSaveRawMode");
    public static final CaptureRequest.Key<Byte> fastShotMode =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.fastShotMode");
    public static final CaptureRequest.Key<Byte> apertureMode =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.apertureMode");
    /**
     * The aperture value is an int, while the aperture mode two lines up is a byte. Keep each
     * caller's value type matched to its own key.
     */
    public static final CaptureRequest.Key<Integer> apertureValue =
            CaptureKeyFactory.requestKey(int.class, "com.huawei.capture.metadata.apertureValue");
    static {
        // The super camera capture mode is not stored. The try-AE, relayout and finish keys below
        // keep fields under the same name prefix.
        CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.superCameraCaptureMode");
    }
    public static final CaptureRequest.Key<Byte> lightPaintingMode =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.lightPaintingMode");
    public static final CaptureRequest.Key<Byte> lightPaintingTryAe =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.lightPaintingTryAe");
    //Normal & Front Night
    public static final CaptureRequest.Key<Byte> normalFrontNightMode =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.normalFrontNightMode");
    /**
     * The light painting and super sky keys each take a byte, so every setting sent through them
     * must fit the range -128 to 127.
     */
    public static final CaptureRequest.Key<Byte> lightPaintingRelayoutMode =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.lightPaintingRelayoutMode");
    public static final CaptureRequest.Key<Byte> superSkyLightningRelayoutMode =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.superSkyLightningRelayoutMode");
    public static final CaptureRequest.Key<Byte> superCameraTryAe =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.superCameraTryAe");
    public static final CaptureRequest.Key<Byte> superCameraRelayoutMode =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.superCameraRelayoutMode");
    /**
     * The last of four stored super camera keys. All are byte-typed, and the names differ only in
     * their final segment.
     */
    public static final CaptureRequest.Key<Byte> superCameraFinishCapture =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.superCameraFinishCapture");
    static {
        CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.focusMeteringSeperateMode");
    }
    /**
     * float.class gives a Key<Float>, so a fractional setting such as 0.5f is passed as a boxed
     * Float. The two manual keys that follow are bytes and cannot carry fractions.
     */
    public static final CaptureRequest.Key<Float> exposureCompValue =
            CaptureKeyFactory.requestKey(float.class, "com.huawei.capture.metadata.exposureCompValue");
    public static final CaptureRequest.Key<Byte> manualIsoValue =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.manualIsoValue");
    /**
     * Byte-typed like the manual ISO key above, so any int selection must be cast to byte first.
     * For example, 130 becomes -126 after the cast.
     */
    public static final CaptureRequest.Key<Byte> manualExposureValue =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.manualExposureValue");
    static {
        // The all-focus mode call is not stored, although a later static block creates a related
        // int[] allfocus tag in the same way.
        CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.allFocusMode");
    }
    // Front-Screen Flash
    public static final CaptureRequest.Key<Integer> frontFlashLevel =
            CaptureKeyFactory.requestKey(int.class, "com.huawei.capture.metadata.frontFlashLevel");
    // Front-Screen Flash
    public static final CaptureRequest.Key<Integer> frontFlashMode =
            CaptureKeyFactory.requestKey(int.class, "com.huawei.capture.metadata.frontFlashMode");
    /**
     * White balance, exposure time and ISO here are all int keys, which separates them from the
     * byte-typed manual ISO and exposure keys earlier.
     */
    public static final CaptureRequest.Key<Integer> sensorWbValue =
            CaptureKeyFactory.requestKey(int.class, "com.huawei.capture.metadata.sensorWbValue");
    public static final CaptureRequest.Key<Integer> sensorExposureTime =
            CaptureKeyFactory.requestKey(int.class, "com.huawei.capture.metadata.sensorExposureTime");
    /**
     * This int key and the byte-typed iso key further down use different strings and types. A
     * value prepared as an Integer for one cannot be passed with the other's key without
     * conversion.
     */
    public static final CaptureRequest.Key<Integer> sensorIso =
            CaptureKeyFactory.requestKey(int.class, "com.huawei.capture.metadata.sensorIso");
    /**
     * A float key like exposureCompValue, so the F-number is passed as a boxed Float.
     */
    public static final CaptureRequest.Key<Float> vaManualFNum =
            CaptureKeyFactory.requestKey(float.class, "com.huawei.capture.metadata.vaManualFNum");
    /**
     * The three professional keys that follow share a name prefix but are separate byte tags, each
     * set on its own.
     */
    public static final CaptureRequest.Key<Byte> professionalMode =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.professionalMode");
    public static final CaptureRequest.Key<Byte> professionalFocusMode =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.professionalFocusMode");
    public static final CaptureRequest.Key<Byte> profFocusAssistFlashMode =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.profFocusAssistFlashMode");
    public static final CaptureRequest.Key<Byte> exposureHintMode =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.exposureHintMode");
    /**
     * An int key, so the version passes as a full 32-bit Integer rather than the byte most
     * neighbouring keys use.
     */
    public static final CaptureRequest.Key<Integer> apiVersion =
            CaptureKeyFactory.requestKey(int.class, "com.huawei.capture.metadata.apiVersion");
    /**
     * The odd segment jalteRo appears in three keys: this one, apertureJalteRo and
     * dualPrimaryJalteRo. Each has its own string, so they are three independent tags.
     */
    public static final CaptureRequest.Key<Byte> jalteRo =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.jalteRo");
    public static final CaptureRequest.Key<Byte> darkRaiderMode =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.darkRaiderMode");
    /**
     * prepareCaptureFlag, hwVideoStatus and colorMode are consecutive byte keys with unrelated
     * strings. Their order here only affects initialization order.
     */
    public static final CaptureRequest.Key<Byte> prepareCaptureFlag =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.prepareCaptureFlag");
    public static final CaptureRequest.Key<Byte> hwVideoStatus =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.hwVideoStatus");
    public static final CaptureRequest.Key<Byte> colorMode =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.colorMode");
    public static final CaptureRequest.Key<Byte> portraitEffect =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.portraitEffect");
    /**
     * A byte-typed iso key, separate from the int sensorIso key above. Each rejects the other's
     * boxed type at compile time.
     */
    public static final CaptureRequest.Key<Byte> iso =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.iso");
    static {
        // The first string contains hyphens and the second is camelCase. requestKey receives both
        // verbatim, and the int[] type of the thumbnail resolution key differs from the byte of
        // the first.
        CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.hw-device-target-tracking");
        CaptureKeyFactory.requestKey(int[].class, "com.huawei.capture.metadata.hwQuickThumbnailResolution");
    }
    public static final CaptureRequest.Key<Byte> lcdFlashStatus =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.lcdFlashStatus");
    /**
     * The hyphenated string is kept exactly. This int key is separate from the dynamic fps mode
     * key further down, which also uses hyphens.
     */
    public static final CaptureRequest.Key<Integer> hwVideoFps =
            CaptureKeyFactory.requestKey(int.class, "com.huawei.capture.metadata.hw-video-fps");
    public static final CaptureRequest.Key<Byte> afTriggerLock =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.afTriggerLock");
    /**
     * Uses a different namespace prefix from afTriggerLock above. The two are distinct tags, even
     * though both are byte keys with lock in the name.
     */
    public static final CaptureRequest.Key<Byte> isAFLock =
            CaptureKeyFactory.requestKey(byte.class, "org.quic.camera2.statsconfigs.isAFLock");
    public static final CaptureRequest.Key<Byte> dmWaterMarkMode =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.dmWaterMarkMode");
    static {
        // Both front virtual effect calls use byte.class, and neither result is kept, so these two
        // tags have no fields.
        CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.frontVirtualEffectMode");
        CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.frontVirtualEffectLevel");
    }
    public static final CaptureRequest.Key<Integer> hwRotationValue =
            CaptureKeyFactory.requestKey(int.class, "com.huawei.capture.metadata.hw-rotation-value");
    /**
     * An int[] key, so the caller passes an array, and the array's length is whatever the caller
     * builds. Nothing here fixes the element count.
     */
    public static final CaptureRequest.Key<int[]> hwJpegThumbnailSize =
            CaptureKeyFactory.requestKey(int[].class, "com.huawei.capture.metadata.hw-jpeg-thumbnail-size");
    public static final CaptureRequest.Key<Integer> hwVideo4kMode =
            CaptureKeyFactory.requestKey(int.class, "com.huawei.capture.metadata.hwVideo4kMode");
    /**
     * The only Rational-typed key here. For example, new Rational(1, 125) carries numerator 1 and
     * denominator 125 as two ints instead of a decimal.
     */
    public static final CaptureRequest.Key<Rational> proExposureTime =
            CaptureKeyFactory.requestKey(Rational.class, "com.huawei.capture.metadata.proExposureTime");
    /**
     * The capture and video stream resolution keys are both int[], built the same way as the
     * thumbnail size key.
     */
    public static final CaptureRequest.Key<int[]> captureStreamResolution =
            CaptureKeyFactory.requestKey(int[].class, "com.huawei.capture.metadata.captureStreamResolution");
    public static final CaptureRequest.Key<int[]> videoStreamResolution =
            CaptureKeyFactory.requestKey(int[].class, "com.huawei.capture.metadata.videoStreamResolution");
    public static final CaptureRequest.Key<Byte> apertureJalteRo =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.apertureJalteRo");
    public static final CaptureRequest.Key<Byte> portraitMode =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.portraitMode");
    static {
        // Four calls with mixed types: byte for the 3D model mode and Dmap format, int for the
        // multi camera mode, int[] for the Dmap size. All are discarded.
        CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.hw3DModelMode");
        CaptureKeyFactory.requestKey(int.class, "com.huawei.capture.metadata.multiCameraMode");
        CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.hwDmapFormat");
        CaptureKeyFactory.requestKey(int[].class, "com.huawei.capture.metadata.hwDmapSize");
    }
    /**
     * The make-up mode and effect are separate byte keys, so setting one leaves the other's tag as
     * it was in the builder.
     */
    public static final CaptureRequest.Key<Byte> makeUpMode =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.makeUpMode");
    public static final CaptureRequest.Key<Byte> makeUpEffect =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.makeUpEffect");
    public static final CaptureRequest.Key<Byte> dualPrimaryJalteRo =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.dualPrimaryJalteRo");
    static {
        // An int[] key whose result is dropped, unlike the int[] region keys elsewhere that keep
        // fields.
        CaptureKeyFactory.requestKey(int[].class, "com.huawei.capture.metadata.hw-snapshot-allfocus-vcm-code");
    }
    //Gesture Capture
    public static final CaptureRequest.Key<Byte> frontgestureDetectionMode =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.frontgestureDetectionMode");
    /**
     * Takes a byte[] rather than a String, so any text must be encoded to bytes by the caller
     * before it is set.
     */
    public static final CaptureRequest.Key<byte[]> hwJpegFilename =
            CaptureKeyFactory.requestKey(byte[].class, "com.huawei.capture.metadata.hw-jpeg-filename");
    // Zoom Mode
    static {
        // Both zoom calls use byte.class. The second string starts with a capital letter and is
        // passed exactly as written.
        CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.opticalZoomMode");
        CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.ZoomActionStatus");
    }
    public static final CaptureRequest.Key<Byte> quadraRemosaicHdMode =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.quadraRemosaicHdMode");
    /**
     * The two time-info keys take long[], so each element is 64 bits. Their strings use
     * underscores, unlike most camelCase tags here.
     */
    public static final CaptureRequest.Key<long[]> launchTimeInfo =
            CaptureKeyFactory.requestKey(long[].class, "com.huawei.capture.metadata.launch_time_info");
    public static final CaptureRequest.Key<long[]> captureTimeInfo =
            CaptureKeyFactory.requestKey(long[].class, "com.huawei.capture.metadata.capture_time_info");
    /**
     * The sync timestamp keys are single 32-bit ints, so a long must be narrowed first. For
     * example, 3,000,000,000L cast to int becomes -1,294,967,296.
     */
    public static final CaptureRequest.Key<Integer> syncCaptureTimestamp =
            CaptureKeyFactory.requestKey(int.class, "com.huawei.capture.metadata.syncCaptureTimestamp");
    public static final CaptureRequest.Key<Integer> syncAfTimestamp =
            CaptureKeyFactory.requestKey(int.class, "com.huawei.capture.metadata.syncAfTimestamp");
    static {
        CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.hwCameraFlag");
    }
    /**
     * Stored as a byte key. It is declared right after the static block that creates hwCameraFlag.
     */
    public static final CaptureRequest.Key<Byte> clickDownCaptureFlag =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.clickDownCaptureFlag");
    static {
        // Three byte[] calls under one name segment, run in the written order with their results
        // dropped.
        CaptureKeyFactory.requestKey(byte[].class, "com.huawei.capture.metadata.hwMeiwoSfb");
        CaptureKeyFactory.requestKey(byte[].class, "com.huawei.capture.metadata.hwMeiwoFrstatus");
        CaptureKeyFactory.requestKey(byte[].class, "com.huawei.capture.metadata.hwMeiwoFacealbum");
    }
    /**
     * Enable is a byte, while the confirm and dismiss keys that follow are ints, so each smart
     * suggest key needs its own value type.
     */
    public static final CaptureRequest.Key<Byte> smartSuggestEnable =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.smartSuggestEnable");
    public static final CaptureRequest.Key<Integer> smartSuggestConfirm =
            CaptureKeyFactory.requestKey(int.class, "com.huawei.capture.metadata.smartSuggestConfirm");
    public static final CaptureRequest.Key<Integer> smartSuggestDismiss =
            CaptureKeyFactory.requestKey(int.class, "com.huawei.capture.metadata.smartSuggestDismiss");
    /**
     * The front dual and AI movie touch region keys are int[]. Callers pass whole arrays, and
     * nothing here fixes their length.
     */
    public static final CaptureRequest.Key<int[]> frontDualTouchRegions =
            CaptureKeyFactory.requestKey(int[].class, "com.huawei.capture.metadata.frontDualTouchRegions");
    public static final CaptureRequest.Key<int[]> aiMovieTouchRegions =
            CaptureKeyFactory.requestKey(int[].class, "com.huawei.capture.metadata.aiMovieTouchRegions");
    public static final CaptureRequest.Key<Byte> livePhotoMode =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.livePhotoMode");
    // Live Photo
    public static final CaptureRequest.Key<Byte> livePhotoGarbeRixMode =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.livePhotoGarbeRixMode");
    /**
     * Mode is a byte and location is an int[], so the pair is set with two different value types.
     */
    public static final CaptureRequest.Key<Byte> smartFocusMode =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.smartFocusMode");
    public static final CaptureRequest.Key<int[]> smartFocusLocation =
            CaptureKeyFactory.requestKey(int[].class, "com.huawei.capture.metadata.smartFocusLocation");
    /**
     * This byte key and the int key that follows have different strings and types, so a value for
     * one cannot be reused for the other without changing its boxed type.
     */
    public static final CaptureRequest.Key<Byte> superSlowMotionMode =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.superSlowMotionMode");
    public static final CaptureRequest.Key<Integer> newArchSuperSlowMotionMode =
            CaptureKeyFactory.requestKey(int.class, "com.huawei.capture.metadata.newArchSuperSlowMotionMode");
    public static final CaptureRequest.Key<int[]> checkMovingPosition =
            CaptureKeyFactory.requestKey(int[].class, "com.huawei.capture.metadata.checkMovingPosition");

    /**
     * An int scene key, separate from cameraSessionSceneMode further down, which also takes an int
     * but under another string.
     */
    public static final CaptureRequest.Key<Integer> cameraSceneMode =
            CaptureKeyFactory.requestKey(int.class, "com.huawei.capture.metadata.cameraSceneMode");
    // Smart selection
    public static final CaptureRequest.Key<Byte> norraToEnable =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.norraToEnable");
    /**
     * The four smartCap keys, including the magic sky effect, are all byte-typed tags set
     * independently.
     */
    public static final CaptureRequest.Key<Byte> smartCapPortraitEnable =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.smartCapPortraitEnable");
    public static final CaptureRequest.Key<Byte> smartCapLandscapeEnable =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.smartCapLandscapeEnable");
    public static final CaptureRequest.Key<Byte> smartCapMagicSkyEnable =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.smartCapMagicSkyEnable");
    public static final CaptureRequest.Key<Byte> smartCapMagicSkyEffect =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.smartCapMagicSkyEffect");
    // Water Mark
    static {
        // The artist watermark enable flag is a byte, and the file name is a byte[]. Neither
        // result is stored.
        CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.artistwatermarkenable");
        CaptureKeyFactory.requestKey(byte[].class, "com.huawei.capture.metadata.artistwatermarkfilename");
    }

    // FairLight Camera Metadata
    public static final CaptureRequest.Key<Byte> fairlightSnapshotMode =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.fairlightSnapshotMode");
    /**
     * The two fairlight keys are separate byte tags, declared in sequence.
     */
    public static final CaptureRequest.Key<Byte> fairlightValidScene =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.fairlightValidScene");

    // SensorHDR Mode
    public static final CaptureRequest.Key<Byte> sensorHdrMode =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.sensorHdrMode");

    /**
     * A separate tag from sensorHdrMode above. Both are bytes with distinct strings.
     */
    public static final CaptureRequest.Key<Byte> videoHdrMode =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.videoHdrMode");

    /**
     * The three dual camera link keys share a namespace prefix that uses underscores. Enable and
     * is_main are bytes, and related_camera_id is an int.
     */
    public static final CaptureRequest.Key<Byte> dualcamLinkEnable =
            CaptureKeyFactory.requestKey(byte.class, "org.codeaurora.qcamera3.dualcam_link_meta_data.enable");
    public static final CaptureRequest.Key<Byte> dualcamLinkIsMain =
            CaptureKeyFactory.requestKey(byte.class, "org.codeaurora.qcamera3.dualcam_link_meta_data.is_main");
    public static final CaptureRequest.Key<Integer> relatedCameraId =
            CaptureKeyFactory.requestKey(int.class, "org.codeaurora.qcamera3.dualcam_link_meta_data.related_camera_id");

    public static final CaptureRequest.Key<Byte> specificBeautySkinSmoothLevel =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.specificBeautySkinSmoothLevel");
    /**
     * The skin smoothing level and tone mode are byte keys. The eye enlargement key in the next
     * block is not stored, while face slender is.
     */
    public static final CaptureRequest.Key<Byte> specificBeautySkinToneMode =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.specificBeautySkinToneMode");
    static {
        CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.specificBeautyEyeEnlargementModes");
    }
    public static final CaptureRequest.Key<Byte> specificBeautyFaceSlenderModes =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.specificBeautyFaceSlenderModes");
    public static final CaptureRequest.Key<Byte> specificBeautyMultiSettingMode =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.specificBeautyMultiSettingMode");

    static {
        // The smart zoom mode and enable calls use byte.class, and the tracking region uses int[].
        // All three are discarded.
        CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.smartZoomMode");
        CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.smartZoomEnable");
        CaptureKeyFactory.requestKey(int[].class, "com.huawei.capture.metadata.trackingManualRegion");
    }

    /**
     * The bokeh spot shape, AI movie and timer modes are consecutive byte keys with no shared
     * state.
     */
    public static final CaptureRequest.Key<Byte> videoBokehSpotShapeMode =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.videoBokehSpotShapeMode");
    public static final CaptureRequest.Key<Byte> aiMovieMode =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.aiMovieMode");
    public static final CaptureRequest.Key<Byte> captureTimerMode =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.captureTimerMode");

    /**
     * The AE and AF region keys are both int[], and the caller supplies the full array for each.
     */
    public static final CaptureRequest.Key<int[]> hwAeRegions =
            CaptureKeyFactory.requestKey(int[].class, "com.huawei.capture.metadata.hwAeRegions");
    public static final CaptureRequest.Key<int[]> hwAfRegions =
            CaptureKeyFactory.requestKey(int[].class, "com.huawei.capture.metadata.hwAfRegions");
    public static final CaptureRequest.Key<Integer> cameraSessionSceneMode =
            CaptureKeyFactory.requestKey(int.class, "com.huawei.capture.metadata.cameraSessionSceneMode");
    /**
     * The AF tracking enable and structured light 3D capture mode are byte keys.
     */
    public static final CaptureRequest.Key<Byte> afTrackingEnable =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.afTrackingEnable");
    public static final CaptureRequest.Key<Byte> hwStructuredLight3DCaptureMode =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.hwStructuredLight3DCaptureMode");

    /**
     * The body shaping enable and level are both bytes, so a level such as 150 would wrap to -106
     * when cast.
     */
    public static final CaptureRequest.Key<Byte> bodyShapingEnable =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.bodyShapingEnable");
    public static final CaptureRequest.Key<Byte> bodyShapingLevel =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.bodyShapingLevel");
    static {
        CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.smartCompositionEnable");
    }

    /**
     * The underwater mode byte key follows the discarded smart composition call.
     */
    public static final CaptureRequest.Key<Byte> underWaterMode =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.underWaterMode");

    public static final CaptureRequest.Key<Byte> hwLowTempState =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.hwLowTempState");
    /**
     * The string capitalises its first segment while the field name is camelCase. The string is
     * passed verbatim.
     */
    public static final CaptureRequest.Key<Byte> aiShapingLevel =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.AIShapingLevel");

    /**
     * An int[] key for the quad JPEG size.
     */
    public static final CaptureRequest.Key<int[]> quadJpegSize =
            CaptureKeyFactory.requestKey(int[].class, "com.huawei.capture.metadata.quadJpegSize");

    public static final CaptureRequest.Key<Byte> masterAIEnable =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.masterAIEnable");
    /**
     * The string uses an underscore and lowercase, unlike the field name. It is passed exactly,
     * and the key takes an int.
     */
    public static final CaptureRequest.Key<Integer> smartSuggestEnterMode =
            CaptureKeyFactory.requestKey(int.class, "com.huawei.capture.metadata.smartsuggest_entermode");
    /**
     * The structured light 3D animoji mode and AI ultra photo enable are separate byte keys.
     */
    public static final CaptureRequest.Key<Byte> hwStructuredLight3DAnimojiMode =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.hwStructuredLight3DAnimojiMode");
    public static final CaptureRequest.Key<Byte> aiUltraPhotoEnable =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.aiUltraPhotoEnable");
    public static final CaptureRequest.Key<Byte> enterGallery =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.enterGallery");
    /**
     * An int key with a hyphenated string, kept apart from the hw-video-fps key above.
     */
    public static final CaptureRequest.Key<Integer> hwVideoDynamicFpsMode =
            CaptureKeyFactory.requestKey(int.class, "com.huawei.capture.metadata.hw-video-dynamic-fps-mode");
    public static final CaptureRequest.Key<Byte> foldProductMirrorMode =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.foldProductMirrorMode");
    /**
     * The interval and user-set interval are int keys. The keep call in the next block also uses
     * int but is not stored.
     */
    public static final CaptureRequest.Key<Integer> timeLapseInterval =
            CaptureKeyFactory.requestKey(int.class, "com.huawei.capture.metadata.timeLapseInterval");
    public static final CaptureRequest.Key<Integer> timeLapseUserSetInterval =
            CaptureKeyFactory.requestKey(int.class, "com.huawei.capture.metadata.timeLapseUserSetInterval");
    static {
        CaptureKeyFactory.requestKey(int.class, "com.huawei.capture.metadata.timeLapseKeep");
    }
    //TimeLapse
    public static final CaptureRequest.Key<Byte> timeLapseRecordState =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.timeLapseRecordState");
    /**
     * The time-lapse preview type and try-AE state are byte keys. The second string writes AE in
     * uppercase, which differs from the field name.
     */
    public static final CaptureRequest.Key<Byte> timeLapsePreviewType =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.timeLapsePreviewType");
    public static final CaptureRequest.Key<Byte> timeLapseTryAeState =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.timeLapseTryAEState");
    static {
        // boolean.class is passed for the animoji enable call, and byte.class for the fps call.
        // Both results are dropped.
        CaptureKeyFactory.requestKey(boolean.class, "com.huawei.capture.metadata.dualir3DAnimojiEnable");
        CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.profotofps");
    }
    /**
     * The 4K beauty resolution key is a byte, and the start record key after it is an int.
     */
    public static final CaptureRequest.Key<Byte> video4kBeautyKeepSensorResolution =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.video4kBeautyKeepSensorResolution");
    public static final CaptureRequest.Key<Integer> hwStartRecordSmooth =
            CaptureKeyFactory.requestKey(int.class, "com.huawei.capture.metadata.hwStartRecordSmooth");
    public static final CaptureRequest.Key<Byte> fillLcdStatus =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.fillLcdStatus");

    /**
     * An int[] key under a different namespace prefix from most keys here.
     */
    public static final CaptureRequest.Key<int[]> mediatekFastInit =
            CaptureKeyFactory.requestKey(int[].class, "com.mediatek.fastlaunch.fastinit");

    public static final CaptureRequest.Key<int[]> platformFaceMode =
            CaptureKeyFactory.requestKey(int[].class, "com.huawei.capture.metadata.platformFaceMode");

    /**
     * This key shares its final segment with regionFace3a below but uses a different namespace
     * prefix, so they are two separate int[] keys.
     */
    public static final CaptureRequest.Key<int[]> mediatekRegionFace3a =
            CaptureKeyFactory.requestKey(int[].class, "com.mediatek.facefeature.regionface3a");

    public static final CaptureRequest.Key<int[]> regionFace3a =
            CaptureKeyFactory.requestKey(int[].class, "com.huawei.capture.metadata.regionface3a");
    /**
     * The EIS mode and preview EIS are int keys under the other prefix, set independently.
     */
    public static final CaptureRequest.Key<Integer> mediatekEisMode =
            CaptureKeyFactory.requestKey(int.class, "com.mediatek.eisfeature.eismode");
    public static final CaptureRequest.Key<Integer> mediatekPreviewEis =
            CaptureKeyFactory.requestKey(int.class, "com.mediatek.eisfeature.previeweis");
    public static final CaptureRequest.Key<Integer> smartSuggestScene =
            CaptureKeyFactory.requestKey(int.class, "com.huawei.capture.metadata.smartSuggestScene");
    /**
     * The sketch preview size is a single int, not an int[] like the other size keys.
     */
    public static final CaptureRequest.Key<Integer> hwSketchPreviewSize =
           CaptureKeyFactory.requestKey(int.class, "com.huawei.capture.metadata.hwSketchPreviewSize");

    public static final CaptureRequest.Key<Byte> videoDebugSwitch =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.videoDebugSwitch");

    // Motion Freeze
    public static final CaptureRequest.Key<int[]> motionFreezeParam =
            CaptureKeyFactory.requestKey(int[].class, "com.huawei.capture.metadata.motionFreezeParam");

    /**
     * Passes the boxed Byte.class rather than byte.class. The field type is Key<Byte> either way,
     * so callers supply a Byte.
     */
    public static final CaptureRequest.Key<Byte> dualVideoState =
            CaptureKeyFactory.requestKey(Byte.class, "com.huawei.capture.metadata.dualVideoState");

    public static final CaptureRequest.Key<Byte> twoPicturesEnable =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.twoPicturesEnable");

    /**
     * The object rect key takes long[], unlike the int[] region keys, so each element is 64 bits.
     */
    public static final CaptureRequest.Key<long[]> trackingModeObjectRect =
            CaptureKeyFactory.requestKey(long[].class, "com.huawei.capture.metadata.trackingModeObjectRect");

    /**
     * A byte[] key, like the file name keys, so the caller supplies raw bytes.
     */
    public static final CaptureRequest.Key<byte[]> tuningPropConfigItem =
            CaptureKeyFactory.requestKey(byte[].class, "com.huawei.capture.metadata.tuningPropConfigItem");
    /**
     * The remosaic enable and ZSL mode keys under the other prefix are both ints.
     */
    public static final CaptureRequest.Key<Integer> mediatekRemosaicEnable =
            CaptureKeyFactory.requestKey(int.class, "com.mediatek.control.capture.remosaicenable");
    public static final CaptureRequest.Key<Integer> aiSceneHintValue =
            CaptureKeyFactory.requestKey(int.class, "com.huawei.capture.metadata.aiSceneHintValue");
    public static final CaptureRequest.Key<Integer> mediatekZslMode =
            CaptureKeyFactory.requestKey(int.class, "com.mediatek.control.capture.zsl.mode");

    public static final CaptureRequest.Key<Integer> motionStateValue =
            CaptureKeyFactory.requestKey(int.class, "com.huawei.capture.metadata.motionStateValue");
    public static final CaptureRequest.Key<Byte> specialZoomCapture =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.specialZoomCapture");

    /**
     * The story move mode is a byte, while the move and rotate keys after it are int[].
     */
    public static final CaptureRequest.Key<Byte> storyMoveMode =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.storyMoveMode");
    public static final CaptureRequest.Key<int[]> storyCameraMove =
            CaptureKeyFactory.requestKey(int[].class, "com.huawei.capture.metadata.storyCameraMove");
    public static final CaptureRequest.Key<int[]> storyCameraRotate =
            CaptureKeyFactory.requestKey(int[].class, "com.huawei.capture.metadata.storyCameraRotate");

    public static final CaptureRequest.Key<Byte> omDeviceConnectionState =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.omDeviceConnectionState");

    /**
     * The postview size is an int[], and the MFB mode after it is an int, both under the other
     * prefix.
     */
    public static final CaptureRequest.Key<int[]> mediatekPostviewSize =
            CaptureKeyFactory.requestKey(int[].class, "com.mediatek.control.capture.postviewsize");

    public static final CaptureRequest.Key<Integer> mediatekMfbMode =
            CaptureKeyFactory.requestKey(int.class, "com.mediatek.mfnrfeature.mfbmode");

    /**
     * An int[] key for the multi camera crop region, declared with a different indent but built
     * the same way.
     */
    public static final CaptureRequest.Key<int[]> multiCamConfigScalerCropRegion =
           CaptureKeyFactory.requestKey(int[].class, "com.mediatek.multicamfeature.multiCamConfigScalerCropRegion");

    /**
     * Declared on a single line. It is an int key like the other mode keys of this type.
     */
    public static final CaptureRequest.Key<Integer> mfnrMode = CaptureKeyFactory.requestKey(int.class, "com.huawei.capture.metadata.mfnrMode");

    // Cyberverse mode
    public static final CaptureRequest.Key<Byte> hwModeCyberverseCapture = CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.hwModeCyberverseCapture");

    static {
        // An int call under the other prefix, made and discarded.
        CaptureKeyFactory.requestKey(int.class, "com.mediatek.control.capture.early.notification.trigger");
    }

    /**
     * The multi camera feature and hfps mode keys, with the restart flag, are ints. The PIP
     * devices key that follows is an int[].
     */
    public static final CaptureRequest.Key<Integer> multiCamFeatureMode = CaptureKeyFactory.requestKey(int.class, "com.mediatek.multicamfeature.multiCamFeatureMode");
    public static final CaptureRequest.Key<Integer> hfpsMode = CaptureKeyFactory.requestKey(int.class, "com.mediatek.streamingfeature.hfpsMode");
    public static final CaptureRequest.Key<Integer> needRestart = CaptureKeyFactory.requestKey(int.class, "com.mediatek.streamingfeature.needrestart");
    public static final CaptureRequest.Key<int[]> pipDevices = CaptureKeyFactory.requestKey(int[].class, "com.mediatek.streamingfeature.pipDevices");

    /**
     * An int[] key under the other prefix's configure setting namespace.
     */
    public static final CaptureRequest.Key<int[]> proprietaryRequest = CaptureKeyFactory.requestKey(int[].class, "com.mediatek.configure.setting.proprietaryRequest");

    /**
     * Like dualVideoState, this passes Byte.class, and the field is still Key<Byte>.
     */
    public static final CaptureRequest.Key<Byte> hwFetchMoreFFD = CaptureKeyFactory.requestKey(Byte.class, "com.huawei.capture.metadata.hwFetchMoreFFD");

    /**
     * Three float zoom keys with distinct strings. The third uses the platform's own
     * android.control.zoomRatio tag name rather than a vendor prefix.
     */
    public static final CaptureRequest.Key<Float> targetZoomRatio = CaptureKeyFactory.requestKey(float.class, "com.huawei.capture.metadata.targetZoomRatio");
    public static final CaptureRequest.Key<Float> zoomRatio = CaptureKeyFactory.requestKey(float.class, "com.huawei.capture.metadata.zoomRatio");
    public static final CaptureRequest.Key<Float> standardZoomRatio = CaptureKeyFactory.requestKey(float.class, "android.control.zoomRatio");

    /**
     * A Byte.class key for quick zoom response, declared after the zoom ratio floats.
     */
    public static final CaptureRequest.Key<Byte> needZoomQuickResponse = CaptureKeyFactory.requestKey(Byte.class, "com.huawei.capture.metadata.needZoomQuickResponse");

    // Third Party Camera
    public static final CaptureRequest.Key<Byte> thirdPartyCamera = CaptureKeyFactory.requestKey(Byte.class, "com.huawei.capture.metadata.thirdPartyCamera");

    /**
     * Uses yet another namespace prefix. Its value is a Byte, passed through Byte.class.
     */
    public static final CaptureRequest.Key<Byte> customNoiseReduction =
            CaptureKeyFactory.requestKey(Byte.class, "org.quic.camera.CustomNoiseReduction.CustomNoiseReduction");

    /**
     * Boolean.class gives a Key<Boolean>, so the caller passes true or false rather than a byte
     * flag.
     */
    public static final CaptureRequest.Key<Boolean> halDynamic =
            CaptureKeyFactory.requestKey(Boolean.class, "com.huawei.capture.metadata.hal-dynamic");

    /**
     * The string's spelling differs from the field name and is passed verbatim.
     */
    public static final CaptureRequest.Key<Byte> hwInconsistentRawStream =
            CaptureKeyFactory.requestKey(Byte.class, "com.huawei.capture.metadata.hwInconsisitentRawStream");

    public static final CaptureRequest.Key<Byte> endOfStream =
            CaptureKeyFactory.requestKey(Byte.class, "com.huawei.capture.metadata.endOfStream");

    /**
     * The UV flash mode is an int key, and the video flip mode after it is a Byte.class key.
     */
    public static final CaptureRequest.Key<Integer> uvFlashMode =
            CaptureKeyFactory.requestKey(int.class, "com.huawei.capture.metadata.uvFlashMode");

    public static final CaptureRequest.Key<Byte> videoFlipMode =
            CaptureKeyFactory.requestKey(Byte.class, "com.huawei.capture.metadata.videoFlipMode");



    public static final CaptureRequest.Key<Byte> multiRemoteCameraFlag =
            CaptureKeyFactory.requestKey(Byte.class, "com.huawei.capture.metadata.multiRemoteCameraFlag");

    /**
     * The preview flow flag is a byte, and the rotation key after it is an int.
     */
    public static final CaptureRequest.Key<Byte> videoOnlyPreviewFlow =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.videoOnlyPreviewFlow");

    public static final CaptureRequest.Key<Integer> frontRearVideoRotation =
            CaptureKeyFactory.requestKey(int.class, "com.huawei.capture.metadata.frontRearVideoRotation");

    /**
     * boolean.class still yields Key<Boolean>, matching the halDynamic key that passes
     * Boolean.class.
     */
    public static final CaptureRequest.Key<Boolean> simpleTimeLapse =
            CaptureKeyFactory.requestKey(boolean.class, "com.huawei.capture.metadata.simpleTimeLapse");

    // Exhibition Mode
    public static final CaptureRequest.Key<Integer> exhibitionMode =
            CaptureKeyFactory.requestKey(int.class, "com.huawei.capture.metadata.exhibitionMode");



    /**
     * The portrait focus and bokeh keys further down are separate int tags.
     */
    public static final CaptureRequest.Key<Integer> portraitFocus =
            CaptureKeyFactory.requestKey(int.class, "com.huawei.capture.metadata.portraitFocus");

    // Super Macro
    public static final CaptureRequest.Key<Byte> superMacroMode =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.superMacroMode");

    /**
     * The video state mode is a byte, the tripod touch info an int, and the thermal guard a byte.
     * Each value type is fixed by its own literal.
     */
    public static final CaptureRequest.Key<Byte> cuvaStateVideoMode =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.cuvaStateVideoMode");

    public static final CaptureRequest.Key<Integer> tripodEisTouchInfo =
            CaptureKeyFactory.requestKey(int.class, "com.huawei.capture.metadata.tripodEisTouchInfo");

    public static final CaptureRequest.Key<Byte> sketchThermalGuard =
            CaptureKeyFactory.requestKey(byte.class, "com.huawei.capture.metadata.sketchThermalGuard");

    // Timelapse watermark mirror
    public static final CaptureRequest.Key<Integer> timelapseWatermarkMirror =
            CaptureKeyFactory.requestKey(int.class, "com.huawei.capture.metadata.timelapseWatermarkMirror");

    /**
     * The raw frame count is an int key, and the face mask parameters after it are an int[].
     */
    public static final CaptureRequest.Key<Integer> rawAlgoFramesNum =
            CaptureKeyFactory.requestKey(int.class, "com.huawei.capture.metadata.rawAlgoFramesNum");

    public static final CaptureRequest.Key<Integer> portraitBokeh =
            CaptureKeyFactory.requestKey(int.class, "com.huawei.capture.metadata.portraitBokeh");

    public static final CaptureRequest.Key<int[]> faceMaskParam =
            CaptureKeyFactory.requestKey(int[].class, "com.huawei.capture.metadata.faceMaskParam");

    // Stage capture
    public static final CaptureRequest.Key<Boolean> disableStageCapture =
            CaptureKeyFactory.requestKey(boolean.class, "com.huawei.capture.metadata.disableStageCapture");
    /**
     * A byte[] key for raw metadata, so the caller passes an array of bytes.
     */
    public static final CaptureRequest.Key<byte[]> hwRawMetadata =
            CaptureKeyFactory.requestKey(byte[].class, "com.huawei.capture.metadata.hwRawMetadata");

    /**
     * The aperture type is an int, unlike the byte apertureMode and int apertureValue keys
     * declared much earlier.
     */
    public static final CaptureRequest.Key<Integer> apertureType =
            CaptureKeyFactory.requestKey(int.class, "com.huawei.capture.metadata.apertureType");

    /**
     * The string capitalises Vlog while the field is lowercase. The string is what is passed.
     */
    public static final CaptureRequest.Key<Integer> vlogFlag =
            CaptureKeyFactory.requestKey(int.class, "com.huawei.capture.metadata.VlogFlag");

    public static final CaptureRequest.Key<Integer> yuvAlgoSupported =
            CaptureKeyFactory.requestKey(int.class, "com.huawei.capture.metadata.yuvAlgoSupported");

    /**
     * The string starts with an uppercase J and the field does not. This int key is separate from
     * hwRotationValue.
     */
    public static final CaptureRequest.Key<Integer> jpegRotation =
            CaptureKeyFactory.requestKey(int.class, "com.huawei.capture.metadata.JpegRotation");

    /**
     * The string uses an underscore and lowercase. It is the final key assigned during
     * initialization.
     */
    public static final CaptureRequest.Key<Integer> scenedetectValue =
            CaptureKeyFactory.requestKey(int.class, "com.huawei.capture.metadata.scenedetect_value");

    /**
     * Protected, so outside this package only a subclass constructor can call it. The class
     * carries nothing per instance anyway.
     */
    protected CaptureMetadataKeys() {
    }
}
