/*
 * Always answers that a preview surface must be created when moving from normal mode to service
 * host mode, whatever callback, surface or size is passed.
 */
package com.huawei.camera2.impl.cameraservice;

import android.util.Size;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.surface.SurfaceWrap;

public class NormalSwitchToServiceHostMode implements CaptureModeSwitchActionInterface{
    @Override
    public boolean needCreatePreviewSurface(CameraService.CreateSurfaceCallback callback, SurfaceWrap surface,
                                            Size previewSize) {
        return true;
    }
}
