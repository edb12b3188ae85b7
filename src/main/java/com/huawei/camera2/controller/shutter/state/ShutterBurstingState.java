/*
 * Runs a burst capture and then returns to the mode that was active before it. When focus is
 * reached, onFocused checks the save backlog and free memory, records the current mode as
 * realMode, builds a multi-capture CaptureParameter and posts MSG_START_BURST. The main-looper
 * handler copies the real mode's request settings into BurstParam, switches the preview and
 * current mode to the burst plugin, and starts capture now, or waits for onSessionAvailable if the
 * burst preview restarts. doStartBurst applies the saved settings to the burst capture flow and
 * captures. Completion or interruption posts a switch back to realMode, and failures go to the
 * idle state.
 */
package com.huawei.camera2.controller.shutter.state;

import android.graphics.Rect;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Size;

import com.huawei.camera.R;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.internal.BurstFlowImpl;
import com.huawei.camera2.api.internal.BurstPreviewFlowImpl;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import app.mode3.ModePluginWrap;
import com.huawei.camera2.storageservice.MediaSaveManager;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2ex.CaptureRequestEx;

/**
 * The state that is used to control burst mode.
 */
public class ShutterBurstingState extends ShutterState {
    private static final String TAG = ShutterBurstingState.class.getSimpleName();
    /**
     * Posted by onFocused and consumed by the handler; onInterrupted treats a still-queued message
     * as a burst that has not started yet.
     */
    private static final int MSG_START_BURST = 1;
    /**
     * Toast duration in milliseconds, passed to showToast when the burst is refused.
     */
    private static final int TOAST_SHOW_DURATION = 2000;
    /**
     * Burst plugin given to the constructor; onFocused checks its availability and copies it into
     * burstMode once the burst is accepted.
     */
    private final ModePluginWrap burstModePluginWrap;
    /**
     * May be null, in which case onFocused records the trigger as "shutterButton".
     */
    private final String trigger;

    /**
     * Built in onFocused and reused by every capture call in doStartBurst and onInterrupted, so it
     * must exist before either one runs.
     */
    private CaptureParameter burstCaptureParameter;
    /**
     * Mode that was current when the burst was accepted. It supplies the request settings and is
     * the mode restored by backToRealMode.
     */
    private ModePluginWrap realMode;
    /**
     * Stays null until onFocused accepts a burst; onInterrupted reads non-null as a sign that the
     * burst path was entered.
     */
    private ModePluginWrap burstMode;
    /**
     * Created on the first MSG_START_BURST and overwritten field by field on later ones.
     */
    private ShutterBurstingState.BurstParam burstParam;

