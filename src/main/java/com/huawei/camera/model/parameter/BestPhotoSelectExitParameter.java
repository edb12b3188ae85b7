/*
 * Stores a Boolean whose update ignores the target's value and notifies this object's own
 * listeners instead of going through the camera context.
 */
package com.huawei.camera.model.parameter;

import com.huawei.camera.model.CameraContext;

public class BestPhotoSelectExitParameter extends AbstractParameter<Boolean> {
    public BestPhotoSelectExitParameter(CameraContext cameraContext) {
        super(cameraContext);
    }

    @Override
    public void update(Parameter target, boolean setToDeviceImmediately) {
        notify(this, setToDeviceImmediately);
    }
}
