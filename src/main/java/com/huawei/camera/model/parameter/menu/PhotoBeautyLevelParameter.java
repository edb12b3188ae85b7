package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.model.CameraContext;

/**
 * Photo beauty level parameter.
 */
public class PhotoBeautyLevelParameter extends AbstractBeautyLevelParameter {

    /**
     * Constructor
     * 
     * @param context camera context instance
     */
    public PhotoBeautyLevelParameter(CameraContext context) {
        super(context);
    }
}
