/*
 * Keeps video recording on the opposite camera at the resolution and frame rate that capture
 * started with. When a capture process starts, the capture callback saves the lens facing, video
 * resolution and fps. A mode switch can begin into a mode that supports switching face while
 * recording, while the record-switch-face state is on and with the current facing different from
 * the saved one; the switch callback then limits resolution and fps to the saved values and sets
 * conflictParamSet. Completing capture post-processing, or pausing the activity, lifts those
 * limits and clears the flag. The capture callback reaches each mode's capture flow through the
 * mode-changed listener, so nothing is saved until that listener has fired.
 */
package com.huawei.camera2.controller.recordswitchface;

import android.hardware.camera2.CameraCharacteristics;

import androidx.annotation.NonNull;

import com.huawei.camera.controller.CaptureFlowUtil;
import com.huawei.camera.controller.pluginmanager.PluginManagerInterface;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.OverTemperatureUtil;
import com.huawei.camera2.utils.SizeUtil;

import java.util.Arrays;
import java.util.HashMap;

import app.mode3.ModePluginWrap;

/**
 * Package-private and created by RecordSwitchFaceController; the constructor registers all three
 * callbacks, so no further wiring is needed.
 */
final class ConflictParamManager {
    /**
     * True only after onSwitchModeBegin has applied limits; both restore paths check and clear it,
     * so each does nothing unless limits were applied since the last restore.
     */
    private boolean conflictParamSet;
    /**
     * Lens facing saved when the capture process starts, compared with the current facing to tell
     * that recording has moved to the other camera.
     */
    private int startFacing;
    private PluginManagerInterface.CurrentModeChangedListener currentModeChangedListener = new PluginManagerInterface.CurrentModeChangedListener() {
        @Override
        public final void onCurrentModeChanged(@NonNull ModePluginWrap modePluginWrap) {
            // Every newly current mode gets this same capture callback added to its capture flow.
            CaptureFlowUtil.getCaptureFlow2(modePluginWrap).addCaptureProcessCallback(ConflictParamManager.this.captureProcessCallback);
        }
    };
    private Mode.CaptureFlow.CaptureProcessCallback captureProcessCallback = new CameraCaptureProcessCallback() {
        @Override
        public final void onCaptureProcessStarted(Mode.UserEventType userEventType) {
            // The values saved here are what later limits are built from.
            ConflictParamManager.saveStartParam(ConflictParamManager.this);
        }

        @Override
        public final void onCapturePostProcessCompleted() {
            if (ConflictParamManager.this.conflictParamSet) {
                Log.info("a", "restore param when stop record on opposite face");
                // restore=true passes null for the resolution and fps conflicts instead of limits
                // holding the saved values.
                ConflictParamManager.setConflictParam(ConflictParamManager.this, true);
                ConflictParamManager.this.conflictParamSet = false;
            }
        }
    };
    private ModeSwitchService.ModeSwitchCallback2 modeSwitchCallback = new ModeSwitchService.ModeSwitchCallback2() {
        @Override
        public final void onSwitchModeBegin(@NonNull ModeSwitchService.ModeParam modeParam, @NonNull ModeSwitchService.ModeParam modeParam2) {
            // All three conditions must hold: the target mode supports switching face while
            // recording, the app-wide switch state is on, and the current facing differs from the
            // facing saved at capture start.
            if (ModeUtil.isVideoSupportRecordSwitchFace(modeParam2.name, modeParam2.dynamicGroup) && AppUtil.isRecordSwitchFaceState() && ConflictParamManager.this.startFacing != ConflictParamManager.this.getStartFacing()) {
                Log.info("a", "set conflict param when switch to opposite face");
                ConflictParamManager.setConflictParam(ConflictParamManager.this, false);
                ConflictParamManager.this.conflictParamSet = true;
            }
        }

        @Override
        public final void onSwitchModeEnd() {
        }
    };
    private ActivityLifeCycleService.LifeCycleCallback lifeCycleCallback = new ActivityLifeCycleService.LifeCycleCallback() {
        @Override
        public final void onPause() {
            if (ConflictParamManager.this.conflictParamSet) {
                Log begin = Log.begin("a", "ConflictParamManager:restore param when onPause");
                // Same restore as on post-process completion, timed with Log.begin and end().
                ConflictParamManager.setConflictParam(ConflictParamManager.this, true);
                ConflictParamManager.this.conflictParamSet = false;
                begin.end();
            }
        }
    };
    /**
     * Raw map keyed by FeatureId with String values for VIDEO_RESOLUTION and VIDEO_FPS,
     * overwritten on each capture start.
     */
    private HashMap startParams = new HashMap();
    private UiServiceImpl uiService;

    ConflictParamManager(PluginManagerInterface pluginManagerInterface, PlatformService platformService, UiServiceImpl uiServiceImpl) {
        this.uiService = uiServiceImpl;
        pluginManagerInterface.addCurrentModeChangedListener(this.currentModeChangedListener);
        platformService.getService(ModeSwitchService.class).addModeSwitchCallback2(this.modeSwitchCallback);
        platformService.getService(ActivityLifeCycleService.class).addCallback(this.lifeCycleCallback);
    }

