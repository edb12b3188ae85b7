/*
 * Builds the video mode object for cosplay recording. The constructor passes the context, camera
 * service and bus to VideoModeImpl, with null and false as its last two arguments. It then calls
 * initFlow, which sets previewFlow to an AR cosplay preview flow and captureFlow to a
 * BaseARVideoFlowImpl built from platformService.
 */
package com.huawei.camera2.mode.arcosplaymode;

import android.content.Context;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.internal.ARCosplayPreviewFlowImpl;
import com.huawei.camera2.api.internal.BaseARVideoFlowImpl;
import com.huawei.camera2.api.internal.VideoModeImpl;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.controller.startstream.StartPreviewInterface;

public class CosplayVideoModeImpl extends VideoModeImpl {
    public CosplayVideoModeImpl(Context context, CameraService cameraService, Bus bus,
            StartPreviewInterface startPreviewInterface, PlatformService platformService) {
        super(context, cameraService, bus, null, false);
        // This runs after the superclass constructor, so it overwrites any flows that constructor
        // may have set.
        initFlow(cameraService, startPreviewInterface, platformService);
    }

    /**
     * This is protected and called from the constructor, so an override runs before the subclass's
     * own field initializers.
     */
    protected void initFlow(CameraService cameraService, StartPreviewInterface startPreviewInterface,
            PlatformService platformService) {
        this.previewFlow = new ARCosplayPreviewFlowImpl(cameraService, startPreviewInterface, 1);
        this.captureFlow = new BaseARVideoFlowImpl(platformService);
    }
}
