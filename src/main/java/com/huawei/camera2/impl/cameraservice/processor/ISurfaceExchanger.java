/*
 * Contract for swapping a session's surfaces for replacements chosen from the given sizes.
 */
package com.huawei.camera2.impl.cameraservice.processor;

import android.content.Context;
import android.util.Size;

import com.huawei.camera2.surface.SurfaceWrap;

import java.util.List;

public interface ISurfaceExchanger {
    /**
     * Returns the surfaces to use in place of oldSurfaces.
     */
    List<SurfaceWrap> exchangeSurface(List<SurfaceWrap> oldSurfaces, List<Size> allSizes, List<Size> videoSizes, Context service);
}
