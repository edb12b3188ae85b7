/*
 * Holds a Boolean flag in the camera parameter model, set to false on construction.
 */
package com.huawei.camera.model.parameter;

import com.huawei.camera.model.CameraContext;

public class MireNoRealStateParameter extends AbstractParameter<Boolean> {

    public MireNoRealStateParameter(CameraContext cameraContext) {
        super(cameraContext);
        set(false);
    }
}
