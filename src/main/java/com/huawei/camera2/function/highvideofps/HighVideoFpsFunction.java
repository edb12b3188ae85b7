/*
 * Turns the preview flow's high frame rate output on for each capture and off again when it ends.
 * preAttach applies a request that adds a capture-process callback. On prepare, prepareHighFps
 * reads the selected fps and enables either 60 fps on a VideoPreviewFlowImpl or the hardware fps
 * path on a HighSpeedVideoPreviewFlowImpl; on completion, cancel or failure, restoreHighFps turns
 * the same switch off. Separately, onCameraOpened records whether the camera's threshold
 * capability is 60, and preAttach passes that flag to a VideoPreviewFlowImpl.
 */
package com.huawei.camera2.function.highvideofps;

import app.ui.CameraCapabilityKeys;
import app.camera.halffold.LogUtil;

import android.hardware.camera2.TotalCaptureResult;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.HighSpeedVideoPreviewFlowImpl;
import com.huawei.camera2.api.internal.VideoPreviewFlowImpl;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ModeUtil;

public final class HighVideoFpsFunction extends FunctionBase
{
  /**
   * Set only in onCameraOpened; it stays false until a camera opens, and whenever the capability
   * is absent or not 60.
   */
  private boolean supports60Fps;

  /**
   * Enables high fps video when a capture is prepared and disables it again when the capture ends.
   */
  private final Mode.Request modeRequest = new Mode.Request()
  {
    @Override
    public final void apply(@NonNull final Mode mode)
    {
      // The callback captures this mode, so prepare and restore always act on the preview flow of
      // the mode the request was applied to.
      mode.getCaptureFlow().addCaptureProcessCallback(new CameraCaptureProcessCallback()
      {
        @Override
        public final void onCaptureProcessPrepare()
        {
          HighVideoFpsFunction.prepareHighFps(HighVideoFpsFunction.this, mode);
        }

        @Override
        public final void onCaptureProcessCompleted(CaptureParameter parameter, TotalCaptureResult result)
        {
          // Completion, cancellation and failure all restore, so the high fps switch is turned off
          // whichever of the three ways a capture ends.
          HighVideoFpsFunction.restoreHighFps(HighVideoFpsFunction.this, mode);
        }

        @Override
        public final void onCaptureProcessCanceled()
        {
          HighVideoFpsFunction.restoreHighFps(HighVideoFpsFunction.this, mode);
        }

        @Override
        public final void onCaptureProcessFailed(CaptureFailure paramCaptureFailure)
        {
          HighVideoFpsFunction.restoreHighFps(HighVideoFpsFunction.this, mode);
        }
      });
    }
  };

  HighVideoFpsFunction(FunctionConfiguration configuration)
  {
    super(null, configuration);
  }

  /**
   * Enables high fps video on the preview flow according to the selected fps.
   *
   * @param highVideoFpsFunction The reference of HighVideoFpsFunction
   * @param mode The current mode
   */
  static void prepareHighFps(HighVideoFpsFunction highVideoFpsFunction, Mode mode) {
    String currentFps = null;
    if (mode.getPreviewFlow() instanceof VideoPreviewFlowImpl) {
      VideoPreviewFlowImpl videoPreviewFlow = (VideoPreviewFlowImpl) mode.getPreviewFlow();
      // Any value other than the string "60", null included, turns 60 fps off, so the flag is
      // rewritten on every prepare and is not left over from the last capture.
      currentFps = highVideoFpsFunction.uiService.getFeatureValue(FeatureId.VIDEO_FPS, null);
      if ("60".equals(currentFps)) {
        videoPreviewFlow.enable60FpsVideo(true);
      } else {
        videoPreviewFlow.enable60FpsVideo(false);
      }
    } else if (mode.getPreviewFlow() instanceof HighSpeedVideoPreviewFlowImpl) {
      HighSpeedVideoPreviewFlowImpl highSpeedVideoPreviewFlow;
      highSpeedVideoPreviewFlow = (HighSpeedVideoPreviewFlowImpl) mode.getPreviewFlow();
      currentFps = highVideoFpsFunction.uiService.getFeatureValue(FeatureId.SLOW_MOTION_SETTING_FPS, null);
      // The hardware fps path is on when the slow-motion setting is "90", or whenever
      // ModeUtil.isFreedomSlowCreationTwo() is true, whatever the setting.
      if ("90".equals(currentFps) || ModeUtil.isFreedomSlowCreationTwo()) {
        highSpeedVideoPreviewFlow.enableHwFpsVideo(true);
      } else {
        highSpeedVideoPreviewFlow.enableHwFpsVideo(false);
      }
    } else {
        Log.debug("a", "onCaptureProcessPrepare: Ignore this case.");
    }
    // For a preview flow of neither type, currentFps is still null here, so the log shows nullfps.
    Log.debug("a", "highVideoFpsRequest, PreCaptureHandler: " + currentFps + "fps");
  }

  /**
   * Disables high fps video on the preview flow.
   *
   * @param highVideoFpsFunction The reference of HighVideoFpsFunction
   * @param mode The current mode
   */
  static void restoreHighFps(HighVideoFpsFunction highVideoFpsFunction, Mode mode) {
    if (mode.getPreviewFlow() instanceof VideoPreviewFlowImpl) {
      VideoPreviewFlowImpl videoPreviewFlow = (VideoPreviewFlowImpl) mode.getPreviewFlow();
      videoPreviewFlow.enable60FpsVideo(false);
    } else if (mode.getPreviewFlow() instanceof HighSpeedVideoPreviewFlowImpl) {
      HighSpeedVideoPreviewFlowImpl highSpeedVideoPreviewFlow;
      highSpeedVideoPreviewFlow = (HighSpeedVideoPreviewFlowImpl) mode.getPreviewFlow();
      highSpeedVideoPreviewFlow.enableHwFpsVideo(false);
    } else {
      Log.debug("a", "setHwHighSpeedVideo: Ignore this case.");
    }
  }

  @Override
  public final void attach(@NonNull Mode mode) {
    super.attach(mode);
  }

  @Override
  public final void detach() {
    super.detach();
  }

  @Override
  public final void onCameraOpened(@NonNull SilentCameraCharacteristics characteristics) {
    super.onCameraOpened(characteristics);
    Byte maxFpsRecord = characteristics.get(CameraCapabilityKeys.highVideoCallbackThresholdSupported);
    LogUtil.debugByte("onCameraOpened(), threshold: ", maxFpsRecord, "a");
    // The Byte is unboxed for the comparison only after the null check, so a missing key gives
    // false instead of throwing.
    supports60Fps = (maxFpsRecord != null && (maxFpsRecord == 60));
  }

  @Override
  public final void preAttach(@NonNull Mode mode) {
    super.preAttach(mode);
    // Applying the request adds the capture-process callback; the fps settings are read only
    // later, when a capture is prepared.
    this.modeRequest.apply(mode);
    Mode.CaptureFlow captureFlow = mode.getPreviewFlow();
    // Only a VideoPreviewFlowImpl receives the 60 fps callback flag; a high-speed flow gets
    // nothing here.
    if (captureFlow instanceof VideoPreviewFlowImpl) {
        ((VideoPreviewFlowImpl)captureFlow).set60FpsCallbackSupported(supports60Fps);
    }
  }
}
