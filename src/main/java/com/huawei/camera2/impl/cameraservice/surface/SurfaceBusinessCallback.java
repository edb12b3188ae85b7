/*
 * Gives surface code the lifecycle and list managers, plus a setter that flags surfaces for
 * recreation.
 */
package com.huawei.camera2.impl.cameraservice.surface;

import app.preview.surface.SurfaceListManagerImpl;

public interface SurfaceBusinessCallback {
    SurfaceLifeCycleManager getSurfaceLifeCycleManager();

    SurfaceListManagerImpl getSurfaceListManager();

    void setRecreateSurface(boolean recreate);
}
