/*
 * Stores an Integer using only the inherited get, set and listener notification.
 */
package com.huawei.camera.model.parameter;

import com.huawei.camera.model.CameraContext;

public class BestPhotoIndexParameter extends AbstractParameter<Integer> {
    public BestPhotoIndexParameter(CameraContext cameraContext) {
        super(cameraContext);
    }
}
