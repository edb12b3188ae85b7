package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.model.CameraContext;

/**
 * This class provides face indicator show information.
 */
public class FaceIndicatorShowParameter extends AbstractMenuParameter {

    /**
     * Constructs a new object.
     *
     * @param cameraContext a sub class of {@link CameraContext}.
     */
    public FaceIndicatorShowParameter(CameraContext cameraContext) {
        super(cameraContext);
    }

    /**
     * whether need show the indicator.
     *
     * @return true: need to show; false: no need to show.
     */
    public boolean needShow() {
        // Only the exact value "on" shows the indicator; null or any other value hides it.
        return "on".equals(get());
    }
}
