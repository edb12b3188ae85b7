/*
 * Contract for one queued session-creation step: prepare then execute against a device, finish or
 * cancel to end it, plus preview-ready, session-destroyed and surface-removal hooks.
 */
package com.huawei.camera2.cameraservice.session;

import android.util.Size;

import com.huawei.camera2.api.plugin.core.SurfaceWrap;
import com.huawei.camera2.cameraservice.device.IRealDevice;

interface ISessionTask {
  boolean prepare();

  boolean execute(IRealDevice device);

  void finish();

  void cancel();

  void onPreviewSurfaceReady(SurfaceWrap previewSurface, Size previewSize);

  void onCaptureSessionDestroy();

  /**
   * remove surface from next request
   */
  void removeSurfaceFromRequest();
}
