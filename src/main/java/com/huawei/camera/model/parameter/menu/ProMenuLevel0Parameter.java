/*
 * Top-level pro menu parameter that refreshes its menu UIs, passing false, before each
 * notification goes on to the inherited handling.
 */
package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.Parameter;

/**
 * ProMenuLevel0Parameter
 */
public class ProMenuLevel0Parameter extends AbstractMenuParameter {

    public ProMenuLevel0Parameter(CameraContext cameraContext) {
        super(cameraContext);
    }

    @Override
    public void notify(Parameter<String> parameter, boolean setToDeviceImmediately) {
        updateMenuUis(false);
        super.notify(parameter, setToDeviceImmediately);
    }
}
