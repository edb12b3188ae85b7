/*
 * Decides whether the preview surface must be initialised: a non-null create-surface callback
 * always forces it, otherwise it is skipped only when SurfaceUtils reports the wrapped surface
 * already matches the desired size. Surface preparation is never requested.
 */
package app.preview.surface;

import android.util.Size;
import android.view.Surface;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.impl.cameraservice.surface.InitPreviewSurfaceStrategy;
import com.huawei.camera2.impl.cameraservice.utils.Log;

import surfaceinfo.SurfaceUtils;
import com.huawei.camera2.surface.SurfaceWrap;

public final class SurfaceMatchPreviewStrategy implements InitPreviewSurfaceStrategy
{
    @Override
    public boolean needInitPreviewSurface(CameraService.CreateSurfaceCallback createSurfaceCallback, SurfaceWrap surfaceWrap, Size desiredSize)
    {
        if (createSurfaceCallback != null)
        {
            Log.info("a", "createSurfaceCallback is not null");
            return true;
        }

        // A null wrapper passes a null surface to the size check, whose answer then decides alone.
        Surface surface = surfaceWrap == null ? null : surfaceWrap.getInnerSurface();
        boolean matchSize = SurfaceUtils.checkPreviewSurfaceMatches(surface, desiredSize);

        if (matchSize)
        {
            Log.info("a", "surface match with surface size, no need to init preview surface");
            return false;
        }

        return true;
    }

    @Override
    public boolean needPrepareSurface()
    {
        return false;
    }
}
