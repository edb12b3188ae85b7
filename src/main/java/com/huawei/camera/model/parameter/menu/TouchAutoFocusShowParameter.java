/*
 * Menu parameter whose needShow returns true only when the current value equals "on"; null or any
 * other value gives false.
 */
package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.model.CameraContext;

public class TouchAutoFocusShowParameter extends AbstractMenuParameter {
    public TouchAutoFocusShowParameter(CameraContext cameraContext) {
        super(cameraContext);
    }

    public boolean needShow() {
        return "on".equals(get());
    }
}
