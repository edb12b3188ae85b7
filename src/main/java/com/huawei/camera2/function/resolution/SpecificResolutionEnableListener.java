/*
 * Callback with two yes/no checks, from the camera characteristics, on whether a specific size and
 * a specific preview are enabled.
 */
package com.huawei.camera2.function.resolution;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;

public interface SpecificResolutionEnableListener {
    boolean isSpecificSizeEnable(SilentCameraCharacteristics characteristics);
    boolean isSpecificPreviewEnable(SilentCameraCharacteristics characteristics);
}
