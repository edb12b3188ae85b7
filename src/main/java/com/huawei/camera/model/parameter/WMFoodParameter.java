/*
 * Holds a String value that is reset to null whenever onPause runs, after the base pause handling.
 */
package com.huawei.camera.model.parameter;

import com.huawei.camera.model.CameraContext;

public class WMFoodParameter extends AbstractParameter<String> {

    public WMFoodParameter(CameraContext cameraContext) {
        super(cameraContext);
    }

    @Override
    public void onPause() {
        super.onPause();
        set(null);
    }
}
