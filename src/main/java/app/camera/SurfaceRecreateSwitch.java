/*
 * Mode-switch action that always requests a new preview surface, ignoring the callback, current
 * surface and size it receives, so it never reuses a surface that already matches.
 */
package app.camera;

import android.util.Size;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.impl.cameraservice.CaptureModeSwitchActionInterface;

import com.huawei.camera2.surface.SurfaceWrap;

public final class SurfaceRecreateSwitch implements CaptureModeSwitchActionInterface {
    @Override
    public final boolean needCreatePreviewSurface(CameraService.CreateSurfaceCallback createSurfaceCallback, SurfaceWrap surfaceWrap, Size size) {
        return true;
    }
}
