/*
 * Single entry point for named device events with untyped arguments.
 */
package com.huawei.camera2.api.cameraservice;

public interface IDeviceEventHub {
    void onEvent(String eventName, Object[] args);
}
