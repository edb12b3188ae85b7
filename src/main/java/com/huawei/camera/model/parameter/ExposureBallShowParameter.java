/*
 * Holds a Boolean flag for showing the exposure ball. get returns the stored value as is, and both
 * device hooks are empty, so changing this flag never changes any camera setting.
 */
package com.huawei.camera.model.parameter;

import com.huawei.camera.device.ICamera;
import com.huawei.camera.model.CameraContext;

/**
 * The exposure ball show parameter.
 */
public class ExposureBallShowParameter extends AbstractParameter<Boolean> implements DeviceOperation {

    /**
     * Constructor function.
     * 
     * @param context
     *            The camera context.
     */
    public ExposureBallShowParameter(CameraContext context) {
        super(context);

    }

    @Override
    public void queryCapability(ICamera device) {
    }

    @Override
    public Boolean get() {
        return mValue;
    }

    @Override
    public void apply(ICamera device) {
    }

}
