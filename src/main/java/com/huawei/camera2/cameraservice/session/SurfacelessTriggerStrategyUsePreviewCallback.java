/*
 * Uses the existing preview callback surface as the trigger. initTrigger returns no surface,
 * because that surface is already among the session outputs. addTriggerSurface2Request only adds
 * it as a target to the given builder. removeTargetFromRequest and destroy do nothing, so the
 * target stays in the builder.
 */
package com.huawei.camera2.cameraservice.session;

import android.util.Size;
import android.view.Surface;

import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.plugin.core.SurfaceWrap;
import com.huawei.camera2.utils.Log;

/**
 * Use PreviewCallback as YUV to trigger request Currently add PreviewCallback to session in
 * CameraService
 */
class SurfacelessTriggerStrategyUsePreviewCallback implements ISurfacelessTriggerStrategy {
  /**
   * applicationTag
   */
  private static final String TAG = SurfacelessTriggerStrategyUsePreviewCallback.class
      .getSimpleName();

  /**
   * Set once in the constructor. SurfacelessTrigger passes it in only when it found a
   * "preview_callback" surface.
   */
  private SurfaceWrap mPreviewCallbackSurface;

  SurfacelessTriggerStrategyUsePreviewCallback(SurfaceWrap surfaceWrap) {
    mPreviewCallbackSurface = surfaceWrap;
  }

  /**
   * @see ISurfacelessTriggerStrategy#initTrigger(CaptureRequestBuilder, CaptureRequestBuilder, Size)
   */
  @Override
  public Surface initTrigger(CaptureRequestBuilder previewBuilder, CaptureRequestBuilder burstBuilder, Size previewSize) {
    // Null tells the session task to add no extra output configuration.
    return null;
  }

  /**
   * @see ISurfacelessTriggerStrategy#addTriggerSurface2Request(CaptureRequestBuilder)
   */
  @Override
  public void addTriggerSurface2Request(CaptureRequestBuilder builder) {
    // A null builder or surface is logged and skipped, and no target is added.
    if (builder == null || mPreviewCallbackSurface == null) {
      Log.e(TAG, "addTriggerSurface2Request fail : " + mPreviewCallbackSurface);
      return;
    }
    Log.begin(TAG, "addTriggerSurface2Request");
    builder.addTarget(mPreviewCallbackSurface);
    Log.end(TAG, "addTriggerSurface2Request");
  }

  /**
   * @see ISurfacelessTriggerStrategy#removeTargetFromRequest(CaptureRequestBuilder, CaptureRequestBuilder)
   */
  @Override
  public void removeTargetFromRequest(CaptureRequestBuilder previewBuilder, CaptureRequestBuilder burstBuilder) {

  }

  /**
   * @see ISurfacelessTriggerStrategy#destroy()
   */
  @Override
  public void destroy() {

  }
}
