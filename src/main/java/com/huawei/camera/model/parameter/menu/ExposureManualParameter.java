package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.model.CameraContext;

/**
 * This class provides manual exposure information.
 */
public class ExposureManualParameter extends AbstractMenuParameter {

    /**
     * Constructs a new object.
     *
     * @param cameraContext a sub class of {@link CameraContext}.
     */
    public ExposureManualParameter(CameraContext cameraContext) {
        // Adds no behaviour beyond the base class.
        super(cameraContext);
    }
}
