package capability;

import android.hardware.camera2.CameraCharacteristics;

import com.huawei.camera2.ability.GlobalCameraManager;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;

/**
 * Answers questions about the capabilities of the cameras by id, from the characteristics that the
 * global camera manager holds.
 */
public final class CameraCapabilitiesWrap {
    /**
     * Created eagerly with the class, so getInstance needs no locking and always returns the same
     * object.
     */
    private static final CameraCapabilitiesWrap INSTANCE = new CameraCapabilitiesWrap();

    private CameraCapabilitiesWrap() {
    }

    /**
     * Returns the shared instance.
     *
     * @return the instance
     */
    public static CameraCapabilitiesWrap getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the characteristics of the camera of this id.
     *
     * @param cameraId the camera's id
     * @return its characteristics, or null when the camera is unknown
     */
    public SilentCameraCharacteristics getCameraCharacteristics(String cameraId) {
        // A null id returns null before the manager is asked.
        if (cameraId == null) {
            return null;
        }
        return GlobalCameraManager.getInstance().getCameraCharacteristics(cameraId);
    }

    /**
     * Whether the camera of this id faces the back.
     *
     * @param cameraId the camera's id
     * @return true for a back-facing camera; false for another or an unknown camera
     */
    public boolean isBackFacingCamera(String cameraId) {
        SilentCameraCharacteristics characteristics = getCameraCharacteristics(cameraId);
        // An unknown camera counts as not back-facing instead of throwing.
        if (characteristics == null) {
            return false;
        }
        Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
        // LENS_FACING may be absent; the null check keeps unboxing from throwing, and an absent
        // value counts as not back-facing.
        return facing != null && facing == CameraCharacteristics.LENS_FACING_BACK;
    }
}
