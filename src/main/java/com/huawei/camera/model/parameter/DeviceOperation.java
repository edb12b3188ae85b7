package com.huawei.camera.model.parameter;

import com.huawei.camera.device.ICamera;

import java.util.List;

/**
 * Implemented by parameters that are pushed to the camera device. queryCapability is called with
 * the device to read what it supports.
 */
public interface DeviceOperation {
    /**
     * apply parameter
     */
    void apply(ICamera camera);

    /**
     * query camera capability.
     */
    void queryCapability(ICamera camera);
    
    /**
     * get Supported value
     */
    List<String> getSupportedValues();

    /**
     * get device default value.
     */
    String getDeviceDefaultValue();
}
