package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.model.CameraContext;

/**
 * A placeholder to do nothing.
 */
public class EmptyMenuParameter extends AbstractMenuParameter {

    /**
     * Constructs a new object.
     *
     * @param cameraContext a sub class of {@link CameraContext}.
     */
    public EmptyMenuParameter(CameraContext cameraContext) {
        // Adds no behaviour beyond the base class.
        super(cameraContext);
    }
}
