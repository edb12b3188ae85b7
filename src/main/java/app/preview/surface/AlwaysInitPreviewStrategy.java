/*
 * Preview-surface strategy that answers yes to both questions: every call asks for the preview
 * surface to be initialised and prepared, whatever callback, surface or size is passed in.
 */
package app.preview.surface;

import android.util.Size;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.impl.cameraservice.surface.InitPreviewSurfaceStrategy;

import com.huawei.camera2.surface.SurfaceWrap;

public final class AlwaysInitPreviewStrategy implements InitPreviewSurfaceStrategy
{
    @Override
    public final boolean needInitPreviewSurface(CameraService.CreateSurfaceCallback createSurfaceCallback, SurfaceWrap surface, Size defaultSizeInCamera2)
    {
        return true;
    }

    @Override
    public final boolean needPrepareSurface()
    {
        return true;
    }
}
