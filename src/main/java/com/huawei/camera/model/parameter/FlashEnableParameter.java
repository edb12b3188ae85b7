package com.huawei.camera.model.parameter;

import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.menu.AbstractMenuParameter;

/**
 * The class to process the flash enable or disable logic.
 */
public class FlashEnableParameter extends AbstractMenuParameter {

    /**
     * Constructor function.
     * 
     * @param context
     *            the Camera context set.
     */
    public FlashEnableParameter(CameraContext context) {
        super(context);
    }

    /**
     * Enable the flash.
     */
    public void enable() {
        set("on");
    }

    /**
     * Disable the flash.
     */
    public void disable() {
        set("off");
    }
}
