/*
 * Adds a capture-process callback to a mode in preAttach. Just before capture, the callback
 * switches the video preview flow into 60 fps or a high-rate slow-motion path according to the
 * current UI feature value. After the capture completes, fails or is canceled, it switches that
 * path back off. onCameraOpened reads the video callback threshold into a flag, and preAttach
 * passes the current value of that flag (false before any open) to a VideoPreviewFlowImpl.
 */
package com.huawei.camera2.function.highvideofps;

import android.content.Context;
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
import com.huawei.camera2ex.CameraCharacteristicsEx;

public class HighVideoFpsExtension extends FunctionBase {
    private static final String TAG = HighVideoFpsExtension.class.getSimpleName();
    /**
     * Compared with the camera's video callback threshold byte.
     */
    private static final int NUM_SIXTY = 60;
    private boolean is60FpsCallbackSupported;

    /**
     * Each call to apply registers a fresh callback on the mode's capture flow, and preAttach
     * calls it once per preAttach.
     */
    private final Mode.Request highVideoFpsRequest = new Mode.Request() {
        @Override
        public void apply(@NonNull final Mode mode) {
            mode.getCaptureFlow().addCaptureProcessCallback(new CameraCaptureProcessCallback() {
                @Override
                public void onCaptureProcessCanceled() {
                    // Cancel, completion and failure all go through setHwHighSpeedVideo, so the
                    // high-rate path is turned off however the capture ends.
                    setHwHighSpeedVideo(mode);
                }

                @Override
                public void onCaptureProcessCompleted(CaptureParameter parameter, TotalCaptureResult result) {
                    setHwHighSpeedVideo(mode);
                }

                @Override
                public void onCaptureProcessFailed(CaptureFailure failure) {
                    setHwHighSpeedVideo(mode);
                }

                @Override
                public void onCaptureProcessPrepare() {
                    // For a normal video flow, only the value "60" enables 60 fps; any other
                    // value, including null, disables it. For a high-speed flow, "90" or the
                    // slow-creation check enables it. Any other flow changes nothing and logs a
                    // null value.
                    String value = null;
                    if (mode.getPreviewFlow() instanceof VideoPreviewFlowImpl) {
                        VideoPreviewFlowImpl videoPreviewFlow = (VideoPreviewFlowImpl) mode.getPreviewFlow();
                        value = uiService.getFeatureValue(FeatureId.VIDEO_FPS, null);
                        if ("60".equals(value)) {
                            videoPreviewFlow.enable60FpsVideo(true);
                        } else {
                            videoPreviewFlow.enable60FpsVideo(false);
                        }
                    } else if (mode.getPreviewFlow() instanceof HighSpeedVideoPreviewFlowImpl) {
                        HighSpeedVideoPreviewFlowImpl videoPreviewFlow = (HighSpeedVideoPreviewFlowImpl) mode.getPreviewFlow();
                        value = uiService.getFeatureValue(FeatureId.SLOW_MOTION_SETTING_FPS, null);
                        videoPreviewFlow.enableHwFpsVideo("90".equals(value) || ModeUtil.isFreedomSlowCreationTwo());
                    } else {
                        Log.debug(TAG, "onCaptureProcessPrepare: Ignore this case.");
                    }
                    Log.debug(TAG, "highVideoFpsRequest, PreCaptureHandler: " + value + "fps");
                }
            });
        }
    };

    HighVideoFpsExtension(Context context, FunctionConfiguration configuration) {
        super(context, configuration);
    }

    /**
     * Turns off whichever high-rate path matches the current preview flow type.
     */
    private void setHwHighSpeedVideo(Mode mode) {
        if (mode.getPreviewFlow() instanceof VideoPreviewFlowImpl) {
            ((VideoPreviewFlowImpl) mode.getPreviewFlow()).enable60FpsVideo(false);
        } else if (mode.getPreviewFlow() instanceof HighSpeedVideoPreviewFlowImpl) {
            ((HighSpeedVideoPreviewFlowImpl) mode.getPreviewFlow()).enableHwFpsVideo(false);
        } else {
            Log.debug(TAG, "setHwHighSpeedVideo: Ignore this case.");
        }
    }

    @Override
    public void attach(@NonNull Mode mode) {
        super.attach(mode);
    }

    @Override
    public void detach() {
        super.detach();
    }

    @Override
    public void onCameraOpened(@NonNull SilentCameraCharacteristics silentCameraCharacteristics) {
        super.onCameraOpened(silentCameraCharacteristics);
        Byte channelCallbackThreshold = silentCameraCharacteristics.get(CameraCharacteristicsEx.HUAWEI_VIDEO_CALLBACK_THRESHOLD);
        // The Byte is unboxed and compared with 60. A missing key or any other value leaves the
        // flag false.
        is60FpsCallbackSupported = channelCallbackThreshold != null && channelCallbackThreshold == NUM_SIXTY;
    }

    @Override
    public void preAttach(@NonNull Mode mode) {
        super.preAttach(mode);
        // The callback is registered before the preview flow receives the 60 fps flag.
        highVideoFpsRequest.apply(mode);
        Mode.CaptureFlow previewFlow = mode.getPreviewFlow();
        // Only a normal video flow receives the flag; high-speed flows are left unchanged.
        if (previewFlow instanceof VideoPreviewFlowImpl) {
            ((VideoPreviewFlowImpl) previewFlow).set60FpsCallbackSupported(is60FpsCallbackSupported);
        }
    }
}
