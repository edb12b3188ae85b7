/*
 * Boolean flag that starts false. hold sets it true, reset sets it back to false, and isHold reads
 * the current value.
 */
package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.AbstractParameter;

public class HoldMeiwoStateParameter extends AbstractParameter<Boolean> {
    public HoldMeiwoStateParameter(CameraContext context) {
        super(context);
        mValue = false;
    }

    public void hold() {
        set(true);
    }

    public boolean isHold() {
        return get();
    }

    public void reset() {
        set(false);
    }

}
