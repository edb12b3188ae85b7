/*
 * Dual-camera service-host controller that overrides the three filter hooks. Preview and capture
 * sizes are replaced by pairs that DualCameraSizePairUtil builds from the first size and the
 * camera characteristics. The surface list becomes the first origin surface followed by a new
 * normal preview wrapper.
 */
package com.huawei.camera2.impl.cameraservice.surface;

import android.content.Context;
import android.util.Size;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.impl.cameraservice.processor.SurfaceExchanger;
import com.huawei.camera2.impl.cameraservice.utils.DualCameraSizePairUtil;
import com.huawei.camera2.impl.cameraservice.utils.Log;
import com.huawei.camera2.surface.SurfaceWrap;

import java.util.ArrayList;
import java.util.List;

public class DualServiceHostSurfaceProcessController extends ServiceHostSurfaceProcessController {

    private static final String TAG = "CSI_"
            + DualServiceHostSurfaceProcessController.class.getSimpleName();

    DualServiceHostSurfaceProcessController(Context context, SurfaceCallback surfaceCallback,
            SurfaceFactory surfaceSizeHelper, SurfaceBusinessCallback businessCallback,
            SurfaceExchanger exchanger) {
        super(context, surfaceCallback, surfaceSizeHelper, businessCallback, exchanger);
        Log.info(TAG, "ServiceHostSurfaceProcessController");
    }

    /**
     * A null list returns null. Otherwise only the first size is paired, so an empty list throws
     * IndexOutOfBoundsException, and the characteristics are passed on as given.
     */
    protected List<Size> handleCaptureSize(List<Size> outputSizes, SilentCameraCharacteristics characteristics) {
        if (outputSizes == null) {
            Log.error(TAG, "capture size list is mull");
            return null;
        }
        return DualCameraSizePairUtil.pairCaptureSize(outputSizes.get(0), characteristics);
    }

    /**
     * Returns null when either input is null, before any pairing. Like the capture variant, it
     * pairs only the first entry and needs a non-empty list.
     */
    protected List<Size> handlePreviewSize(List<Size> outputSizes, SilentCameraCharacteristics characteristics) {
        if (null == outputSizes) {
            Log.error(TAG, "preview size list is null");
            return null;
        }
        if (null == characteristics) {
            Log.error(TAG, "characteristics is null");
            return null;
        }
        return DualCameraSizePairUtil.pairPreviewSize(outputSizes.get(0), characteristics);
    }

    protected List<SurfaceWrap> handlePreviewSurface(List<SurfaceWrap> originSurfaces) {
        // Holds at most two entries: the first origin surface when a list is given, then the
        // normal preview wrapper; 10 is only the starting capacity.
        List<SurfaceWrap> surfaces = new ArrayList<>(10);
        // A new wrapper with no inner surface is built on every call.
        SurfaceWrap previewSurface = new SurfaceWrap(null, "normal_preview", 1, 0, 2);

        if (null != originSurfaces) {
            // Only index 0 is kept, so a non-null but empty list throws IndexOutOfBoundsException.
            surfaces.add(originSurfaces.get(0));
        }
        surfaces.add(previewSurface);
        return surfaces;
    }

    /**
     * The exchange hands this hook the preview sizes; they are paired as preview sizes.
     */
    @Override
    protected List filterCaptureSizes(SilentCameraCharacteristics characteristics, List previewSizes) {
        return handlePreviewSize(previewSizes, characteristics);
    }

    /**
     * The exchange hands this hook the capture sizes; they are paired as capture sizes.
     */
    @Override
    protected List filterPreviewSizes(SilentCameraCharacteristics characteristics, List captureSizes) {
        return handleCaptureSize(captureSizes, characteristics);
    }

    /**
     * Adds the normal preview surface beside the origin preview surface.
     */
    @Override
    protected List<SurfaceWrap> filterSurfaceList(List<SurfaceWrap> surfaces) {
        return handlePreviewSurface(surfaces);
    }

}
