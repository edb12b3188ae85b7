/*
 * Declares what a session task manager exposes: creating a session with flags, finishing or
 * clearing the current task, passing on preview-surface and session-destroy events, and reading
 * the output configuration. It also takes the active mode id and a high-speed fps flag keyed on
 * motion photo, and supplies a quick-start preview builder.
 */
package com.huawei.camera2.impl.cameraservice.session;

import android.hardware.camera2.params.OutputConfiguration;
import android.util.Size;

import app.camera.CameraServiceInternal.CaptureSessionCallbackWrapper;
import com.huawei.camera2.surface.SurfaceWrap;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;

/**
 * The interface of capture session task.
 */
public interface SessionTaskManagerInterface {

    /**
     * Init real capture session.
     *
     * @param configHandler
     *         configHandler
     */
    void createSession(CaptureSessionCallbackWrapper configHandler, boolean fixedVideo, boolean clearSessions,
            boolean clearDestroyFlag);

    void cleanSessionTask();

    /**
     * finish current session Task.
     */
    void finishCurrentSessionTask();

    void onCaptureSessionDestroy();

    /**
     * Same parameters as SessionTask.onPreviewSurfaceReady.
     */
    void onPreviewSurfaceReady(SurfaceWrap surface, Size offlineSessionSize);

    void addCloseUpSurface(SurfaceWrap surface, Size previewSizeOffLine);

    /**
     * remove surface from request.
     */
    void removeSurfaceFromRequest();

    /**
     * Same return type as SessionTask.getOutputConfiguration.
     */
    OutputConfiguration getOutputConfiguration();

    boolean shouldAddPreviewSurfaceSilently();

    void onModeActive(String modeId);

    void setHwHighSpeedVideoFps(boolean isMotionPhotoOn);

    CaptureRequestBuilder getQuickStartPreviewBuilder();
}
