/*
 * Declares one method that maps session surfaces, with preview and picture sizes, to the surface
 * list to use.
 */
package com.huawei.camera2.impl.cameraservice.processor;

import android.content.Context;
import android.util.Size;

import com.huawei.camera2.surface.SurfaceWrap;

import java.util.List;

public interface SurfaceExchanger {
    List<SurfaceWrap> exchangeSurface(List<SurfaceWrap> surfaces, List<Size> previewSize, List<Size> pictureSize, Context context);
}