    /**
     * Runs all mode switching on the main thread; onExit clears every pending message and
     * runnable.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_START_BURST) {
                // If the real mode has no request builder, nothing is copied, no mode switch
                // happens and the state stays as it is.
                CaptureRequestBuilder realModeRequestBuilder =
                        realMode.getModePlugin().getMode().getCaptureFlow().getRequestBuilder();
                if (realModeRequestBuilder == null) {
                    return;
                }
                if (burstParam == null) {
                    burstParam = new ShutterBurstingState.BurstParam();
                }
                // These casts unbox, so the AF mode, exposure compensation, AE mode and flash mode
                // keys must hold values in the real builder.
                burstParam.afMode = (int) realModeRequestBuilder.get(CaptureRequest.CONTROL_AF_MODE);
                burstParam.focusDistance = realModeRequestBuilder.get(CaptureRequest.LENS_FOCUS_DISTANCE);
                burstParam.exposureCompensation =
                        (float) realModeRequestBuilder.get(CaptureRequestEx.HUAWEI_EXPOSURE_COMP_VALUE);
                burstParam.aeRegions = realModeRequestBuilder.get(CaptureRequest.CONTROL_AE_REGIONS);
                // The vendor AE region key is read separately. Any exception is only logged and
                // leaves huaweiAeRegions with its earlier value, which is null for a new
                // BurstParam. A value is stored only when it is an int[].
                try {
                    if (realModeRequestBuilder.get(CaptureRequestEx.HUAWEI_CONTROL_AE_REGIONS) instanceof int[]) {
                        burstParam.huaweiAeRegions = realModeRequestBuilder.get(CaptureRequestEx.HUAWEI_CONTROL_AE_REGIONS);
                    }
                } catch (IllegalArgumentException e) {
                    Log.error(TAG,"Get " + CaptureRequestEx.HUAWEI_CONTROL_AE_REGIONS + "failed."
                            + CameraUtil.getExceptionMessage(e));
                } catch (Exception e) {
                    Log.error(TAG,"Get " + CaptureRequestEx.HUAWEI_CONTROL_AE_REGIONS + "failed. "
                            + CameraUtil.getExceptionMessage(e));
                }
                burstParam.aeMode = (int) realModeRequestBuilder.get(CaptureRequest.CONTROL_AE_MODE);
                burstParam.flashMode = (int) realModeRequestBuilder.get(CaptureRequest.FLASH_MODE);
                burstParam.thumbnailSize = realModeRequestBuilder.get(CaptureRequest.JPEG_THUMBNAIL_SIZE);
                burstParam.scalerCropRegion = realModeRequestBuilder.get(CaptureRequest.SCALER_CROP_REGION);
                // Reads the standard zoom key on API 30 and later, otherwise the vendor key.
                // doStartBurst always writes the vendor key and also writes the standard key on
                // API 30 and later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    burstParam.zoomRatio = realModeRequestBuilder.get(CaptureRequestEx.ANDROID_ZOOM_RATIO);
                } else {
                    burstParam.zoomRatio = realModeRequestBuilder.get(CaptureRequestEx.ANDROID_HW_ZOOM_RATIO);
                }
                burstParam.faceBeautyMode = realModeRequestBuilder.get(CaptureRequestEx.HUAWEI_FACE_BEAUTY_MODE);
                burstParam.faceBeautyLevel = realModeRequestBuilder.get(CaptureRequestEx.HUAWEI_FACE_BEAUTY_LEVEL);
                burstParam.jalteRo = realModeRequestBuilder.get(CaptureRequestEx.HUAWEI_MONO_MODE);
                burstParam.underWaterMode = realModeRequestBuilder.get(CaptureRequestEx.HUAWEI_UNDER_WATER_MODE);
                burstParam.colorEffectMode = realModeRequestBuilder.get(CaptureRequestEx.HUAWEI_COLOR_EFFECT_MODE);
                burstParam.colorEffectLevel = realModeRequestBuilder.get(CaptureRequestEx.HUAWEI_COLOR_EFFECT_LEVEL);
                burstParam.hwColorMode = realModeRequestBuilder.get(CaptureRequestEx.ANDROID_HW_COLOR_MODE);
                burstParam.realJpegSize = realModeRequestBuilder.get(CaptureRequestEx.HUAWEI_REAL_JPEG_SIZE);

                // Looks up the burst plugin again by class name; this local variable shadows the
                // field of the same name.
                ModePluginWrap burstModePluginWrap = parameter.getPluginManager().getModePlugin("com.huawei.camera2.mode.burst.BurstMode");
                // The preview manager switches to burst mode before the shared parameter records
                // it as current, so later name checks see the burst mode.
                parameter.getStartPreviewManager().setCurrentMode(null, burstModePluginWrap, false);
                parameter.setCurrentMode(burstModePluginWrap);
                Mode.CaptureFlow burstPreviewFlowImpl = burstModePluginWrap.getModePlugin().getMode().getPreviewFlow();
                // Capture starts here only for a BurstPreviewFlowImpl whose restartIfNeed returns
                // false. When it returns true, onSessionAvailable starts the burst after the
                // session comes back.
                if (burstPreviewFlowImpl instanceof BurstPreviewFlowImpl &&
                        !((BurstPreviewFlowImpl) burstPreviewFlowImpl).restartIfNeed()) {
                    doStartBurst(burstModePluginWrap);
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Snapshot of the real mode's request values. The boxed fields can hold null when a key is
     * unset, but the primitive fields need a value.
     */
    private static class BurstParam {
        int afMode;
        float focusDistance;
        float exposureCompensation;
        MeteringRectangle[] aeRegions;
        int[] huaweiAeRegions;
        int aeMode;
        int flashMode;
        Size thumbnailSize;
        Rect scalerCropRegion;
        Float zoomRatio;
        Byte faceBeautyMode;
        Integer faceBeautyLevel;
        Byte jalteRo;
        Byte underWaterMode;
        Byte colorEffectMode;
        Integer colorEffectLevel;
        Byte hwColorMode;
        int[] realJpegSize;
    }

