package com.huawei.camera.model.parameter;

import com.huawei.camera.model.CameraContext;

/**
 * Object Recognition need to call remove all svt.
 * So use this parameter to notify parameter changed and remove all svt.
 */
public class ObjectRecognitionNotifyExitParameter extends AbstractParameter<Boolean> {

    public ObjectRecognitionNotifyExitParameter(CameraContext cameraContext) {
        super(cameraContext);
    }

    /**
     * Ignores the incoming parameter and only notifies, so listeners can react to the exit.
     */
    @Override
    public void update(Parameter parameter, boolean applyToDeviceImmediately) {
        notify(this, applyToDeviceImmediately);
    }
}
