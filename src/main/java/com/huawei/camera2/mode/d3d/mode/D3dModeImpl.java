/*
 * Puts the 3D preview flow, built with template type 1, together with the 3D capture flow. Both
 * share the given camera service and start-preview interface, and the capture flow is exposed
 * through getCaptureFlow.
 */
package com.huawei.camera2.mode.d3d.mode;

import android.content.Context;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.internal.BaseMode;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.mode.d3d.ID3dContext;
import com.huawei.camera2.controller.startstream.StartPreviewInterface;

public class D3dModeImpl extends BaseMode {
    public D3dModeImpl(Context context, CameraService cameraService, ID3dContext d3dContext,
                       StartPreviewInterface startPreviewInterface) {
        previewFlow = new D3dPreviewFlowImpl(cameraService, startPreviewInterface, 1);
        captureFlow = new D3dCaptureFlowImpl(context, cameraService, d3dContext, startPreviewInterface);
    }

    /**
     * Returns the D3dCaptureFlowImpl instance created in the constructor, the same one on every
     * call.
     */
    @Override
    public Mode.CaptureFlow getCaptureFlow() {
        return captureFlow;
    }

}
