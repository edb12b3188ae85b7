package com.huawei.camera2.modebase;

import android.content.Context;

import com.huawei.camera2.api.internal.BaseIxdeZoFlowImpl;
import com.huawei.camera2.api.internal.VideoFlowPro;
import com.huawei.camera2.api.internal.VideoModeImpl;
import com.huawei.camera2.api.platform.service.CameraDeviceService;
import com.huawei.camera2.api.uicontroller.RecorderTimerInterface;
import com.huawei.camera2.utils.Log;

/**
 * Base of the dual-view video modes: a video mode that records through the twins flow and whose
 * recorder timer is shown centered in the window while the mode is active.
 */
public abstract class BaseIxdeZoMode extends AbstractVideoMode {
    private static final String TAG = "BaseIxdeZoMode";

    /**
     * Constructor.
     *
     * @param context the plugin context
     */
    public BaseIxdeZoMode(Context context) {
        super(context);
    }

    /**
     * The video preview flow, with the twins flow that records through the GL compositor's recorder as capture flow.
     */
    @Override
    protected void initVideoFlow() {
        final VideoFlowPro videoFlowPro = new VideoFlowPro();
        videoFlowPro.setContext(context);
        videoFlowPro.setCameraService(cameraService);
        videoFlowPro.setStartPreviewInterface(startPreviewInterface);
        videoFlowPro.setBus(bus);
        videoFlowPro.setCameraDeviceService(platformService.getService(CameraDeviceService.class));
        videoFlowPro.setPlatformService(platformService);
        mode = new VideoModeImpl(videoFlowPro, getSupportTakePicture()) {
            {
                captureFlow = new BaseIxdeZoFlowImpl(videoFlowPro.getContext(), videoFlowPro.getPlatformService(), previewFlow);
            }
        };
    }

    /**
     * Centers the recorder timer in the window; runs on the UI thread.
     */
    public void centerRecorderTimer() {
        setRecorderTimerCentered(true);
    }

    /**
     * Gives the recorder timer of the mode its normal place back; runs on the UI thread.
     *
     * @param mode the dual-view video mode
     */
    public static void uncenterRecorderTimer(BaseIxdeZoMode mode) {
        if (mode != null) {
            mode.setRecorderTimerCentered(false);
        }
    }

    private void setRecorderTimerCentered(boolean isCentered) {
        RecorderTimerInterface recorderTimer = uiController != null ? uiController.getRecorderTimer() : null;
        if (recorderTimer == null) {
            Log.warn(TAG, "no recorder timer to center: " + isCentered);
            return;
        }
        recorderTimer.setCenterInWindow(isCentered);
    }
}
