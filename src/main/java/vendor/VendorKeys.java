package vendor;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;

import app.ui.CameraCapabilityKeys;
import app.ui.CaptureMetadataKeys;
import app.ui.MetadataKeyFactory;

/**
 * The vendor camera keys that the camera service and its session code read, gathered in one place; most are the
 * keys of {@link CameraCapabilityKeys} and {@link CaptureMetadataKeys}.
 */
public final class VendorKeys {
    /**
     * Whether the camera runs the new camera architecture (1) or not.
     */
    public static final CameraCharacteristics.Key<Byte> newArchitectureSupported =
            MetadataKeyFactory.createKey(Byte.TYPE, "com.huawei.device.capabilities.newArchitectureSupported");

    /**
     * Whether the camera saves and restores its state.
     */
    public static final CameraCharacteristics.Key<Integer> saveRestoreEnable = CameraCapabilityKeys.saveRestoreEnable;

    /**
     * Whether the camera supports zero shutter lag.
     */
    public static final CameraCharacteristics.Key<Byte> SUPPORT_ZSL = CameraCapabilityKeys.zslSupported;

    /**
     * Whether the video mode algorithm is supported.
     */
    public static final CameraCharacteristics.Key<Byte> hwVideoModeAlgoSupported =
            CameraCapabilityKeys.hwVideoModeAlgoSupported;

    /**
     * Whether post processing is supported.
     */
    public static final CameraCharacteristics.Key<Byte> postProcessSupported = CameraCapabilityKeys.postProcessSupported;

    /**
     * The number of burst pictures supported.
     */
    public static final CameraCharacteristics.Key<Integer> burstCountSupported = CameraCapabilityKeys.burstCountSupported;

    /**
     * The scene mode of the camera session.
     */
    public static final CaptureRequest.Key<Integer> cameraSessionSceneMode = CaptureMetadataKeys.cameraSessionSceneMode;

    /**
     * The postview size on MediaTek platforms.
     */
    public static final CaptureRequest.Key<int[]> mediatekPostviewSize = CaptureMetadataKeys.mediatekPostviewSize;

    /**
     * The crop region of a multi-camera configuration on MediaTek platforms.
     */
    public static final CaptureRequest.Key<int[]> multiCamConfigScalerCropRegion =
            CaptureMetadataKeys.multiCamConfigScalerCropRegion;

    /**
     * Only newArchitectureSupported is made here, from its name and Byte.TYPE. Every other
     * constant is the very key object held by CameraCapabilityKeys or CaptureMetadataKeys, so both
     * names read and write the same metadata entry. The private constructor keeps this a holder of
     * constants.
     */
    private VendorKeys() {
    }
}