    /**
     * Constructor
     * @param parameter The shared information of shutter state
     * @param stateController The state controller
     * @param modePluginWrap  Burst ModePluginWrap
     * @param trigger  Trigger
     */
    public ShutterBurstingState(ShutterStateParameter parameter,
                                ShutterStateControllerInterface stateController,
                                ModePluginWrap modePluginWrap,
                                String trigger) {
        super(parameter, stateController);
        this.burstModePluginWrap = modePluginWrap;
        this.trigger = trigger;
    }

    /**
     * Posting to the handler queues the start behind any pending MSG_START_BURST. It does nothing
     * when the session is unavailable or the current mode is not the burst mode.
     */
    @Override
    public void onSessionAvailable(boolean isAvailable) {
        Log.info(TAG, "onSessionAvailable: " + isAvailable);
        if (!isAvailable) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                ModePluginWrap currentMode = parameter.getPluginManager().getCurrentMode();
                if (currentMode == null || currentMode.getModeConfiguration() == null) {
                    return;
                }
                if (!"com.huawei.camera2.mode.burst.BurstMode".equals(currentMode.getModeConfiguration().getName())) {
                    return;
                }
                Log.debug(TAG,"session available in burst mode");
                doStartBurst(currentMode);
            }
        });
    }

    /**
     * The mode switch is posted, but the shutter-pressed flag is cleared at once. The switch is
     * skipped if the current mode is no longer burst by the time the runnable runs.
     */
    private void backToRealMode() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if ("com.huawei.camera2.mode.burst.BurstMode".equals(parameter.getCurrentMode().getModeConfiguration().getName())) {
                    Log.debug(TAG, "burst mode set current mode to real mode");
                    parameter.getStartPreviewManager().setCurrentMode(null, realMode, false);
                }
            }
        });
        parameter.setShutterButtonPressed(false);
    }

    /**
     * Reads burstParam and burstCaptureParameter, so it depends on the handler having taken a
     * snapshot and on onFocused having built the parameter first.
     */
    private void doStartBurst(final ModePluginWrap currentMode) {
        Log.debug(TAG,"doStartBurst");
        if (realMode.getModePlugin().getMode().getCaptureFlow().getRequestBuilder() == null) {
            Log.warn(TAG, "Get request builder failed.");
            return;
        }
        Mode.CaptureFlow captureFlow = currentMode.getModePlugin().getMode().getCaptureFlow();
        Log.info(TAG, Log.Domain.WKF, "Start burst shooting.");
        captureFlow.setParameter(CaptureRequest.CONTROL_AF_MODE, burstParam.afMode);
        captureFlow.setParameter(CaptureRequest.LENS_FOCUS_DISTANCE, burstParam.focusDistance);
        captureFlow.setParameter(CaptureRequestEx.HUAWEI_EXPOSURE_COMP_VALUE, burstParam.exposureCompensation);
        captureFlow.setParameter(CaptureRequestEx.HUAWEI_CONTROL_AE_REGIONS, burstParam.huaweiAeRegions);
        captureFlow.setParameter(CaptureRequest.CONTROL_AE_REGIONS, burstParam.aeRegions);
        // On algo arch 1 or 2, AE mode is forced to 1 and flash mode to 0 (CONTROL_AE_MODE_ON and
        // FLASH_MODE_OFF in camera2) instead of the copied values.
        captureFlow.setParameter(CaptureRequest.CONTROL_AE_MODE, (Util.isAlgoArch1() || Util.isAlgoArch2()) ? 1 : burstParam.aeMode);
        captureFlow.setParameter(CaptureRequest.FLASH_MODE, (Util.isAlgoArch1() || Util.isAlgoArch2()) ? 0 : burstParam.flashMode);
        captureFlow.setParameter(CaptureRequest.JPEG_THUMBNAIL_SIZE, burstParam.thumbnailSize);
        captureFlow.setParameter(CaptureRequest.SCALER_CROP_REGION, burstParam.scalerCropRegion);
        // The same zoom ratio goes to both keys so the burst matches the real mode whichever key
        // the device reads.
        captureFlow.setParameter(CaptureRequestEx.ANDROID_HW_ZOOM_RATIO, burstParam.zoomRatio);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            captureFlow.setParameter(CaptureRequestEx.ANDROID_ZOOM_RATIO, burstParam.zoomRatio);
        }
        captureFlow.setParameter(CaptureRequestEx.HUAWEI_FACE_BEAUTY_MODE, burstParam.faceBeautyMode);
        captureFlow.setParameter(CaptureRequestEx.HUAWEI_FACE_BEAUTY_LEVEL, burstParam.faceBeautyLevel);
        captureFlow.setParameter(CaptureRequestEx.HUAWEI_MONO_MODE, burstParam.jalteRo);
        captureFlow.setParameter(CaptureRequestEx.HUAWEI_UNDER_WATER_MODE, burstParam.underWaterMode);
        captureFlow.setParameter(CaptureRequestEx.HUAWEI_COLOR_EFFECT_MODE, burstParam.colorEffectMode);
        captureFlow.setParameter(CaptureRequestEx.HUAWEI_COLOR_EFFECT_LEVEL, burstParam.colorEffectLevel);
        captureFlow.setParameter(CaptureRequestEx.ANDROID_HW_COLOR_MODE, burstParam.hwColorMode);
        captureFlow.setParameter(CaptureRequestEx.HUAWEI_REAL_JPEG_SIZE, burstParam.realJpegSize);

        Log.info(TAG, "Start burst with compensation value = " + burstParam.exposureCompensation);
        // Capture runs on the plugin of the mode it was given, which is the burst mode on both
        // call paths.
        currentMode.getModePlugin().capture(burstCaptureParameter);
    }

    /**
     * Starts right away when already focused or when a pre-AE trigger is needed; otherwise it
     * waits for the controller's onFocused call.
     */
    @Override
    public void onEnter() {
        if (stateController.isFocused()
                || stateController.isNeedPreAeTrigger()) {
            onFocused();
        }
    }

    /**
     * Removes the queued MSG_START_BURST and posted runnables, including a pending start or
     * revert, so nothing runs after the state is left.
     */
    @Override
    public void onExit() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Handles three cases. If burst mode is current and its flow is bursting, capture is called
     * again. If burst mode is current but not bursting, the mode is reverted. If the start is
     * still queued or focus was not reached, the state falls back to a single shot.
     */
    @Override
    public void onInterrupted() {
        Log.info(TAG, Log.Domain.OPS, "ShutterButton on Interrupted, " + (burstMode == null));
        if (parameter.getCurrentMode() != null && burstMode != null
                && "com.huawei.camera2.mode.burst.BurstMode".equals(parameter.getCurrentMode().getModeConfiguration().getName())) {
            Log.info(TAG, Log.Domain.WKF, "Burst onInterrupted, mode name="
                    + parameter.getCurrentMode().getModeConfiguration().getName());
            Mode.CaptureFlow captureFlow = parameter.getCurrentMode().getModePlugin().getMode().getCaptureFlow();
            if (captureFlow instanceof BurstFlowImpl && ((BurstFlowImpl) captureFlow).isBursting()) {
                parameter.getCurrentMode().getModePlugin().capture(burstCaptureParameter);
            } else {
                backToRealMode();
            }
        } else if (handler.hasMessages(MSG_START_BURST) || !stateController.isFocused()) {
            // Cancels the pending start so the mode switch never happens, then gives the click to
            // a new idle state to take one photo.
            handler.removeMessages(MSG_START_BURST);
            Log.info(TAG, Log.Domain.WKF, "Burst shot is interrupted and replaced by single shot.");
            ShutterIdleState shutterIdleState = new ShutterIdleState(parameter, stateController, false);
            stateController.switchState(shutterIdleState);
            shutterIdleState.onClick(null);
        }
    }

    /**
     * Accepts the burst only with 40 or fewer pending save tasks and enough free memory. For
     * example, 41 pending tasks shows the toast and moves to idle. Null characteristics skip the
     * plugin availability check. It always returns true.
     */
    @Override
    public boolean onFocused() {
        boolean isAvailable = false;
        if (MediaSaveManager.instance().getRemainSaveTaskCount() <= 40 && AppUtil.hasFreeMemoryForBurst()) {
            isAvailable = true;
        } else {
            parameter.getTipService().showToast(AppUtil.getContext().getResources()
                    .getString(R.string.saving_picture_please_try_again_later),TOAST_SHOW_DURATION);
        }

        if (isAvailable && (parameter.getCurrentCharacteristics() == null
                || this.burstModePluginWrap.getModePlugin().isAvailable(parameter.getCurrentCharacteristics()))) {
            Log.info(TAG, Log.Domain.WKF, "Switch to burst mode.");

            // Must be set before the message is handled, because the handler reads the real mode's
            // builder.
            realMode = parameter.getCurrentMode();

            int cameraType = CameraUtil.getCurrentCameraType(parameter.getCurrentCharacteristics());
            burstCaptureParameter = new CaptureParameter(cameraType, ModeType.MULTI_CAPTURE);
            burstCaptureParameter.addParameter("trigger", trigger == null ? "shutterButton" : trigger);

            Util.addOrientationCaptureParameter(burstCaptureParameter, getOrientation());
            addFlatAndFaceDirectionReport(burstCaptureParameter);
            // The message is handled later on the main looper, so burstMode is assigned before the
            // start runs if this is called on the main thread.
            handler.sendEmptyMessage(MSG_START_BURST);

            burstMode = this.burstModePluginWrap;
        } else {
            ShutterIdleState idleState = new ShutterIdleState(parameter, stateController, true);
            stateController.switchState(idleState);
        }
        return true;
    }

    @Override
    public void onCaptureProcessFailed(CaptureFailure failure) {
        // Failures with reason 10 are ignored and the state stays. Other failures, and a null
        // failure, go to the idle state.
        if (failure != null && failure.getReason() == 10) {
            return;
        }
        ShutterIdleState idleState = new ShutterIdleState(parameter, stateController, true);
        stateController.switchState(idleState);
    }

    @Override
    public void onCaptureProcessCompleted(CaptureParameter param, TotalCaptureResult result) {
        // Reverts only while burst mode is current, and does not switch the shutter state here.
        if ("com.huawei.camera2.mode.burst.BurstMode".equals(parameter.getCurrentMode().getModeConfiguration().getName())) {
            backToRealMode();
            Log.debug(TAG, "burst mode CameraCaptureStateCallback onCaptureCompleted");
        }
    }
}
