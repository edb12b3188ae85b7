package app.ui;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;

/**
 * The vendor camera metadata keys in one place: the request keys, the capability keys and the
 * result keys by their tables, and the keys that callers name directly.
 */
public final class VendorKeys {
    /** Super slow motion RAM status of the Qualcomm platform. */
    public static final CaptureResult.Key<int[]> VENDOR_QCOMM_RAM_STATUS =
            MetadataKeyFactory.createResultKey(int[].class, "com.huawei.capture.metadata.qcommRamStatus");

    /** Slow motion frame rate status of the Qualcomm platform. */
    public static final CaptureResult.Key<Integer> VENDOR_QCOMM_FPS_STATUS =
            MetadataKeyFactory.createResultKey(int.class, "com.huawei.capture.metadata.qcommFpsStatus");

    /** Classification of the detected faces. */
    public static final CaptureResult.Key<int[]> FACE_CLASSIFICATION =
            MetadataKeyFactory.createResultKey(int[].class, "com.huawei.capture.metadata.faceClassification");

    /** Rectangles of the objects found in the preview. */
    public static final CaptureResult.Key<int[]> OBJECTS_IN_PREVIEW =
            MetadataKeyFactory.createResultKey(int[].class, "com.huawei.capture.metadata.objectsInPreview");

    /** Raw data of the detected objects. */
    public static final CaptureResult.Key<byte[]> OBJECT_DATA =
            MetadataKeyFactory.createResultKey(byte[].class, "com.huawei.capture.metadata.objectDetection");

    /** Rectangle of the detected eye. */
    public static final CaptureResult.Key<int[]> EYE_RECT =
            MetadataKeyFactory.createResultKey(int[].class, "com.huawei.capture.metadata.eyeRects");

    /** Result of the eye detection. */
    public static final CaptureResult.Key<int[]> EYE_DETECTION_RESULT =
            MetadataKeyFactory.createResultKey(int[].class, "com.huawei.capture.metadata.eyeDetectionResult");

    /** Rectangles of the detected faces. */
    public static final CaptureResult.Key<int[]> FACE_RECTS = CaptureResultKeys.FACE_RECTS;

    /** UV flash mode of the back flash. */
    public static final CaptureRequest.Key<Integer> UV_FLASH_MODE = CaptureMetadataKeys.uvFlashMode;

    /** UV flash mode of the front flash. */
    public static final CaptureRequest.Key<Integer> UV_FRONT_FLASH_MODE =
            MetadataKeyFactory.createRequestKey(int.class, "com.huawei.capture.metadata.uvFrontFlashMode");

    /** See {@link CaptureMetadataKeys#niceFoodMode}. */
    public static final CaptureRequest.Key<Byte> niceFoodMode = CaptureMetadataKeys.niceFoodMode;

    /** See {@link CaptureMetadataKeys#imagePostProcessMode}. */
    public static final CaptureRequest.Key<Byte> imagePostProcessMode = CaptureMetadataKeys.imagePostProcessMode;

    /** See {@link CameraCapabilityKeys#cameraHalServerRestartTime}. */
    public static final CameraCharacteristics.Key<Integer> cameraHalServerRestartTime =
            CameraCapabilityKeys.cameraHalServerRestartTime;

    /** See {@link CameraCapabilityKeys#storySensorSize}. */
    public static final CameraCharacteristics.Key<int[]> storySensorSize = CameraCapabilityKeys.storySensorSize;

    /** See {@link CameraCapabilityKeys#timeLapse4KSupported}. */
    public static final CameraCharacteristics.Key<Byte> timeLapse4KSupported =
            CameraCapabilityKeys.timeLapse4KSupported;

    /** See {@link CameraCapabilityKeys#twentyOneToNineResolutionAtApVideoSupported}. */
    public static final CameraCharacteristics.Key<Byte> twentyOneToNineResolutionAtApVideoSupported =
            CameraCapabilityKeys.twentyOneToNineResolutionAtApVideoSupported;

    /** See {@link CameraCapabilityKeys#videoFpsSupported}. */
    public static final CameraCharacteristics.Key<int[]> videoFpsSupported = CameraCapabilityKeys.videoFpsSupported;

    /** See {@link CameraCapabilityKeys#videoFullscreenRecommendedSize}. */
    public static final CameraCharacteristics.Key<int[]> videoFullscreenRecommendedSize =
            CameraCapabilityKeys.videoFullscreenRecommendedSize;

    /** See {@link CameraCapabilityKeys#sensorRecomRate}. */
    public static final CameraCharacteristics.Key<Integer> sensorRecomRate = CameraCapabilityKeys.sensorRecomRate;

    /**
     * Inside VendorKeys, the simple names CaptureResultKeys, CaptureMetadataKeys,
     * CameraCapabilityKeys and MetadataKeyFactory mean the nested classes below. The fields and
     * static methods they reach are the inherited ones, so the keys built above come from the
     * app.ui classes. The private constructor keeps VendorKeys from being instantiated.
     */
    private VendorKeys() {
    }

    /**
     * The vendor capture request keys.
     */
    public static final class CaptureMetadataKeys extends app.ui.CaptureMetadataKeys {
        /**
         * A static key named through this nested class is the field of app.ui.CaptureMetadataKeys,
         * the same key object. Being final with a private constructor, the class has no instances.
         */
        private CaptureMetadataKeys() {
        }
    }

    /**
     * The vendor camera capability keys.
     */
    public static final class CameraCapabilityKeys extends app.ui.CameraCapabilityKeys {
        /**
         * A static key named through this nested class is the field of
         * app.ui.CameraCapabilityKeys, the same key object.
         */
        private CameraCapabilityKeys() {
        }
    }

    /**
     * The vendor camera characteristics keys (the capability keys).
     */
    public static final class CameraCharacteristicsKeys extends app.ui.CameraCapabilityKeys {
        /**
         * This class extends the same class as CameraCapabilityKeys, so both names give the same
         * key objects.
         */
        private CameraCharacteristicsKeys() {
        }
    }

    /**
     * The vendor capture result keys.
     */
    public static final class CaptureResultKeys extends app.ui.CaptureResultKeys {
        /**
         * A static key named through this nested class is the field of app.ui.CaptureResultKeys.
         * For example, FACE_RECTS above is that same object.
         */
        private CaptureResultKeys() {
        }
    }

    /**
     * Builds the keys of vendor tags.
     */
    public static final class MetadataKeyFactory extends app.ui.MetadataKeyFactory {
        /**
         * The static methods named through this class are those of app.ui.MetadataKeyFactory. Each
         * call builds a new key.
         */
        private MetadataKeyFactory() {
        }
    }
}
