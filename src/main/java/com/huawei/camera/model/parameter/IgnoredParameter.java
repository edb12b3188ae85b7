package com.huawei.camera.model.parameter;

import com.huawei.camera.model.CameraContext;

/**
 * Placeholder marking a parameter that {@link ParameterGroup#updateParameter()} should skip.
 * It should not have public methods.
 *
 */
public class IgnoredParameter extends AbstractParameter<Object> {

    /**
     * Carries no value; only its type is checked by ParameterGroup.updateParameter().
     */
    public IgnoredParameter(CameraContext cameraContext) {
        super(cameraContext);
    }
}
