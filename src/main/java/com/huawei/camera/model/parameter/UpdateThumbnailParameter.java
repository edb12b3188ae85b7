/*
 * Declares only a constructor, so all its behavior comes from the raw AbstractParameter type.
 */
package com.huawei.camera.model.parameter;

import com.huawei.camera.model.CameraContext;

public class UpdateThumbnailParameter extends AbstractParameter {

    public UpdateThumbnailParameter(CameraContext cameraContext) {
        super(cameraContext);
    }
}
