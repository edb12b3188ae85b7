/*
 * Requires a new preview surface unconditionally. Unlike NormalModeSwitching it never reuses the
 * existing surface, even when that surface's size already matches the preview size.
 */
package com.huawei.camera2.impl.cameraservice;

import android.util.Size;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.surface.SurfaceWrap;

/**
 * process to switch Service Host Mode to normal mode
 */
public class ServiceHostSwitchToNormalMode  implements CaptureModeSwitchActionInterface{
    @Override
    public boolean needCreatePreviewSurface(CameraService.CreateSurfaceCallback callback, SurfaceWrap surface,
                                            Size previewSize) {
        return true;
    }
}
