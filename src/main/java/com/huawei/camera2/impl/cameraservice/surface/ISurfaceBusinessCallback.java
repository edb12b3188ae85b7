/*
 * Gives callers access to the surface list manager and the surface lifecycle manager.
 */
package com.huawei.camera2.impl.cameraservice.surface;

public interface ISurfaceBusinessCallback {
    SurfaceListManager getSurfaceListManager();

    SurfaceLifeCycleManager getSurfaceLifeCycleManager();
}
