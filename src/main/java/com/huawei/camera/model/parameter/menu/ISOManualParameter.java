/*
 * Menu parameter with no behaviour beyond AbstractMenuParameter; the constructor only forwards the
 * context.
 */
package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.model.CameraContext;

public class ISOManualParameter extends AbstractMenuParameter {
    public ISOManualParameter(CameraContext context) {
        super(context);
    }
}
