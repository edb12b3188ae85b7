/*
 * Swaps preview or video surfaces through the preview service host, using the record pipeline
 * configuration when a surface of type 4 is present and the preview one otherwise. Surfaces are
 * converted to the host's type, exchanged, then converted back.
 */
package com.huawei.camera2.cameraservice.processor;

import android.content.Context;
import android.util.Size;

import com.huawei.camera2.api.plugin.core.SurfaceWrap;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PipelineConfigUtil;
import com.huawei.servicehost.SHSurface;

import java.util.List;

public abstract class AbstractVideoProcessor extends AbstractProcessor {
    private static final String TAG = "CSI_" + AbstractVideoProcessor.class.getSimpleName();

    @Override
    public List<SurfaceWrap> exchangeSurface(List<SurfaceWrap> surfaceWrapList,
            List<Size> previewOrVideoSizeList, List<Size> captureSizeList, Context context) {
        // Returns null without touching the surfaces when there is no host, so callers must handle
        // a null list.
        if (mPreviewServiceHost == null) {
            Log.e(TAG, "mPreviewServiceHost is null");
            return null;
        }
        List<SHSurface> shSurfaceList = convertSurfaceWrapToSHSurface(surfaceWrapList, previewOrVideoSizeList);
        String json = mPreviewJsonName;
        for (SurfaceWrap surfaceWrap : surfaceWrapList) {
            // Any surface of type 4 switches to the record file, and further matches change
            // nothing.
            if (4 == surfaceWrap.mSurfaceType) {
                json = mRecordJsonName;
            }
        }
        printSize(previewOrVideoSizeList, captureSizeList);
        Log.begin(TAG, "exchangeSurface");
        // The chosen configuration is read through PipelineConfigUtil and sent with the capture
        // sizes, and the host's returned list replaces the one sent.
        shSurfaceList = mPreviewServiceHost.exchangeSurface(shSurfaceList, PipelineConfigUtil.readFile(context, json, true),
                captureSizeList);
        Log.end(TAG, "exchangeSurface");
        List<SurfaceWrap> surfaces = convertSHSurfaceToSurfaceWrap(shSurfaceList);
        return surfaces;
    }
}
