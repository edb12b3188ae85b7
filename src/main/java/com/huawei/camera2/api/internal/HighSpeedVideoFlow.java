/*
 * Adapts the video capture flow to high-speed sessions. It forwards the recording state to a
 * high-speed preview flow, which then switches between single and burst repeating requests, adds
 * the recorder surface through a full surface change, and prepares the video surface once the
 * session is configured. Pause and resume are reported as unsupported.
 */
package com.huawei.camera2.api.internal;

import com.huawei.camera2.surface.SurfaceWrap;

import android.hardware.camera2.CameraCaptureSession;

import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;

import java.util.Collections;

public class HighSpeedVideoFlow extends VideoFlow {
    private static final String TAG = VideoFlow.class.getSimpleName();

    public HighSpeedVideoFlow(VideoFlowPro videoFlow, boolean isSystemLevel) {
        super(videoFlow, isSystemLevel);
    }

    public HighSpeedVideoFlow(VideoFlowPro videoFlow, boolean isSystemLevel, boolean configAppModeBefore) {
        super(videoFlow, isSystemLevel, configAppModeBefore);
    }

    public HighSpeedVideoFlow(VideoFlowPro videoFlow) {
        super(videoFlow);
    }

    @Override
    protected void setPreviewFlowRecording(boolean isRecording) {
        // Only a HighSpeedVideoPreviewFlowImpl tracks recording; other preview flow types are left
        // untouched.
        if (previewFlow instanceof HighSpeedVideoPreviewFlowImpl) {
            ((HighSpeedVideoPreviewFlowImpl) previewFlow).setRecording(isRecording);
        }
    }

    @Override
    protected void addSurfaceOfRecording(SurfaceWrap recorderSurface) {
        Log.debug(TAG, "add surface of recording");
        // The recorder surface is added between preChangeSurface and applySurfacesChange; the
        // watermark flag passed on is true whenever the collaborate status is non-zero.
        cameraService.preChangeSurface();
        cameraService.addSurfaceWraps(Collections.singletonList(recorderSurface));
        boolean waterMark = AppUtil.getCollaborateStatus() != 0;
        cameraService.applySurfacesChange(true, callback,
                true, waterMark, false);
    }

    @Override
    protected void onSessionConfigured(CameraCaptureSession newSession) {
        prepareVideoSurface();
    }

    @Override
    public boolean isPauseResumeSupported() {
        return false;
    }

    @Override
    protected String getVideoSurfaceName() {
        return "high_speed_video";
    }
}
