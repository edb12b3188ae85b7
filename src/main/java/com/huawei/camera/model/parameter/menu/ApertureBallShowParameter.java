/*
 * Plain menu setting with no overrides; all behaviour comes from AbstractMenuParameter.
 */
package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.model.CameraContext;

public class ApertureBallShowParameter extends AbstractMenuParameter {

    public ApertureBallShowParameter(CameraContext cameraContext) {
        super(cameraContext);
    }

}
