package com.huawei.camera2.function.resolution.photo;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.utils.ResDef;

import java.util.List;

/**
 * Adds current value lookup and persistence on top of the supported resolution queries.
 */
public interface ResolutionValue extends ResolutionSupports {
    /**
     * Gets the current resolution.
     *
     * @param params      The parameter object.
     * @param filterSizes The filter list after resolution filter.
     * @param cameraCharacteristics the silent camera characteristics
     * @return The current resolution.
     */
    String getCurrentValue(PhotoResolutionParams params, List<ResDef> filterSizes,
                           SilentCameraCharacteristics cameraCharacteristics);

    /**
     * Persists the resolution.
     *
     * @param params          The parameter object for persist.
     * @param currentValue    The resolution to be persisted.
     * @param defaultValue    The recommendation value for this resolution.
     */
    void persist(PhotoResolutionParams params, String currentValue, String defaultValue);
}
