/*
 * Manages the slow-motion frame-rate setting: it offers the allowed rates, reads and stores the
 * chosen one, and configures the capture and preview flows when a rate is set. set first gives the
 * rate to the capture flow, then blocks and resets the preview flow and applies batch,
 * hardware-fps and vendor parameters to it. Next, getTargetMode compares the previous value in
 * lastFps with the new one to decide whether another mode must take over; if so, set switches mode
 * and returns early. Otherwise it restarts the preview, with the resolution service's pre- and
 * post-change callbacks around the restart, and notifies the fps display listener. For changes not
 * made from the option menu, a user-action barrier is inserted and only lifted when the restarted
 * preview delivers its first frame.
 */
package com.huawei.camera2.function.resolution.uiservice;

import app.ui.CaptureMetadataKeys;
import app.beauty.ModeRequestHelper;
import com.huawei.camera.controller.ExposureStateLogger;

import android.content.Context;
import android.hardware.camera2.CaptureRequest;
import android.media.CamcorderProfile;
import android.util.Range;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.HighSpeedVideoFlow;
import com.huawei.camera2.api.internal.HighSpeedVideoPreviewFlowImpl;
import com.huawei.camera2.api.internal.VideoFlow;
import com.huawei.camera2.api.internal.VideoPreviewFlowImpl;
import com.huawei.camera2.api.platform.service.FpsSizeShowService;
import com.huawei.camera2.api.platform.service.ResolutionService;
import com.huawei.camera2.api.platform.service.UserActionBarrier;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.configuration.ModeConfiguration;
import com.huawei.camera2.api.plugin.core.Mode.CaptureFlow;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UnfixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.ui.element.drawable.mode.SuperSlowVideoDrawable;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraMtkUtil;
import com.huawei.camera2.utils.CameraScene;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CameraUtilHelper;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.SecurityUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2.utils.constant.ConstantValue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class SlowMotionSettingFpsFunction extends FunctionBase {
    private static final String TAG = "SlowMotionSettingFps";
    /**
     * Rate strings offered by getSupportedValueSet; getTargetMode also compares against them to
     * choose the target mode.
     */
    public static final String VALUE_120 = "120";
    public static final String VALUE_90 = "90";
    public static final String VALUE_240 = "240";
    public static final String VALUE_480 = "480";
    public static final String VALUE_960 = "960";
    public static final String VALUE_1920 = "1920";
    public static final String VALUE_3840 = "3840";
    public static final String VALUE_7680 = "7680";
    /**
     * 1080p size that addNormalVideoSurface checks to choose between the 1080p and 720p high-speed
     * camcorder profiles.
     */
    private static final int SIZE_1080P_WIDTH = 1920;
    private static final int SIZE_1080P_HEIGHT = 1080;
    /**
     * Divisor in convertFpsToFpsTimes; for example 240 / 30 = 8 gives the factor "8".
     */
    private static final int FPS_BASE = 30;
    /**
     * Fixed batch used by setSuperSlowBatch whenever Util.isAlgoArch2 holds, whatever the
     * resolution or rate.
     */
    public static final int ARCH2_BATCH = 8;
    /**
     * Value passed to the previous set call. It is null until the first set, so on the path where
     * isMtkSlowMotionAlgoArch2 is false, the first set never switches mode.
     */
    private String lastFps;
    private FpsSizeShowService fpsaddService;
    private UserActionService userActionService;
    /**
     * Inserted by handleNotFromAttach to hold back user actions during a rate change not made from
     * the menu; previewStateCallback removes it.
     */
    private UserActionBarrier barrierSwitchMode = new UserActionBarrier(UserActionBarrier.Type.ALL);
    /**
     * Added by handleNotFromAttach. When the restarted preview delivers its first frame, it lifts
     * the barrier and tells the resolution service, if that service implements ResolutionCallback.
     */
    private CaptureFlow.PreviewStateCallback previewStateCallback = new CaptureFlow.PreviewStateCallback() {
        @Override
        public void onRestartFirstPreviewArrived() {
            Log.debug(TAG, "onRestartFirstPreviewArrived: ");
            if (null != userActionService) {
                Log.debug(TAG, "removeBarrier: insertBarrier" + barrierSwitchMode);
                userActionService.removeBarrier(barrierSwitchMode);
            }
            ResolutionService service = env.getPlatformService().getService(ResolutionService.class);
            if (service instanceof ResolutionService.ResolutionCallback) {
                ((ResolutionService.ResolutionCallback) service).onRestartFirstPreviewArrived(true);
            }
        }
    };

    @Override
    public FeatureId getFeatureId() {
        return FeatureId.SLOW_MOTION_SETTING_FPS;
    }

    @Override
    public void attach(@NonNull FunctionEnvironmentInterface parEnv) {
        super.attach(parEnv);
        // The user action service is looked up only once, but the fps display service is fetched
        // again on every attach.
        if (userActionService == null) {
            userActionService = parEnv.getPlatformService().getService(UserActionService.class);
        }
        fpsaddService = parEnv.getPlatformService().getService(FpsSizeShowService.class);
    }

    @Nullable
    @Override
    public ValueSetInterface getSupportedValueSet() {
        // Where front super slow motion is supported, only 120 is offered, and get also ignores
        // values supplied by conflicts.
        if (CameraUtil.isFrontSuperSlowSupported(env)) {
            return new ValueSet().setValues(Arrays.asList(VALUE_120));
        } else {
            return new ValueSet().setValues(Arrays.asList(VALUE_90, VALUE_120, VALUE_240, VALUE_480, VALUE_960,
                    VALUE_1920, VALUE_3840, VALUE_7680));
        }
    }

    @Nullable
    @Override
    public String get(@NonNull ConflictParamInterface parConflictParams) {
        // A conflict's specialInfo overrides the stored rate and is persisted, so later reads
        // return it; otherwise the stored value is returned, defaulting to "120".
        if (null != parConflictParams.specialInfo() && !CameraUtil.isFrontSuperSlowSupported(env)) {
            persist("persist_on_awhile", "high_speed_slow_motion_fps",
                    parConflictParams.specialInfo());
            return parConflictParams.specialInfo();
        }
        return PreferencesUtil.readString("persist_on_awhile", "high_speed_slow_motion_fps", VALUE_120);
    }

    @Override
    public boolean set(@NonNull String value, boolean needToPersist, boolean doWhenHide, boolean isFromOptionMenu) {
        CaptureFlow flow = env.getMode().getCaptureFlow();
        // The capture flow gets the new rate before the preview flow is reconfigured below.
        flow.setVideoFps(SecurityUtil.parseInt(value));

        CaptureFlow previewFlow = env.getMode().getPreviewFlow();
        // Repeating requests are blocked and the flow reset before the batch and fps parameters
        // below are changed on it.
        previewFlow.blockSetRepeatingRequest(true);
        previewFlow.reset();

        int fps = SecurityUtil.parseInt(value);
        String resolutionValue = env.getUiService().getFeatureValue(FeatureId.SLOW_MOTION_RESOLUTION, null);
        setSuperSlowBatch(previewFlow, resolutionValue, fps);

        // Rates of 480 or more on a back camera with slow-motion-2 support, or any rate when
        // isMtkSlowMotionAlgoArch2 holds, also put hwVideoFps on the preview and rebuild the
        // normal recorder surface.
        if ((CameraUtil.isSlowMotion2Support(CameraUtil.getBackCameraCharacteristics()) && fps >= 480)
            || Util.isMtkSlowMotionAlgoArch2()) {
            previewFlow.setParameter(CaptureMetadataKeys.hwVideoFps, fps);
            addNormalVideoSurface(fps);
        }
        setParametersForNewMtk(previewFlow, fps);

        // The old value must be read before lastFps is overwritten, so that the next call compares
        // against this rate.
        String targetValue = getTargetMode(lastFps, value, env.getCharacteristics());
        lastFps = value;
        // The rate is persisted when requested, and also whenever a mode change is pending (except
        // with front super slow motion), so a later get returns it.
        if (needToPersist || (null != targetValue && !CameraUtil.isFrontSuperSlowSupported(env))) {
            persist("persist_on_awhile", "high_speed_slow_motion_fps", value);
            CameraScene.reportCurrentInfo(null, "", value, "");
        }

        // A mode switch ends set here and returns true, without restarting the preview or calling
        // the resolution service.
        if (isNeedChangeMode(previewFlow, targetValue, isFromOptionMenu)) {
            return true;
        }
        handleNotFromAttach(isFromOptionMenu);

        ResolutionService service = env.getPlatformService().getService(ResolutionService.class);
        ResolutionService.ResolutionCallback resolutionCallback = null;
        if (service instanceof ResolutionService.ResolutionCallback) {
            resolutionCallback = (ResolutionService.ResolutionCallback) service;
        }
        // Without a resolution callback, set returns false and skips the restart, although the
        // parameters above were already applied.
        if (null == resolutionCallback) {
            return false;
        }

        // Stored high-speed resolution. When it is absent, both resolution callbacks are skipped
        // but the preview is still restarted.
        String videoResolution = read("persist_on_awhile",
                "high_speed_video_resolution_extension", true, true, null);
        if (null != videoResolution) {
            resolutionCallback.onPreChangeResolution(videoResolution, !isFromOptionMenu);
        }
        // The high-speed hardware-fps flag must be set before restart so that the restarted
        // preview uses it.
        setParameter(previewFlow, value);
        previewFlow.restart();

        if (videoResolution != null) {
            resolutionCallback.onPostChangeResolution(videoResolution, !isFromOptionMenu);
        }
        FpsSizeShowService fpsService = fpsaddService;
        // After the restart, the display listener is told to show the new rate.
        if (fpsService instanceof FpsSizeShowService.OnFpsShownListener) {
            ((FpsSizeShowService.OnFpsShownListener) fpsService).onShownFps(true, value);
        }
        return true;
    }

    /**
     * Returns true when set must stop because the mode changes. If isSuperSlowMotionDisable(0)
     * holds, it switches and restarts the flow only when the target differs from the current mode
     * name. Otherwise it switches only for changes not made from the menu; menu changes keep the
     * current mode and return false.
     */
    private boolean isNeedChangeMode(CaptureFlow flow, String targetValue, boolean isFromOptionMenu) {
        if (null == targetValue) {
            return false;
        }
        if (AppUtil.isSuperSlowMotionDisable(0)) {
            if (!targetValue.equals(env.getModeName())) {
                PreferencesUtil.persistModeGroupState(targetValue, env.getContext(), false);
                env.setCurrentMode(targetValue);
                flow.restart();
            } else {
                return false;
            }
        } else if (!isFromOptionMenu) {
            PreferencesUtil.persistModeGroupState(targetValue, env.getContext(), false);
            env.setCurrentMode(targetValue);
        } else {
            Log.pass();
            return false;
        }
        return true;
    }

    /**
     * Affects only HighSpeedVideoPreviewFlowImpl. "90" sets hwVideoFps to 90 and turns on the
     * camera service flag and the flow's hw-fps preview; any other value clears hwVideoFps to null
     * and turns both flags off.
     */
    private void setParameter(CaptureFlow flow, String value) {
        if (flow instanceof HighSpeedVideoPreviewFlowImpl) {
            if (VALUE_90.equals(value)) {
                flow.setParameter(CaptureMetadataKeys.hwVideoFps, 90);
                ActivityUtil.getCameraEnvironment(env.getContext()).get(CameraService.class).setHwHighSpeedVideoFps(true);
                ((HighSpeedVideoPreviewFlowImpl) flow).setHwFpsVideoPreview(true);
            } else {
                flow.setParameter(CaptureMetadataKeys.hwVideoFps, null);
                ActivityUtil.getCameraEnvironment(env.getContext()).get(CameraService.class).setHwHighSpeedVideoFps(false);
                ((HighSpeedVideoPreviewFlowImpl) flow).setHwFpsVideoPreview(false);
            }
        }
    }

    /**
     * Acts only when isMtkSlowMotionAlgoArch2 holds. The sensor rate realFps comes from
     * CameraMtkUtil. The counting ring then lasts (fps / realFps) seconds using integer division,
     * for example 960 over 240 gives 4000 ms, and a rate not above realFps gives 1000 ms.
     */
    private void setParametersForNewMtk(CaptureFlow flow, int fps) {
        if (Util.isMtkSlowMotionAlgoArch2()) {
            int realFps = CameraMtkUtil.getSensorFpsForMtkSuperSlowMotion(fps);
            ExposureStateLogger.log("[Mtk Slow Motion] Set parameters, current fps: ", fps, " real fps: ", realFps,
                    TAG);
            if (env.getModeConfiguration() != null) {
                ModeConfiguration.ShutterButtonAnimatable shutterButtonDrawable = env.getModeConfiguration()
                        .getShutterButtonDrawable();
                if (shutterButtonDrawable instanceof SuperSlowVideoDrawable) {
                    ((SuperSlowVideoDrawable) shutterButtonDrawable)
                            .setCountingRingDuration((fps > realFps ? fps / realFps : 1) * 1000L);
                }
            }
            // Passes the sensor rate with its batch size, locks the AE target range to exactly
            // [realFps, realFps], and sets ssmvrMode to 1 only for super-slow rates.
            flow.setParameter(CaptureMetadataKeys.smvrMode, new int[]{
                    realFps, CameraMtkUtil.getBatchSize(env.getCharacteristics(), fps)
            });
            flow.setParameter(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, new Range<>(realFps, realFps));
            flow.setParameter(CaptureMetadataKeys.ssmvrMode, CameraMtkUtil.isMtkSuperSlowMotionFps(fps) ? 1 : 0);
        }
    }

    /**
     * There are three cases. With isAlgoArch2, the batch is fixed at ARCH2_BATCH. Otherwise, when
     * isMtkSlowMotionAlgoArch2 is false or the rate is a super-slow rate, super slow mode is
     * enabled and the batch is derived from the resolution's width and height and the rate. An Mtk
     * arch2 rate that is not super slow leaves the batch untouched. Flows that are not
     * VideoPreviewFlowImpl are ignored in every case.
     */
    private void setSuperSlowBatch(CaptureFlow flow, String resolutionValue, int fps) {
        if (Util.isAlgoArch2()) {
            if (flow instanceof VideoPreviewFlowImpl) {
                ((VideoPreviewFlowImpl) flow).setSuperSlowBatch(ARCH2_BATCH);
            }
        } else if (!Util.isMtkSlowMotionAlgoArch2() || CameraMtkUtil.isMtkSuperSlowMotionFps(fps)) {
            if (flow instanceof VideoPreviewFlowImpl) {
                int batch = CameraUtilHelper.getBatchAccordingResolutionAndFps(
                        CameraUtil.getBackCameraCharacteristics(),
                        CameraUtilHelper.getWidthAccordingResolutionValue(resolutionValue),
                        CameraUtilHelper.getHeightAccordingResolutionValue(resolutionValue),
                        fps);
                ((VideoPreviewFlowImpl) flow).setSuperSlowMotionMode(true);
                ((VideoPreviewFlowImpl) flow).setSuperSlowBatch(batch);
            }
        }
    }

    /**
     * Picks a back camera profile: 1080p high speed if 1920x1080 supports the rate, otherwise
     * 720p. isMtkSlowMotionAlgoArch2 replaces it with its own quality.
     */
    private void addNormalVideoSurface(int fps) {
        CamcorderProfile profile = null;
        try {
            Log.debug(TAG, "addNormalVideoSurface: " + fps);
            if (CameraUtil.isSlowMotionSupportResolution(env.getCharacteristics(), SIZE_1080P_WIDTH, SIZE_1080P_HEIGHT, fps)) {
                profile = CamcorderProfile.get(SecurityUtil.parseInt(ConstantValue.CAMERA_BACK_NAME),
                        CamcorderProfile.QUALITY_HIGH_SPEED_1080P);
                Log.debug(TAG, "set: QUALITY_HIGH_SPEED_1080P");
            } else {
                profile = CamcorderProfile.get(SecurityUtil.parseInt(ConstantValue.CAMERA_BACK_NAME),
                        CamcorderProfile.QUALITY_HIGH_SPEED_720P);
                Log.debug(TAG, "set: QUALITY_HIGH_SPEED_720P");
            }
            if (Util.isMtkSlowMotionAlgoArch2()) {
                int mtkQuality = CameraMtkUtil.getMtkSlowMotionCamcorderQuality(env.getCharacteristics(), fps);
                profile = CamcorderProfile.get(SecurityUtil.parseInt(ConstantValue.CAMERA_BACK_NAME), mtkQuality);
            }
        } catch (IllegalArgumentException e) {
            Log.error(TAG, "CamcorderProfile.get throw exception: " + e.getMessage());
        }
        CaptureFlow captureFlow = env.getMode().getCaptureFlow();
        // Only a plain VideoFlow, and not a HighSpeedVideoFlow, has its recorder surface rebuilt.
        if (!(captureFlow instanceof VideoFlow) || captureFlow instanceof HighSpeedVideoFlow) {
            return;
        }
        VideoFlow vFlow = (VideoFlow) captureFlow;
        Log.debug(TAG, "addNormalVideoSurface: " + vFlow);
        // The existing surface is removed before the recorder is reinitialised with the chosen
        // profile.
        vFlow.removeNormalVideoSurface();
        vFlow.initMediaRecorder(profile);
        // Audio is recorded only when isMtkSlowMotionAlgoArch2 holds and the rate is not super
        // slow; it is off on every other path.
        vFlow.setNeedAudio(Util.isMtkSlowMotionAlgoArch2() ? !CameraMtkUtil.isMtkSuperSlowMotionFps(fps) : false);
    }

    @Nullable
    @Override
    public Map<FeatureId, ConflictParamInterface> getConflictParams(@NonNull String value) {
        // Tells the SLOW_MOTION_FPS feature the slow-down factor. The map is left empty when the
        // rate gives no listed factor.
        Map<FeatureId, ConflictParamInterface> conflictMap = new HashMap<>(30);
        String timeValue = convertFpsToFpsTimes(value);
        if (null != timeValue) {
            conflictMap.put(FeatureId.SLOW_MOTION_FPS, new ConflictParam().specialInfo(timeValue));
        }
        return conflictMap;
    }

    @Nullable
    @Override
    public UiElementInterface getUiElements(@NonNull Context context) {
        return ModeRequestHelper.setTreasureBoxText(context, 2131888122, new UnfixedUiElements()
                .setTitleId(2131887637)
                .setCategoryId(2131887637)
                .setViewId(2131362429)
                .setIconId(2131231677));
    }

    /**
     * Returns the class name of the mode to switch to, or null to stay. When the highest platform
     * fps is 240 with slow-motion-2 support, 120→960 gives super slow, 480→240 gives slow, and
     * 120→240 gives null. Without that support, only moves to or from 960 switch.
     */
    public static String getTargetMode(String paramOldValue, @NonNull String newValue, @NonNull SilentCameraCharacteristics characteristics) {
        if (Util.isMtkSlowMotionAlgoArch2()) {
            return getTargetModeForAlgoArch2(paramOldValue, newValue);
        }
        // On this path there is no previous value, so no switch happens.
        if (paramOldValue == null) {
            return null;
        }

        int maxFps = CameraUtil.getPlatformHighestFps(characteristics);
        if (240 == maxFps) {
            if (CameraUtil.isSlowMotion2Support(characteristics)) {
                boolean flagOld120 = VALUE_120.equals(paramOldValue) || VALUE_240.equals(paramOldValue);
                boolean flagNew960Plus = VALUE_960.equals(newValue) || VALUE_1920.equals(newValue)
                        || VALUE_3840.equals(newValue) || VALUE_7680.equals(newValue)
                        || VALUE_480.equals(newValue);
                if (flagOld120 && flagNew960Plus) {
                    return "com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode";
                }
                boolean flagOld960Plus = VALUE_960.equals(paramOldValue) || VALUE_1920.equals(paramOldValue)
                        || VALUE_3840.equals(paramOldValue) || VALUE_7680.equals(paramOldValue)
                        || VALUE_480.equals(paramOldValue);
                boolean flagNew120 = VALUE_120.equals(newValue) || VALUE_240.equals(newValue);
                if (flagOld960Plus && flagNew120) {
                    return "com.huawei.camera2.mode.slowmotion.SlowMotionMode";
                }
            } else {
                boolean flagOld120 = VALUE_120.equals(paramOldValue) || VALUE_240.equals(paramOldValue);
                if (flagOld120 && VALUE_960.equals(newValue)) {
                    return "com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode";
                }
                boolean flagNew120 = VALUE_120.equals(newValue) || VALUE_240.equals(newValue);
                if (VALUE_960.equals(paramOldValue) && flagNew120) {
                    return "com.huawei.camera2.mode.slowmotion.SlowMotionMode";
                }
            }
        } else if (120 == maxFps) {
            // On a 120 fps platform the old value is not compared: 480 always targets super slow
            // and 120 always targets slow. Any other highest rate gives null.
            if (VALUE_480.equals(newValue)) {
                return "com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode";
            } else if (VALUE_120.equals(newValue)) {
                return "com.huawei.camera2.mode.slowmotion.SlowMotionMode";
            }
        }
        return null;
    }

    /**
     * Switches only when the new and old rates fall on different sides of isMtkSuperSlowMotionFps,
     * and the new rate's side picks the target. For example, if only the new rate is super slow,
     * the super slow mode is returned.
     */
    private static String getTargetModeForAlgoArch2(String paramOldValue, String newValue) {
        boolean isSlowModeToSuperSlowMode = CameraMtkUtil.isMtkSuperSlowMotionFps(SecurityUtil.parseInt(newValue))
                && !CameraMtkUtil.isMtkSuperSlowMotionFps(SecurityUtil.parseInt(paramOldValue));
        boolean isSuperSlowModeToSlowMode = !CameraMtkUtil.isMtkSuperSlowMotionFps(SecurityUtil.parseInt(newValue))
                && CameraMtkUtil.isMtkSuperSlowMotionFps(SecurityUtil.parseInt(paramOldValue));
        boolean flag = isSlowModeToSuperSlowMode || isSuperSlowModeToSlowMode;
        return flag
                ? (CameraMtkUtil.isMtkSuperSlowMotionFps(SecurityUtil.parseInt(newValue))
                    ? "com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode"
                    : "com.huawei.camera2.mode.slowmotion.SlowMotionMode")
                : null;
    }

    /**
     * Changes not made from the menu insert the barrier and register the first-frame callback that
     * later removes it; menu changes only unregister that callback.
     */
    private void handleNotFromAttach(boolean isFromOptionMenu) {
        if (!isFromOptionMenu) {
            Log.debug(TAG, "set: insertBarrier" + barrierSwitchMode);
            if (null != userActionService) {
                userActionService.insertBarrier(barrierSwitchMode);
            }
            CaptureFlow previewFlow = env.getMode().getPreviewFlow();
            previewFlow.addPreviewStateCallback(previewStateCallback);
        } else {
            CaptureFlow previewFlow = env.getMode().getPreviewFlow();
            previewFlow.removePreviewStateCallback(previewStateCallback);
        }
    }

    /**
     * Uses integer division, so "960" gives 32 and "32", "250" gives 8 and "8", and "90" gives 3
     * and null.
     */
    private static String convertFpsToFpsTimes(String fps) {
        int fpsInt = SecurityUtil.parseInt(fps);
        int times = fpsInt / FPS_BASE;
        switch (times) {
            case 4:
                return "4";
            case 8:
                return "8";
            case 16:
                return "16";
            case 32:
                return "32";
            case 64:
                return "64";
            case 128:
                return "128";
            case 256:
                return "256";
            default:
                return null;
        }
    }
}
