/*
 * Holds an Integer with only the inherited storage and change notification, and no device access.
 */
package com.huawei.camera.model.parameter;

import com.huawei.camera.model.CameraContext;

public class BestPhotoTotalNumberParameter extends AbstractParameter<Integer> {
    public BestPhotoTotalNumberParameter(CameraContext cameraContext) {
        super(cameraContext);
    }
}
