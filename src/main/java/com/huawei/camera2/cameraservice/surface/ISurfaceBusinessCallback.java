/*
 * Gives surface controllers the lifecycle and list managers, looked up on each use.
 */
package com.huawei.camera2.cameraservice.surface;

public interface ISurfaceBusinessCallback {
    SurfaceLifeCycleManager getSurfaceLifeCycleManager();

    SurfaceListManager getSurfaceListManager();
}
