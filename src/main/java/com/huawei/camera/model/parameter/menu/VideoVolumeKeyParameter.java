/*
 * Volume-key parameter that only hands the camera context to AbstractVolumeKeyParameter.
 */
package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.model.CameraContext;

public class VideoVolumeKeyParameter extends AbstractVolumeKeyParameter {

    public VideoVolumeKeyParameter(CameraContext cameraContext) {
        super(cameraContext);
    }
}
