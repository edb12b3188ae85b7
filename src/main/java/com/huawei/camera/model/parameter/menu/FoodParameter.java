/*
 * Passes the stored food mode state to the camera on apply, but only when the camera reports food
 * mode support. queryCapability does nothing, so no supported-value list is built.
 */
package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.device.ICamera;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.AbstractParameter;
import com.huawei.camera.model.parameter.DeviceOperation;

public class FoodParameter extends AbstractParameter<String> implements DeviceOperation {

    public FoodParameter(CameraContext context) {
        super(context);
    }

    @Override
    public void apply(ICamera camera) {
        if (camera.isFoodModeSupported()) {
            camera.setFoodModeState(mValue);
        }
    }

    @Override
    public void queryCapability(ICamera camera) {
    }
}
