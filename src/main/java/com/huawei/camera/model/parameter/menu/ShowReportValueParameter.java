/*
 * Menu parameter that adds no behaviour beyond what AbstractMenuParameter provides.
 */
package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.model.CameraContext;

public class ShowReportValueParameter extends AbstractMenuParameter {

    public ShowReportValueParameter(CameraContext cameraContext) {
        super(cameraContext);
    }
}
