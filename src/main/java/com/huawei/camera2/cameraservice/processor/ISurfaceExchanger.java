package com.huawei.camera2.cameraservice.processor;

import android.content.Context;
import android.util.Size;

import com.huawei.camera2.api.plugin.core.SurfaceWrap;

import java.util.List;

/**
 * ISurfaceExchanger
 *
 */
public interface ISurfaceExchanger {

    /**
     * Call this method to exchange surfaces, usually when camera is opened or preview size
     *  changed, etc.
     *
     * @param currentSurfaceList currentSurfaceList
     * @param previewSize previewSize
     * @param captureSize captureSize
     * @param applicationContext applicationContext
     * @return return
     */
    List<SurfaceWrap> exchangeSurface(List<SurfaceWrap> currentSurfaceList,
                                      List<Size> previewSize, List<Size> captureSize,
                                      Context applicationContext);
}
