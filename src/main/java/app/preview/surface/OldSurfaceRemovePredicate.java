/*
 * Predicate that picks old camera surfaces to drop before surfaces are exchanged. A surface named
 * normal_preview or normal_video, or whose name starts with service_host_, has its inner surface
 * removed as a target from the preview and video builders, each skipped when null, and yields
 * true; any other surface yields false and is left untouched.
 */
package app.preview.surface;

import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.impl.cameraservice.utils.Log;

import java.util.function.Predicate;

import com.huawei.camera2.surface.SurfaceWrap;

public final class OldSurfaceRemovePredicate implements Predicate
{
    public final CaptureRequestBuilder previewBuilder;
    public final CaptureRequestBuilder videoBuilder;

    public OldSurfaceRemovePredicate(CaptureRequestBuilder previewBuilder, CaptureRequestBuilder videoBuilder)
    {
        this.previewBuilder = previewBuilder;
        this.videoBuilder = videoBuilder;
    }

    @Override
    public final boolean test(Object o)
    {
        // The raw Predicate receives Object, so any element that is not a SurfaceWrap throws
        // ClassCastException here.
        SurfaceWrap surfaceWrap = (SurfaceWrap)o;
        boolean bl = false;
        // A null wrapper or inner surface is only logged and yields false, since there is nothing
        // to detach from the builders.
        if (surfaceWrap == null || surfaceWrap.getInnerSurface() == null)
        {
            Log.warn("j", "old service host surface is null");
            return bl;
        }

        boolean isContain = "normal_preview".equals(surfaceWrap.getSurfaceName()) || "normal_video".equals(surfaceWrap.getSurfaceName());
        if (isContain || surfaceWrap.getSurfaceName().startsWith("service_host_"))
        {
            Log.info("j", "remove old surface before exchange surface, id: " + Integer.toHexString(surfaceWrap.getInnerSurface().hashCode()));
            CaptureRequestBuilder builder1 = previewBuilder;
            if (builder1 != null)
            {
                builder1.removeTarget(surfaceWrap.getInnerSurface());
            }
            CaptureRequestBuilder builder2 = videoBuilder;
            if (builder2 != null)
            {
                builder2.removeTarget(surfaceWrap.getInnerSurface());
            }
            bl = true;
            return bl;
        }

        return bl;
    }
}
