package com.huawei.camera2.cameraservice.device;

/**
 * Interface class of function callback for opening device.
 */
public interface IOpenCallback
{
    /**
     * Handler when the camera open fails
     *
     * @param ex the exception raised while opening
     */
    void onFailure(Exception ex);
}
