/*
 * Decides whether a mode switch needs a new preview surface, reusing the current one only when it
 * already matches the requested size.
 */
package app.camera;

import android.util.Size;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.impl.cameraservice.CaptureModeSwitchActionInterface;
import com.huawei.camera2.impl.cameraservice.utils.Log;

import com.huawei.camera2.surface.SurfaceWrap;
import surfaceinfo.SurfaceUtils;

public final class NormalModeSwitchAction implements CaptureModeSwitchActionInterface {
    @Override
    public final boolean needCreatePreviewSurface(CameraService.CreateSurfaceCallback createSurfaceCallback, SurfaceWrap surfaceWrap, Size size) {
        // Returns true when a create-surface callback is set or no surface exists, each after a
        // debug log; returns false only when a surface exists, no callback is set and its inner
        // surface matches the size.
        if (createSurfaceCallback != null) {
            Log.debug("NormalModeSwitching", "callback is not null");
        } else if (surfaceWrap == null) {
            Log.debug("NormalModeSwitching", "surface is null");
        } else if (SurfaceUtils.checkPreviewSurfaceMatches(surfaceWrap.getInnerSurface(), size)) {
            Log.debug("NormalModeSwitching", "preview size match with current preview surface ,no need to create preview surface again!!");
            return false;
        } else {
            return true;
        }
        return true;
    }
}