    /**
     * Static, with the instance passed in explicitly. If uiService is null it returns before
     * touching startFacing or startParams, so earlier values stay.
     */
    static void saveStartParam(ConflictParamManager conflictParamManager) {
        if (conflictParamManager.uiService == null) {
            Log.error("a", "uiService is null");
            return;
        }
        conflictParamManager.startFacing = conflictParamManager.getStartFacing();
        UiServiceImpl uiServiceImpl = conflictParamManager.uiService;
        FeatureId featureId = FeatureId.VIDEO_RESOLUTION;
        String resolution = uiServiceImpl.getFeatureValue(featureId, null, false);
        // When the over-temperature check forces 1080p, 1920x1080 is saved instead of the selected
        // value, so later limits use 1920x1080.
        if (OverTemperatureUtil.isOverHotSwitchTo1080P(resolution)) {
            Log.debug("a", "overhot switch to 1080p");
            resolution = "1920x1080";
        }
        conflictParamManager.startParams.put(featureId, resolution);
        UiServiceImpl uiServiceImpl2 = conflictParamManager.uiService;
        FeatureId featureId2 = FeatureId.VIDEO_FPS;
        String fps = uiServiceImpl2.getFeatureValue(featureId2, null, false);
        conflictParamManager.startParams.put(featureId2, fps);
        StringBuilder sb = new StringBuilder();
        sb.append("saveStartParam startFacing=");
        sb.append(conflictParamManager.startFacing);
        sb.append(", param=");
        sb.append(conflictParamManager.startParams);
        Log.info("a", sb.toString());
    }

    /**
     * With restore=false, resolution and fps each become a ConflictParam whose limited value set
     * holds only the saved value; with restore=true both are null. Both conflicts are keyed to
     * CAPTURE_PROCESS.
     */
    static void setConflictParam(ConflictParamManager conflictParamManager, boolean restore) {
        if (conflictParamManager.uiService == null) {
            Log.error("a", "uiService is null");
            return;
        }
        ConflictParam conflictParam = null;
        // Resolution comes through getStartResolution, which returns an empty string and logs an
        // error when nothing was saved.
        ConflictParam limitedValueSet = restore ? null : new ConflictParam().setLimitedValueSet(new ValueSet().setValues(Arrays.asList(conflictParamManager.getStartResolution())));
        ConflictParam limitedValueSet2;
        if (restore) {
            limitedValueSet2 = null;
        } else {
            String startFps = (String) conflictParamManager.startParams.get(FeatureId.VIDEO_FPS);
            // A missing fps is logged and replaced by an empty string, so Arrays.asList still gets
            // a value.
            if (startFps == null) {
                Log.error("a", "start fps is null");
                startFps = "";
            }
            limitedValueSet2 = new ConflictParam().setLimitedValueSet(new ValueSet().setValues(Arrays.asList(startFps)));
        }
        conflictParamManager.uiService.setConflictParam(FeatureId.VIDEO_RESOLUTION, limitedValueSet, FeatureId.CAPTURE_PROCESS);
        conflictParamManager.uiService.setConflictParam(FeatureId.VIDEO_FPS, limitedValueSet2, FeatureId.CAPTURE_PROCESS);
        // fps is read again here because limitedValueSet2 is built only when applying, yet
        // restoring must also know whether capture started at 60 fps. For example, a saved fps of
        // "60" makes isStartWith60Fps true in both modes.
        String valueOf = String.valueOf(60);
        String startFps = "";
        String fps = (String) conflictParamManager.startParams.get(FeatureId.VIDEO_FPS);
        if (fps == null) {
            Log.error("a", "start fps is null");
        } else {
            startFps = fps;
        }
        boolean isStartWith60Fps = valueOf.equals(startFps);
        if (isStartWith60Fps) {
            Log.info("a", "start with 60fps, set filter to default");
            if (!restore) {
                // Applying hides the filter toggle and restores its default, while restoring
                // passes null; any other start fps leaves the filter untouched.
                conflictParam = new ConflictParam().restoreDefault().hide();
            }
            conflictParamManager.uiService.setConflictParam(FeatureId.FILTER_EFFECT_TOGGLE, conflictParam, FeatureId.CAPTURE_PROCESS);
        }
        // Beauty is set to "0" on both apply and restore whenever the start was 4K or 60 fps. For
        // example, a start at "3840x2160" and "30" fps sets beauty to 0 but skips the filter
        // branch.
        if ("3840x2160".equals(conflictParamManager.getStartResolution()) || isStartWith60Fps) {
            Log.info("a", "start with 4k or 60fps, disable beauty");
            conflictParamManager.uiService.setFeatureValue(FeatureId.BEAUTY_LEVEL, "0");
        }
    }

    /**
     * Reads LENS_FACING from the current mode's characteristics, returning 1 when the service, the
     * mode or the characteristics are missing.
     */
    private int getStartFacing() {
        UiServiceImpl uiServiceImpl = this.uiService;
        if (uiServiceImpl == null || uiServiceImpl.getCurrentMode() == null || this.uiService.getCurrentMode().getCharacteristics() == null) {
            return 1;
        }
        return this.uiService.getCurrentMode().getCharacteristics().get(CameraCharacteristics.LENS_FACING).intValue();
    }

    private String getStartResolution() {
        String startResolution = (String) this.startParams.get(FeatureId.VIDEO_RESOLUTION);
        if (startResolution == null) {
            Log.error("a", "start res is null");
            return "";
        }
        // The stored value is passed through SizeUtil.getResolutionWithoutRecommend before it is
        // compared or used as a limit.
        return SizeUtil.getResolutionWithoutRecommend(startResolution);
    }
}
