package com.huawei.camera2.cameraservice.surface;

import android.content.Context;
import android.util.Size;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.plugin.core.SurfaceWrap;
import com.huawei.camera2.cameraservice.processor.ISurfaceExchanger;
import com.huawei.camera2.utils.DualCameraSizePairUtil;
import com.huawei.camera2.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * specific surface process controller for dual camera service host.
 * only handle surface related logic,then pass the result to superclass ServiceHostSurfaceProcessController
 *  1.for preview surface,add a second surface.
 *  2.for preivew surface size,calculate same ratio between the pair of normal and wide angle surface.
 */
public class DualServiceHostSurfaceProcessController extends ServiceHostSurfaceProcessController {
    private static final String TAG = "CSI_" + DualServiceHostSurfaceProcessController.class.getSimpleName();

    public DualServiceHostSurfaceProcessController(Context context, SurfaceCallback surfaceCallback,
                                                   SurfaceSizeHelper surfaceSizeHelper, ISurfaceBusinessCallback surfaceFlowCallBack,
                                                   ISurfaceExchanger surfaceExchanger) {
        super(context, surfaceCallback, surfaceSizeHelper, surfaceFlowCallBack, surfaceExchanger);
        Log.i(TAG, "ServiceHostSurfaceProcessController");
    }

    /**
     * surface for normal preview would be added in this step.
     */
    @Override
    protected List<SurfaceWrap> handlePreviewSurface(List<SurfaceWrap> originPreviewSurfaces) {
        List<SurfaceWrap> dualSurfaces = new ArrayList<>();
        // The second surface has no backing surface yet, only the "normal_preview" tag and fixed
        // numbers. It is filled in after a size is paired for it.
        SurfaceWrap secondSurface = new SurfaceWrap(null,
                "normal_preview", 1, 0, 2);
        // Only the first origin surface is kept, and it stays in front of the added one. An empty
        // input list throws IndexOutOfBoundsException.
        dualSurfaces.add(originPreviewSurfaces.get(0));
        dualSurfaces.add(secondSurface);
        return dualSurfaces;
    }

    /**
     * surface size for normal preview would be calculated in this step.
     */
    @Override
    protected List<Size> handlePreviewSize(List<Size> previewSizeList, SilentCameraCharacteristics characteristics) {
        // Only the first preview size is paired. The returned list gives the sizes for the two
        // streams, which keep the same aspect ratio.
        return DualCameraSizePairUtil.pairPreviewSize(previewSizeList.get(0), characteristics);
    }

    /**
     * surface size for capture surface should be calculated in this step.
     */
    @Override
    protected List<Size> handleCaptureSize(List<Size> captureSizeList, SilentCameraCharacteristics characteristics) {
        // Only the first capture size is used. An empty list throws IndexOutOfBoundsException.
        return DualCameraSizePairUtil.pairCaptureSize(captureSizeList.get(0), characteristics);
    }
}
