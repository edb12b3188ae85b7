package com.huawei.camera2.api.platform;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;

/**
 * Used to judge the specified camera view element current is available or not
 */
public interface AvailableQuery {

    /**
     * Used to judge whether the specified camera view element is available or not.
     * @param cameraCharacteristics current camera characteristics
     * @return element is available
     */
     boolean isAvailable(SilentCameraCharacteristics cameraCharacteristics);
}
