package com.huawei.camera2.impl.cameraservice;

import com.huawei.camera2.surface.SurfaceWrap;

import android.util.Size;

import com.huawei.camera2.api.cameraservice.CameraService;

/**
 * this interface is used to the capture mode switch internal actions
 *
 */
public interface CaptureModeSwitchActionInterface extends ICaptureModeSwitchAction {
    /**
     * this method is used to implemented function which check whether need to create a new preview surface wrap
     * @param callback the callback
     * @param originPreviewSurface the originPreviewSurface
     * @param originPreviewSize the originPreviewSize
     * @return true if need create a new preview surface wrap, or false
     */
    boolean needCreatePreviewSurface(CameraService.CreateSurfaceCallback callback, SurfaceWrap originPreviewSurface,
            Size originPreviewSize);
}
