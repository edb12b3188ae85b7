/*
 * Menu parameter adding nothing to AbstractMenuParameter; its constructor forwards the context.
 */
package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.model.CameraContext;

public class LowTempFlashParameter extends AbstractMenuParameter{

    public LowTempFlashParameter(CameraContext context) {
        super(context);
    }
}
