package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.model.CameraContext;

/**
 * Photo volume key parameter.
 */
public class PhotoVolumeKeyParameter extends AbstractVolumeKeyParameter {

    /**
     * Constructor
     * 
     * @param context camera context instance
     */
    public PhotoVolumeKeyParameter(CameraContext context) {
        super(context);
    }
}
