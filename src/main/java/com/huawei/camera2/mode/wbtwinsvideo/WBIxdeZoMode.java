/*
 * Defines a video-capture mode on top of BaseIxdeZoMode, offered only where dual video is
 * supported. init fills its attributes, and getSupportedFeatures and getFeatureConflicts limit
 * what the mode offers. The back-to and pro-switch targets depend on the entry type and the lens
 * facing. Between active and deactive, a capture-process callback tracks in isFlowCapturing
 * whether a capture is running, and pushes a fixed audio parameter string to AudioManager when one
 * starts. active also centres the recorder timer on the UI thread, and deactive undoes both steps.
 */
package com.huawei.camera2.mode.wbtwinsvideo;

import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.TotalCaptureResult;
import android.media.AudioManager;

import com.huawei.camera2.R;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.plugin.PluginManagerController;
import com.huawei.camera2.api.plugin.configuration.Configuration;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.modebase.BaseIxdeZoMode;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


public class WBIxdeZoMode extends BaseIxdeZoMode {
    private static final String TAG = WBIxdeZoMode.class.getSimpleName();

    private AudioManager audioManager;
    /**
     * This string is sent as is through AudioManager.setParameters and is never changed by this
     * class.
     */
    private String audioParam = "SIZE=1088x1080";
    /**
     * Becomes true only in onCaptureProcessStarted; every other callback clears it.
     */
    private boolean isFlowCapturing = false;

    public WBIxdeZoMode(Context bundleContext) {
        super(bundleContext);
    }

    @Override
    public void init(CameraEnvironment environment, PluginManagerController controller) {
        super.init(environment, controller);

        attributes.modeName = WBIxdeZoMode.class.getName();
        attributes.modeType = ModeType.VIDEO_CAPTURE;
        attributes.supportedEntryType = 53;
        attributes.supportedCamera = 2;
        attributes.showInModeMenu = true;
        attributes.modeTitle = pluginContext.getString(R.string.mode_name_wbtwins);
        attributes.modeDesc = pluginContext.getString(R.string.mode_desc_twins_front);
        attributes.shutterButtonPreviewDescription = pluginContext.getString(R.string.accessibility_video_shutter_button_description);
        attributes.shutterButtonCapturingDescription = pluginContext.getString(R.string.accessibility_video_capturing_shutter_button_description);
        attributes.modeIcon = pluginContext.getDrawable(R.drawable.icon_twins_video);
        attributes.frontRank = AppUtil.getInteger(R.integer.rank_mode_twins_video_front);
        attributes.backRank = AppUtil.getInteger(R.integer.rank_mode_twins_video_back);
        attributes.modeTitleId = R.string.mode_name_wbtwins;
        attributes.modeIconId = R.drawable.icon_twins_video;
        attributes.backToModeName = "com.huawei.camera2.mode.photo.PhotoMode";
    }

    @Override
    public Configuration getConfiguration() {
        Configuration configuration = super.getConfiguration();
        configuration.add(attributes);
        return configuration;
    }

    @Override
    protected String getBackToModeName() {
        // Entry type 1 never returns to another mode. Entry type 4 returns null only when the
        // current camera faces front; with a back camera, or any other entry type such as 2, the
        // base class chooses. The lens is looked up only for type 4, because the &&
        // short-circuits.
        int cameraEntryType = ActivityUtil.getCameraEntryType(context);
        if (cameraEntryType == 1) {
            return null;
        }
        return cameraEntryType == 4
                && cameraService.getCameraCharacteristics().get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT
                ? null
                : super.getBackToModeName();
    }

    @Override
    public void onCameraOpened(SilentCameraCharacteristics characteristics) {
        super.onCameraOpened(characteristics);
        // Without DM support, the pro-switch target is left as it was.
        if (!CustomConfigurationUtil.isDMSupported()) {
            return;
        }
        // A front lens clears the pro-switch target; a back lens, or null characteristics, point
        // it to ProVideoMode.
        if (characteristics != null && characteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT) {
            attributes.proSwitchMode = null;
        } else {
            attributes.proSwitchMode = "com.huawei.camera2.mode.provideo.ProVideoMode";
        }
    }

