package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.model.CameraContext;

/**
 * Arc seek bar parameter of the pro menu.
 */
public class ProMenuArcSeekBarParameter extends AbstractMenuParameter {

    public ProMenuArcSeekBarParameter(CameraContext context) {
        super(context);
    }
}
