/*
 * Builds the repeating capture burst for an AR preview flow, mixing requests that carry the depth
 * surface with requests that do not. setRepeating reads both surfaces from the camera service and
 * may drop the preview target. It builds one request with the builder's current targets, then
 * builds further requests with the depth target removed. The number of extra requests depends on a
 * system property and on the vendor dual-IR flag read by isDualirSupported.
 */
package com.huawei.camera2.api.internal;

import vendor.camera.metadata.VendorKeys;
import com.huawei.camera2.surface.SurfaceWrap;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.controller.startstream.StartPreviewInterface;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PropertiesUtil;
import com.huawei.camera2.utils.SurfaceUtil;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;

public class AR3DAnimojiPreviewFlowImpl extends BaseARPreviewFlowImpl {
    private static final String TAG = AR3DAnimojiPreviewFlowImpl.class.getSimpleName();
    /**
     * Read once when the instance is created and defaults to false; when true, the preview target
     * is kept even while a depth surface exists.
     */
    private boolean isShowPreviewSmallWindow = PropertiesUtil.getBoolean("ShowPreviewSmallWindow", false);

    public AR3DAnimojiPreviewFlowImpl(CameraService cameraService, StartPreviewInterface startPreviewInterface, int templateType) {
        super(cameraService, startPreviewInterface, templateType);
    }

    /**
     * Treats a missing camera service, missing characteristics or an unset vendor key as
     * unsupported and returns false.
     */
    private boolean isDualirSupported() {
        SilentCameraCharacteristics cameraCharacteristics;
        Boolean dualirSupported;
        if (this.cameraService == null || (cameraCharacteristics = this.cameraService.getCameraCharacteristics()) == null || (dualirSupported = cameraCharacteristics.get(VendorKeys.DUALIR_SUPPORTED)) == null) {
            return false;
        }
        return dualirSupported.booleanValue();
    }

    @Override // com.huawei.camera2.api.internal.BaseARPreviewFlowImpl
    @SuppressFBWarnings({"IS2_INCONSISTENT_SYNC"})
    protected int setRepeating(CaptureRequestBuilder captureRequestBuilder, CameraCaptureSession.CaptureCallback captureCallback) {
        String message;
        String tag;
        SurfaceWrap previewSurface = this.cameraService.getPreviewSurface();
        boolean keepsPreviewTarget = false;
        SurfaceWrap depthSurface = this.cameraService.getDepthSurface();
        // keepsPreviewTarget means the preview target stays: either no depth surface exists or the small window is
        // requested.
        if (SurfaceUtil.isEmpty(depthSurface) || this.isShowPreviewSmallWindow) {
            keepsPreviewTarget = true;
        }
        // Preview target is dropped only while a depth stream runs without the small preview window
        if (!SurfaceUtil.isEmpty(previewSurface) && !keepsPreviewTarget) {
            Log.info(TAG, "remove previewSurfaceWrap");
            captureRequestBuilder.removeTarget(previewSurface.getInnerSurface());
        }
        // This first request is the only one built before the depth target is removed, so it is
        // the one frame in the burst that can include depth.
        ArrayList arrayList = new ArrayList(10);
        arrayList.add(captureRequestBuilder.build());
        if (!SurfaceUtil.isEmpty(depthSurface)) {
            // Later builds from this builder lack the depth target until it is added back before
            // returning.
            captureRequestBuilder.removeTarget(depthSurface.getInnerSurface());
            Object systemProperty = CustomConfigurationUtil.getSystemProperty("detphfps30", Boolean.FALSE, Boolean.class);
            // When the property is true, one extra request is built, so the burst is two requests
            // with depth only in the first; this is logged as 2:1.
            if ((systemProperty instanceof Boolean) && ((Boolean) systemProperty).booleanValue()) {
                arrayList.add(captureRequestBuilder.build());
                tag = TAG;
                message = "setRepeating builder Request yuv:depth = 2:1";
            } else if (isDualirSupported()) {
                tag = TAG;
                message = "setRepeating builder Request yuv:depth = 1:1";
            } else {
                // In the default case three more depth-free requests make a burst of four, with
                // depth on frame one and not on frames two to four.
                arrayList.add(captureRequestBuilder.build());
                arrayList.add(captureRequestBuilder.build());
                arrayList.add(captureRequestBuilder.build());
                String logTag = TAG;
                Log.info(logTag, "setRepeating builder Request yuv:depth = 4:1");
                // This branch returns early, so it re-adds the depth target itself rather than
                // reaching the shared re-add below.
                captureRequestBuilder.addTarget(depthSurface.getInnerSurface());
                return this.cameraService.setRepeatingBurst(arrayList, captureCallback);
            }
            Log.info(tag, message);
            captureRequestBuilder.addTarget(depthSurface.getInnerSurface());
        }
        // With no depth surface the burst is just the one request built above.
        return this.cameraService.setRepeatingBurst(arrayList, captureCallback);
    }
}
