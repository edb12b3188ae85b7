/*
 * Holds an SD card status string with no behavior beyond AbstractParameter.
 */
package com.huawei.camera.model.parameter;

import com.huawei.camera.model.CameraContext;

public class SdCardStatusParameter extends AbstractParameter<String> {
    public SdCardStatusParameter(CameraContext cameraContext) {
        super(cameraContext);
    }
}
