package com.huawei.camera.device.request;

import com.huawei.camera.device.ICamera;

/**
 * Request defines what the camera can do.
 */
public interface Request {

    /**
     * Execute camera request
     *
     * @param camera camera device
     * @return true if successfully
     */
    boolean execute(ICamera camera);
}
