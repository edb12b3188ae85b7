/*
 * Sends a video mode's output surfaces to the preview service host session. It picks the record
 * pipeline config when any surface has type 4 and the preview config otherwise. Surfaces are
 * converted to service host surfaces, exchanged along with the config text read by
 * PipelineConfigUtil, and converted back. Subclasses only supply the config file names.
 */
package com.huawei.camera2.impl.cameraservice.processor;

import common.helper.log.tag.LogHelper;

import android.content.Context;
import android.util.Size;

import com.huawei.camera2.impl.cameraservice.utils.Log;
import com.huawei.camera2.impl.cameraservice.utils.PipelineConfigUtil;
import com.huawei.camera2.surface.SurfaceWrap;
import com.huawei.servicehost.SHSurface;

import java.util.List;

public abstract class AbstractVideoProcessor extends AbstractProcessor {

    private static final String TAG = LogHelper.tagFor(AbstractVideoProcessor.class, LogHelper.prefix("CSI_"));

    @Override
    public List<SurfaceWrap> exchangeSurface(List<SurfaceWrap> surfaceList, List<Size> surfaceSize,
                                             List<Size> argsSize, Context context) {
        // When there is no preview session or the list is null, returns null without exchanging
        // anything, so callers must handle a null result.
        if (previewServiceHost == null) {
            Log.error(TAG, "previewServiceHost is null");
            return null;
        }
        if (surfaceList == null) {
            Log.error(TAG, "surfaces is null");
            return null;
        }

        String tempJsonPath = previewJsonName;
        // A type-4 surface anywhere in the list selects recordJsonName; the loop does not stop
        // early, so surface order does not matter.
        for (SurfaceWrap fileToStringSurface : surfaceList) {
            if (fileToStringSurface.getSurfaceType() == 4) {
                tempJsonPath = recordJsonName;
            }
        }

        printSize(surfaceSize, argsSize);
        List<SHSurface> shSurfaces = convertSurfaceWrapToShSurface(surfaceList, surfaceSize);
        Log.begin(TAG, "exchangeSurface");
        List<SHSurface> surfaces =
                previewServiceHost.exchangeSurface(shSurfaces, PipelineConfigUtil.readFile(context, tempJsonPath, true), argsSize);
        Log.end(TAG, "exchangeSurface");
        return convertShSurfaceToSurfaceWrap(surfaces);
    }
}
