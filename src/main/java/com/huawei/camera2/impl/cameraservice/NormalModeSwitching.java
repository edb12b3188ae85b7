/*
 * Decides whether a new preview surface must be created when switching between capture modes
 * within normal mode. A supplied creation callback or a missing surface forces creation. Otherwise
 * creation is skipped only when CheckValidUtil reports that the existing inner surface already
 * matches the requested preview size.
 */
package com.huawei.camera2.impl.cameraservice;

import android.util.Size;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.impl.cameraservice.utils.CheckValidUtil;
import com.huawei.camera2.impl.cameraservice.utils.Log;
import com.huawei.camera2.surface.SurfaceWrap;

public class NormalModeSwitching implements CaptureModeSwitchActionInterface{
    private static final String TAG = "NormalModeSwitching";
    @Override
    public boolean needCreatePreviewSurface(CameraService.CreateSurfaceCallback callback, SurfaceWrap surface,
                                            Size previewSize) {
        if (callback != null) {
            Log.info(TAG, "callback is not null");
            return true;
        }
        if(surface == null) {
            Log.info(TAG, "surface is null");
            return true;
        }
        if(CheckValidUtil.checkIfPreviewSurfaceSizeMatchWithPreviewSize(surface.getInnerSurface(), previewSize)) {
            Log.info(TAG, "preview size match with current preview surface ,no need to create preview surface again!!");
            return false;
        }
        return true;
    }
}
