/*
 * Menu setting whose needShow is true only for the exact value "on"; null or any other value reads
 * false.
 */
package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.model.CameraContext;

public class AutoFocusMoveShowParameter extends AbstractMenuParameter {
    public AutoFocusMoveShowParameter(CameraContext cameraContext) {
        super(cameraContext);
    }

    public boolean needShow() {
        return "on".equals(get());
    }
}
