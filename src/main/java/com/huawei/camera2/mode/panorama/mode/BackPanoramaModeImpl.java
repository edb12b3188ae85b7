/*
 * Back-camera panorama mode. It pairs the standard preview flow with the back panorama capture
 * flow, and both are built on the same camera service and start-preview interface.
 */
package com.huawei.camera2.mode.panorama.mode;

import android.content.Context;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.internal.BaseMode;
import com.huawei.camera2.api.internal.PreviewFlowImpl;
import com.huawei.camera2.mode.panorama.IPanoramaModeContext;
import com.huawei.camera2.controller.startstream.StartPreviewInterface;

/**
 * BackPanoramaModeImpl
 */
public class BackPanoramaModeImpl extends BaseMode {
    /**
     * BackPanoramaModeImpl
     *
     * @param context
     *            Activity environment
     * @param dataModuleContext
     *            dataModuleContext
     * @param cameraProxy
     *            camera preview combination proxy
     */
    public BackPanoramaModeImpl(Context context, IPanoramaModeContext dataModuleContext,
            CameraService cameraProxy, StartPreviewInterface startPreviewInterface) {

        this.previewFlow = new PreviewFlowImpl(cameraProxy, startPreviewInterface, 1);
        // The context must be an Activity, because the capture flow casts it when it reports
        // completion or cancellation.
        this.captureFlow = new BackPanoramaCaptureFlowImpl(context, dataModuleContext,
                cameraProxy, startPreviewInterface);
    }
}
