/*
 * Menu parameter with only base-class behaviour and no device operation.
 */
package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.model.CameraContext;

public class MeteringSeparateParameter extends AbstractMenuParameter {

    public MeteringSeparateParameter(CameraContext cameraContext) {
        super(cameraContext);
    }

}
