package com.huawei.camera.device.callback;

import android.hardware.Camera;

/**
 * The interface to lcd compensate. <BR>
 */
public interface LCDCompensateCallback {
    /**
     *
     * On lcd compensate.
     *
     * @param camera the camera instance which has been launched
     */
    public void onLcdCompensate(Camera camera);
}
