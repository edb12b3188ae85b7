/*
 * Contract for the component that queues session tasks, creates capture sessions, and forwards
 * mode, preview-surface and session-destroy events to the current task.
 */
package com.huawei.camera2.impl.cameraservice.session;

import android.util.Size;

import app.camera.CameraServiceInternal;
import com.huawei.camera2.surface.SurfaceWrap;

public interface ISessionTaskManager {
    boolean shouldAddPreviewSurfaceSilently();

    /**
     * The addPreviewSurface and isSilent flags decide how the session is built.
     */
    void createSession(CameraServiceInternal.CaptureSessionCallbackWrapper sessionCallback, boolean addPreviewSurface, boolean isSilent);

    void setHwHighSpeedVideoFps(boolean isSilent);

    void cleanSessionTaskList();

    void onModeActive(String modeName);

    void onCaptureSessionDestroy();

    void finishCurrentSessionTask();

    void onPreviewSurfaceReady(SurfaceWrap previewSurface, Size previewSize);

    void removeSurfaceFromRequest();

    void addCloseUpSurface(SurfaceWrap surface, Size size);
}
