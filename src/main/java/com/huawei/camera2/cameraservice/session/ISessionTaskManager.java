/*
 * Public face of the session task queue: createSession runs or queues a task,
 * finishCurrentSessionTask and cleanSessionTaskList end the current one, and the other calls
 * forward events to it or set state used when choosing the next task.
 */
package com.huawei.camera2.cameraservice.session;

import android.util.Size;

import com.huawei.camera2.api.plugin.core.SurfaceWrap;
import com.huawei.camera2.cameraservice.CameraServiceInternal;

public interface ISessionTaskManager {
  void cleanSessionTaskList();

  /**
   * remove surface from next request
   */
  void removeSurfaceFromRequest();

  boolean shouldAddPreviewSurfaceSilently();

  void createSession(CameraServiceInternal.SessionCallback sessionCallback, boolean isHighSpeed);

  void onCaptureSessionDestroy();

  void finishCurrentSessionTask();
  void setHwHighSpeedVideoFps(boolean isHwHighSpeedVideoFps);

  void onModeActive(String mode);

  void onPreviewSurfaceReady(SurfaceWrap surface, Size surfaceChangedSize);
}
