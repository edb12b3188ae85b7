package com.huawei.camera2.cameraservice.session;

import android.util.Size;
import android.view.Surface;

import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.plugin.core.SurfaceWrap;
import com.huawei.camera2.cameraservice.ICameraInternal;

import java.util.List;

/**
 * a YUV image is used to trigger Camera sessionConfigure callback currently use strategy
 * 1. new a YUV to add to request
 * <p>
 * 2. get current set PreviewCallback raw surface palyback as YUV to add to request
 */
class SurfacelessTrigger {

  /**
   * Chosen once in the constructor and never replaced, so every call goes to the same strategy.
   */
  private ISurfacelessTriggerStrategy mStrategy;

  /**
   * The surface list must be non-null, because the lookup iterates it directly.
   */
  SurfacelessTrigger(List<SurfaceWrap> surfaceWrapList, ICameraInternal cameraInternal) {
    SurfaceWrap surface = getPreviewCallbackSurface(surfaceWrapList);
    if (surface == null) {
      mStrategy = new SurfacelessTriggerStrategyNewYuv(cameraInternal);
    } else {
      mStrategy = new SurfacelessTriggerStrategyUsePreviewCallback(surface);
    }
  }

  /**
   * Inital Trigger
   *
   * @param previewBuilder previwBuilder build by Camera
   * @param burstBuilder   burstBuilder build by Camera
   * @param previewSize    recommended preview size
   * @return Trigger's surface
   */
  Surface initTriggerSurface(CaptureRequestBuilder previewBuilder, CaptureRequestBuilder burstBuilder,
                             Size previewSize) {
    return mStrategy.initTrigger(previewBuilder, burstBuilder, previewSize);
  }

  /**
   * Iterator to find the trigger surface
   *
   * @param surfaceWrapList current all surfaceWrap used form CameraSession
   * @return Trigger's surface
   */
  private SurfaceWrap getPreviewCallbackSurface(List<SurfaceWrap> surfaceWrapList) {
    for (SurfaceWrap surfaceWrap : surfaceWrapList) {
      // Matching ignores case, unlike the preview-name checks in SessionTaskSurfaceless.
      if ("preview_callback".equalsIgnoreCase(surfaceWrap.mName)) {
        return surfaceWrap;
      }
    }
    return null;
  }

  /**
   * Release any resource used by this trigger
   */
  public void destroy() {
    // For the new-YUV strategy this drops the reader reference without detaching it from any
    // builders. Call removeTargetFromRequest first, as resetSessionTask does.
    mStrategy.destroy();
  }

  /**
   * Take the Trigger surface from request,which used as Camera configAppOutputs remove trigger
   * get a new trigger renew activeSurface to OutputConfiguration remove previous trigger surface
   *
   * @param previewBuilder previewBuilder
   * @param burstBuilder   sbustBuilder
   */
  void removeTargetFromRequest(CaptureRequestBuilder previewBuilder, CaptureRequestBuilder burstBuilder) {
    mStrategy.removeTargetFromRequest(previewBuilder, burstBuilder);
  }

  /**
   * insert the trigger surface into
   *
   * @param builder the builder which used as Camera to create Request
   */
  void addTriggerSurface2Request(CaptureRequestBuilder builder) {
    mStrategy.addTriggerSurface2Request(builder);
  }
}
