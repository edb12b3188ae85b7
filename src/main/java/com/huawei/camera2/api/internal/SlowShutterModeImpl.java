/*
 * Assembles the slow-shutter mode from a SlowShutterFlowImpl for capture and a PreviewFlowImpl for
 * preview, giving both the same camera service and preview starter.
 */
package com.huawei.camera2.api.internal;

import android.content.Context;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.controller.startstream.StartPreviewInterface;

public class SlowShutterModeImpl extends BaseMode {

    /**
     * constructor
     *
     * @param context 上下文
     * @param cameraService 相机服务
     * @param startPreviewInterface  开始预览接口
     * @param environment 相机环境
     */
    public SlowShutterModeImpl(Context context, CameraService cameraService,
                               StartPreviewInterface startPreviewInterface, CameraEnvironment environment) {
        // The flow receives the environment so it can look up UserActionService for its key-event
        // barrier.
        captureFlow = new SlowShutterFlowImpl(context, cameraService, startPreviewInterface, environment);
        previewFlow = new PreviewFlowImpl(cameraService, startPreviewInterface, 1);
    }
}