    @Override
    public Map<FeatureId, ConflictParamInterface> getFeatureConflicts(FunctionEnvironmentInterface environment) {
        // Flash keeps only the values off and torch; no other feature is constrained by this mode.
        Map<FeatureId, ConflictParamInterface> map = new HashMap<>(10);
        map.put(FeatureId.FLASH, new ConflictParam()
                .setLimitedValueSet(new ValueSet().setValues(Arrays.asList("off", "torch"))));
        return map;
    }

    /**
     * The features of the twins video mode: its own video resolution, flash (off or torch, see
     * the conflicts) and the common recording features.
     */
    @Override
    public List<FeatureId> getSupportedFeatures(FunctionEnvironmentInterface environment) {
        return Arrays.asList(FeatureId.TWINS_VIDEO_RESOLUTION, FeatureId.FLASH, FeatureId.ZOOM,
                FeatureId.SETTING_ENTRY, FeatureId.EXTERNAL_CONFLICT, FeatureId.VOLUME_KEY, FeatureId.ABNORMAL_SDCARD,
                FeatureId.PREFER_STORAGE, FeatureId.LOCATION, FeatureId.MUTE);
    }

    @Override
    public boolean isAvailable(SilentCameraCharacteristics characteristics) {
        // Whether the mode is offered depends only on dual-video support for these
        // characteristics.
        return AppUtil.isDualVideoSupported(characteristics);
    }

    @Override
    public void active() {
        super.active();
        // The manager is fetched on each activation so that sendAudioParamMsg has one; before the
        // first active call it is null and nothing is sent.
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The timer is changed on the UI thread, and only when both the controller and its timer
        // exist.
        ActivityUtil.runOnUiThread(context, new Runnable() {
            @Override
            public void run() {
                if (uiController != null && uiController.getRecorderTimer() != null) {
                    uiController.getRecorderTimer().setCenterInWindow(true);
                }
            }
        });
        // From here until deactive, capture progress events reach audioCallback.
        mode.getCaptureFlow().addCaptureProcessCallback(audioCallback);
    }

    @Override
    public void deactive() {
        ActivityUtil.runOnUiThread(context, new Runnable() {
            public void run() {
                if (uiController != null && uiController.getRecorderTimer() != null) {
                    uiController.getRecorderTimer().setCenterInWindow(false);
                }
            }
        });
        // The callback is unregistered before the base deactivation, the reverse of active, where
        // it is registered after the base call.
        mode.getCaptureFlow().removeCaptureProcessCallback(audioCallback);
        super.deactive();
    }

    // Only pushes the audio parameter while a capture is in progress
    private void sendAudioParamMsg() {
        // Every callback except onCaptureProcessStarted clears the flag first, so only a capture
        // start actually pushes the parameter; for example, prepare, then started, then completed
        // sends it once.
        if (isFlowCapturing && audioManager != null) {
            Log.d(TAG, "setParameters = " + audioParam);
            audioManager.setParameters(audioParam);
        }
    }

    /**
     * Each event sets the flag before calling sendAudioParamMsg, so the check there sees the state
     * of the event being handled.
     */
    private final CameraCaptureProcessCallback audioCallback = new CameraCaptureProcessCallback() {
        @Override
        public void onCaptureProcessPrepare() {
            isFlowCapturing = false;
            sendAudioParamMsg();
        }

        @Override
        public void onCaptureProcessCanceled() {
            isFlowCapturing = false;
            sendAudioParamMsg();
        }

        @Override
        public void onCaptureProcessStarted(Mode.UserEventType type) {
            isFlowCapturing = true;
            sendAudioParamMsg();
        }

        @Override
        public void onCaptureProcessFailed(CaptureFailure failureType) {
            isFlowCapturing = false;
            sendAudioParamMsg();
        }

        @Override
        public void onCaptureProcessCompleted(CaptureParameter captureParameter, TotalCaptureResult totalCaptureResult) {
            isFlowCapturing = false;
            sendAudioParamMsg();
        }

        @Override
        public void onCapturePostProcessCanceled() {
            isFlowCapturing = false;
            sendAudioParamMsg();
        }

        @Override
        public void onCapturePostProcessCompleted() {
            isFlowCapturing = false;
            sendAudioParamMsg();
        }
    };
}
