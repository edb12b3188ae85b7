/*
 * Declares a parameter type that adds nothing beyond the AbstractParameter constructor.
 */
package com.huawei.camera.model.parameter;

import com.huawei.camera.model.CameraContext;

public class CaptureStateParameter extends AbstractParameter {

    public CaptureStateParameter(CameraContext context) {
        super(context);
    }
}
