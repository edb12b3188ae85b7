/*
 * Menu parameter adding nothing to AbstractMenuParameter; the constructor only forwards the
 * context.
 */
package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.model.CameraContext;

public class LowBatteryFlashParameter extends AbstractMenuParameter{

    public LowBatteryFlashParameter(CameraContext context) {
        super(context);
    }
}
