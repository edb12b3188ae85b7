package com.huawei.camera2.api.internal;

import android.content.Context;
import android.hardware.camera2.CameraDevice;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.service.CameraDeviceService;

/**
 * Video mode: a video preview flow paired with a {@link VideoFlow} that records beside it.
 */
public class VideoModeImpl extends BaseMode {
    /**
     * Builds the flows from the given holder.
     *
     * @param videoFlowPro what the flows need
     * @param isAllowTakePicture whether pictures may be taken while recording
     */
    public VideoModeImpl(VideoFlowPro videoFlowPro, boolean isAllowTakePicture) {
        // initFlow is overridable and runs inside the constructor, so a subclass override executes
        // before that subclass's own field initializers have run.
        super();
        initFlow(videoFlowPro, isAllowTakePicture);
    }

    /**
     * Builds the flows from the given holder.
     *
     * @param videoFlowPro what the flows need
     * @param isAllowTakePicture whether pictures may be taken while recording
     * @param configAppModeBefore whether the recording surface is configured with the preview session
     */
    public VideoModeImpl(VideoFlowPro videoFlowPro, boolean isAllowTakePicture, boolean configAppModeBefore) {
        super();
        initFlow(videoFlowPro, isAllowTakePicture, configAppModeBefore);
    }

    /**
     * Builds the flows from the single services.
     *
     * @param context context
     * @param cameraService camera service
     * @param bus bus
     * @param cameraDeviceService camera device service, may be null
     * @param isAllowTakePicture whether pictures may be taken while recording
     */
    public VideoModeImpl(Context context, CameraService cameraService, Bus bus,
            CameraDeviceService cameraDeviceService, boolean isAllowTakePicture) {
        // The holder built here has no preview starter, so VideoPreviewFlowImpl is given null for
        // it.
        this(createVideoFlowPro(context, cameraService, bus, cameraDeviceService), isAllowTakePicture);
    }

    /**
     * Fills only four fields. The preview starter and platform service stay null, and the preview
     * flow stays null until initFlow sets it.
     */
    private static VideoFlowPro createVideoFlowPro(Context context, CameraService cameraService, Bus bus,
            CameraDeviceService cameraDeviceService) {
        VideoFlowPro videoFlowPro = new VideoFlowPro();
        videoFlowPro.setContext(context);
        videoFlowPro.setCameraService(cameraService);
        videoFlowPro.setBus(bus);
        videoFlowPro.setCameraDeviceService(cameraDeviceService);
        return videoFlowPro;
    }

    /**
     * Builds the preview flow and the video flow.
     *
     * @param videoFlowPro what the flows need
     * @param isAllowTakePicture whether pictures may be taken while recording
     */
    protected void initFlow(VideoFlowPro videoFlowPro, boolean isAllowTakePicture) {
        initFlow(videoFlowPro, isAllowTakePicture, false);
    }

    /**
     * Builds the preview flow and the video flow.
     *
     * @param videoFlowPro what the flows need
     * @param isAllowTakePicture whether pictures may be taken while recording
     * @param configAppModeBefore whether the recording surface is configured with the preview session
     */
    protected void initFlow(@NonNull VideoFlowPro videoFlowPro, boolean isAllowTakePicture,
            boolean configAppModeBefore) {
        // TEMPLATE_RECORD is the camera2 template meant for video recording requests; the preview
        // flow gets it rather than TEMPLATE_PREVIEW.
        previewFlow = new VideoPreviewFlowImpl(videoFlowPro.getCameraService(),
                videoFlowPro.getStartPreviewInterface(), isAllowTakePicture, CameraDevice.TEMPLATE_RECORD);
        // The video flow reads the preview flow from the holder, so it is set first.
        videoFlowPro.setPreviewFlow(previewFlow);
        // This method changes the caller's holder: afterwards it carries this mode's preview flow.
        captureFlow = new VideoFlow(videoFlowPro, isAllowTakePicture, configAppModeBefore);
    }
}
