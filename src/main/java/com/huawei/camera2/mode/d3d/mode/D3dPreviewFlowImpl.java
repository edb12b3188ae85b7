/*
 * Builds the preview request for 3D modeling. active creates a fresh request from the stored
 * template type and lets the base activation run. It then writes the 3D model, multi-camera,
 * dual-sensor and DMAP keys onto that request.
 */
package com.huawei.camera2.mode.d3d.mode;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.internal.PreviewFlowImpl;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2ex.CaptureRequestEx;
import com.huawei.camera2.controller.startstream.StartPreviewInterface;

public class D3dPreviewFlowImpl extends PreviewFlowImpl {
    /**
     * Kept here because active builds a new preview request from it on every activation.
     */
    private int templateType;

    public D3dPreviewFlowImpl(CameraService cameraService, StartPreviewInterface startPreviewInterface, int templateType) {
        super(cameraService, startPreviewInterface, templateType);
        this.cameraService = cameraService;
        this.templateType = templateType;
    }


    @Override
    public boolean active() {
        request = cameraService.initPreviewRequest(templateType);
        // If the service returns no request, activation fails with false and the base active is
        // never reached.
        if (request == null) {
            Log.e("D3dPreviewFlowImpl", "D3dPreviewFlowImpl  active failed, preview request can not be null.");
            return false;
        }

        // The base activation runs first and the 3D keys are set on the same request afterwards;
        // active then reports true whatever the base call returned.
        super.active();
        // 3D建模预览参数
        request.set(CaptureRequestEx.HUAWEI_3D_MODEL_MODE, (byte) 1);
        request.set(CaptureRequestEx.HUAWEI_MULTICAMERA_MODE, 3);
        request.set(CaptureRequestEx.HUAWEI_DUAL_SENSOR_MODE, (byte) 0x03);

        // The DMAP format is set to byte 0 and the DMAP size to the two-element array {640, 360}.
        request.set(CaptureRequestEx.HUAWEI_DMAP_FORMAT,(byte)0x00);
        int[] mSizes = {640, 360};
        request.set(CaptureRequestEx.HUAWEI_DMAP_SIZE, mSizes);

        return true;
    }

}
