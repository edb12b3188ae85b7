/*
 * Service-host variant that narrows size lists and the surface list through overridden filters.
 * The size filters take the first entry of the incoming list and expand it through
 * SurfaceSizeUtils against the camera characteristics. The surface filter keeps the first surface
 * and adds a placeholder wrap.
 */
package com.huawei.camera2.impl.cameraservice.surface;

import android.content.Context;
import android.util.Size;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.impl.cameraservice.processor.SurfaceExchanger;
import com.huawei.camera2.impl.cameraservice.utils.Log;

import surfaceinfo.SurfaceSizeUtils;
import com.huawei.camera2.surface.SurfaceWrap;

import java.util.ArrayList;
import java.util.List;

/**
 * Service host surface process controller
 *
 */
public final class ServiceHostSurfaceController extends ServiceHostSurfaceProcessController {
    ServiceHostSurfaceController(Context context, SurfaceCallback surfaceCallback,
            SurfaceFactory preview, SurfaceBusinessCallback surfaceBusinessCallback,
            SurfaceExchanger surfaceExchanger) {
        super(context, surfaceCallback, preview, surfaceBusinessCallback, surfaceExchanger);
        Log.debug(TAG, "ServiceHostSurfaceProcessController");
    }

    /**
     * Returns SurfaceSizeUtils.getCaptureSizes for the list's first size; a null list gives null,
     * and an empty list throws from get(0).
     */
    @Override
    protected final List filterPreviewSizes(SilentCameraCharacteristics silentCameraCharacteristics, List list) {
        if (list == null) {
            Log.error(TAG, "capture size list is mull");
            return null;
        }

        return SurfaceSizeUtils.getCaptureSizes((Size)list.get(0), silentCameraCharacteristics);
    }

    /**
     * Returns SurfaceSizeUtils.getPreviewSizes for the list's first size; a null list or null
     * characteristics give null, and an empty list throws.
     */
    @Override
    protected final List filterCaptureSizes(SilentCameraCharacteristics silentCameraCharacteristics, List list) {
        if (list == null) {
            Log.error(TAG, "preview size list is null");
            return null;
        }

        if (silentCameraCharacteristics == null) {
            Log.error(TAG, "characteristics is null");
            return null;
        }

        return SurfaceSizeUtils.getPreviewSizes((Size)list.get(0), silentCameraCharacteristics);
    }

    /**
     * The result always has two entries: the input's first surface, then a new wrap with no inner
     * surface named normal_preview. The rest of the input is dropped, and an empty input throws.
     */
    @Override
    protected final List<SurfaceWrap> filterSurfaceList(List<SurfaceWrap> surfaceList) {
        ArrayList<SurfaceWrap> ret = new ArrayList<>(10);
        SurfaceWrap realNormalSurfaceWrap = new SurfaceWrap(
                null, "normal_preview", 1, 0, 2);

        ret.add(surfaceList.get(0));
        ret.add(realNormalSurfaceWrap);
        return ret;
    }

    private static final String TAG = "b";
}
