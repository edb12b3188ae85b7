package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.model.CameraContext;

/**
 * This class provides face auto focus information.
 */
public class FaceAutoFocusParameter extends AbstractMenuParameter {
    /**
     * Constructs a new object.
     *
     * @param cameraContext a sub class of {@link CameraContext}.
     */
    public FaceAutoFocusParameter(CameraContext cameraContext) {
        // Adds no behaviour beyond the base class.
        super(cameraContext);
    }
}
