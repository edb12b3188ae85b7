/*
 * Cancels any auto focus in progress on the camera and always reports success.
 */
package com.huawei.camera.device.request;

import com.huawei.camera.device.ICamera;

public class CancelAutoFocusRequest implements Request {

    @Override
    public boolean execute(ICamera camera) {
        camera.cancelAutoFocus();
        return true;
    }
}
