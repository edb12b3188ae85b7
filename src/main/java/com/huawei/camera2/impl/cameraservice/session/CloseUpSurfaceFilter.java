/*
 * Predicate for removeIf that matches a close-up preview wrapper with a non-null inner surface,
 * logging each match as it is removed.
 */
package com.huawei.camera2.impl.cameraservice.session;

import com.huawei.camera2.impl.cameraservice.utils.Log;

import com.huawei.camera2.surface.SurfaceWrap;

import java.util.function.Predicate;

public final class CloseUpSurfaceFilter implements Predicate<Object>
{
    @Override
    public final boolean test(Object t)
    {
        // Any argument that is not a SurfaceWrap throws ClassCastException here; a null argument
        // passes the cast and simply does not match.
        SurfaceWrap surfaceWrap = (SurfaceWrap) t;
        boolean filterResult = surfaceWrap != null && surfaceWrap.getInnerSurface() != null
                && "close_up_preview".equals(surfaceWrap.getSurfaceName());
        if (filterResult)
        {
            Log.info("n", "remove old close surface " + surfaceWrap.getInnerSurface());
        }
        return filterResult;
    }
}
