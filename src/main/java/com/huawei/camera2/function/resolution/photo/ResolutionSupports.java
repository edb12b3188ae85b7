package com.huawei.camera2.function.resolution.photo;

import android.util.Size;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.utils.ResDef;

import java.util.List;

/**
 * This is the super interface for return supported resolutions
 */
public interface ResolutionSupports {
    /**
     * <p>
     * Determines supported preview resolutions.
     * </p>
     *
     * @param params The parameter object.
     * @param cameraCharacteristics the silent camera characteristics
     * @return a list of Size entries.
     */
    List<Size> getPreviewSupports(PhotoResolutionParams params, SilentCameraCharacteristics cameraCharacteristics);

    /**
     * <p>
     * Determines supported picture resolutions.
     * </p>
     *
     * @param params The parameter object.
     * @param cameraCharacteristics the silent camera characteristics
     * @return a list of ResDef entries.
     */
    List<ResDef> getCaptureSupports(PhotoResolutionParams params, SilentCameraCharacteristics cameraCharacteristics);

    /**
     * <p>
     * Determines supported picture resolutions for a given physical camera in the combined
     * logical camera case.
     * </p>
     *
     * @param params the parameter object.
     * @param cameraCharacteristics the silent camera characteristics
     * @param id the id
     * @return a list of ResDef entries.
     */
    List<ResDef> getPhysicalIdSupports(PhotoResolutionParams params,
                                       SilentCameraCharacteristics cameraCharacteristics,
                                       int id);
}
