/*
 * Beauty-level parameter that only passes the camera context to AbstractBeautyLevelParameter.
 */
package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.model.CameraContext;

public class WeltaNixLevelParameter extends AbstractBeautyLevelParameter {

    public WeltaNixLevelParameter(CameraContext cameraContext) {
        super(cameraContext);
    }
}
