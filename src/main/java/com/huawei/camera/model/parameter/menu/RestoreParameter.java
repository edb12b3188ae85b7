/*
 * Menu parameter that adds no behaviour beyond what AbstractMenuParameter provides.
 */
package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.model.CameraContext;

public class RestoreParameter extends AbstractMenuParameter {

    public RestoreParameter(CameraContext cameraContext) {
        super(cameraContext);
    }
}
