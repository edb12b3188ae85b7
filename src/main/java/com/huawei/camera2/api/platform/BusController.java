/*
 * Exposes an event Bus together with the camera environment and the function environment.
 */
package com.huawei.camera2.api.platform;

import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;

public interface BusController {
    Bus getBus();

    CameraEnvironment getCameraEnvironment();

    FunctionEnvironmentInterface getFunctionEnvironment();
}
