package com.huawei.camera2.modebase;

import android.content.Context;

import com.huawei.camera2.api.internal.VideoFlowPro;

public abstract class BaseARVideoMode extends BaseVideoMode {

    private static final String TAG = "BaseARVideoMode";
    private static final int AR_VIDEO_TIME = 10;

    public BaseARVideoMode(Context context) {
        super(context);
    }

    @Override
    protected void initVideoFlow() {
        VideoFlowPro videoFlowPro = new VideoFlowPro();
        videoFlowPro.setContext(context);
        videoFlowPro.setCameraService(cameraService);
        videoFlowPro.setStartPreviewInterface(startPreviewInterface);
        videoFlowPro.setBus(bus);
        videoFlowPro.setCameraDeviceService(null);
        videoFlowPro.setPlatformService(platformService);
        // The camera device service is set to null just above, so the AR video mode is built
        // without one.
        mode = new BaseARVideoModeImpl(videoFlowPro, platformService, startPreviewInterface);
    }

    @Override
    protected int getRecordingDuringTime() {
        return AR_VIDEO_TIME;
    }

}
