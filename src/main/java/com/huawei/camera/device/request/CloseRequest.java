/*
 * Releases the camera, then clears DeviceManager's camera by storing null with id -1, and reports
 * success.
 */
package com.huawei.camera.device.request;

import com.huawei.camera.device.DeviceManager;
import com.huawei.camera.device.ICamera;

public class CloseRequest implements Request {

    @Override
    public boolean execute(ICamera camera) {
        camera.release();
        DeviceManager.instance().setCamera(null, -1);
        return true;
    }

}
