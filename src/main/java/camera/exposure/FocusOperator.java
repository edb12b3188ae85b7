/*
 * Runs the auto-exposure side of a camera's manual operator: AE lock and metering go to an
 * AutoExposureLockOperation, and an AE precapture sequence is run before still captures. setMode
 * connects the operator to a Mode. Only when a mode is given and AE triggering is supported, it
 * also registers three things: a preview capture callback, a pre-capture handler and a
 * capture-process callback. The pre-capture handler decides from the last AE state, AE mode and
 * flash mode whether a precapture trigger is needed. If it is, the handler sends the trigger and
 * holds the capture Promise. Each later preview result goes through handleAeState, which walks
 * preCaptureState from 1 to 0, possibly through 2, then completes the promise; a device-thread
 * timeout releases it if AE never settles.
 */
package camera.exposure;

import app.belmetra.CameraLogHelper;

import app.callback.ViewCleanupRunnable;

import app.ui.CameraCapabilityKeys;
import app.ui.CaptureMetadataKeys;
import app.ui.CaptureResultKeys;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Handler;
import android.util.Range;
import android.util.Rational;

import androidx.annotation.NonNull;

import com.huawei.camera.controller.RulerTitleConvertor;
import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.RectRegion;
import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.api.platform.service.MenuConfigurationService.MenuConfigurationListener;
import com.huawei.camera2.api.platform.service.MeteringService;
import com.huawei.camera2.api.platform.service.MeteringService.MeteringMode;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Mode.CaptureFlow.CaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.Mode.CaptureFlow.PreCaptureHandler;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.function.focus.operation.ManualOperation.FocusRegion;
import com.huawei.camera2.function.focus.operation.ManualOperator;
import com.huawei.camera2.function.focus.operation.ParameterSetter;
import com.huawei.camera2.function.focus.ui.ExposureIndicator;
import com.huawei.camera2.function.focus.ui.Indicator;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.CameraPerformanceRecorder;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CameraUtilHelper;
import com.huawei.camera2.utils.CaptureConditionChecker;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2.utils.constant.ConstantValue;

/**
 * Its own AE fields are shared by the capture callback, the pre-capture handler and the timeout
 * path, and they tie the precapture handshake to camera2 result sequence ids.
 */
public final class FocusOperator implements ManualOperator, ParameterSetter {
    public static final int DEFAULT_ZERO = 0;

    private final boolean                       aeTriggerSupported;
    private final boolean                       assistEnabled;
    private ViewCleanupRunnable                 aeTimeoutRunnable;
    /**
     * True while a START precapture trigger set by sendAePreCaptureTrigger is in effect;
     * startWaitingConverged then skips sending a second trigger.
     */
    private boolean                             aeTriggerActive;
    /**
     * Set whenever a START trigger is written, so cancelPreCaptureTrigger knows whether a CANCEL
     * is needed.
     */
    private boolean                             aeTriggerSent;
    /**
     * Last AE mode, AE state and flash mode read from preview results; -1 until the first result
     * carries them.
     */
    private int                                 aeMode;
    private int                                 aeSequenceId;
    private int                                 aeState;
    private AutoExposureLockOperation           focusOperation;
    /**
     * Counts preview results since the trigger took effect; the first result at or after
     * triggerSequenceId counts as 1.
     */
    private int                                 framesSinceTrigger;
    private int                                 flashMode;
    private SilentCameraCharacteristics         characteristics;
    private final MenuConfigurationService      menuService;
    private Mode                                currentMode;
    private Indicator                           indicator;
    private Handler                             deviceHandler;
    private Promise                             preCapturePromise;
    private final PlatformService               platformService;
    private final UiServiceInterface            uiService;
    /**
     * 0 means idle, 1 means waiting for AE to converge or enter PRECAPTURE, and 2 means waiting
     * for AE to leave PRECAPTURE.
     */
    private int                                 preCaptureState;
    /**
     * False until a result with a sequence id at or above triggerSequenceId arrives; results
     * before that predate the trigger and are ignored.
     */
    private boolean                             waitingConverged;
    /**
     * Sequence id returned by the preview capture that carried the START trigger.
     */
    private int                                 triggerSequenceId;

    private MenuConfigurationListener menuListener = new MenuConfigurationListener()
    {
        @Override
        public void onConfigurationChanged(int i, @NonNull String key, @NonNull String value) {
            // Registered in setMode for the "front_hdr" key; turning it on hides the indicator and
            // unlocks metering back to the default region.
            if ("on".equals(value)) {
                hideAssist(false);
            }
        }

        @Override
        public void onStoredConfigurationChanged(int i, @NonNull String key, @NonNull String value) {
        }
    };

    private HwCaptureCallback captureCallback = new HwCaptureCallback()
    {
        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest
            request, @NonNull TotalCaptureResult result)
        {
            // Flash and AE mode are cached so the pre-capture handler can call shouldTriggerAe
            // without a fresh result.
            Integer flashMode = result.get(CaptureResult.FLASH_MODE);
            if (flashMode != null) {
                FocusOperator.this.flashMode = flashMode.intValue();
            }
            Integer aeMode = result.get(CaptureResult.CONTROL_AE_MODE);
            if (aeMode != null) {
                FocusOperator.this.aeMode = aeMode.intValue();
            }
            // AE_LV is a vendor key that may be absent from a result, which makes get throw
            // IllegalArgumentException; the value is only forwarded to CaptureConditionChecker.
            try {
                Integer lv = result.get(CaptureResultKeys.AE_LV);
                Log.debug("b", "current lv: " + lv);
                if (lv != null) {
                    CaptureConditionChecker.setLvValue(lv);
                }
            } catch (IllegalThreadStateException e) {
                Log.warn("b", "get AE_LV failed: " + e.getMessage());
            } catch (IllegalArgumentException e2) {
                Log.warn("b", "No AE_LV value in result");
            }
            Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
            // Logs only when the AE state or the request sequence changes, so steady frames don't
            // flood the log.
            if (aeState != null && (FocusOperator.this.aeState != aeState.intValue() || FocusOperator.this.aeSequenceId != result.getSequenceId()))
            {
                FocusOperator.this.aeState = aeState.intValue();
                FocusOperator.this.aeSequenceId = result.getSequenceId();
                Log.debug("b", Log.Domain.RPT,
                    "ae_state:" + FocusOperator.this.aeState + " sequenceId: " + FocusOperator.this.aeSequenceId + " ae_lock: " + result.get(CaptureResult.CONTROL_AE_LOCK));
            }
            // The precapture state machine only advances while a capture is actually waiting on
            // the promise.
            if (FocusOperator.this.preCapturePromise != null) {
                // When the first result at or after the trigger's sequence id arrives, the frame
                // counter restarts. Example: the trigger is sent with sequence 10. The result for
                // 9 changes nothing. The result for 10 sets waitingConverged, and the counter
                // becomes 1; the result for 11 makes it 2.
                if (!(result.getSequenceId() < FocusOperator.this.triggerSequenceId || FocusOperator.this.waitingConverged)) {
                    FocusOperator.this.framesSinceTrigger = FocusOperator.DEFAULT_ZERO;
                    FocusOperator.this.waitingConverged = true;
                }
                if (FocusOperator.this.waitingConverged) {
                    FocusOperator.this.framesSinceTrigger = FocusOperator.this.framesSinceTrigger + 1;
                }
                if (aeState != null) {
                    FocusOperator.handleAeState(FocusOperator.this, aeState.intValue(), result.getSequenceId());
                }
            }
        }
    };

    private PreCaptureHandler preCaptureHandler = new PreCaptureHandler()
    {
        @Override
        public int getRank() {
            return 33;
        }

        @Override
        public void handle(@NonNull CaptureParameter parameter, @NonNull Promise promise) {
            // A precapture is already in progress, so this capture is cancelled rather than
            // starting a second handshake.
            if (FocusOperator.this.preCaptureState != 0) {
                Log.warn("b", "preCaptureState = " + FocusOperator.this.preCaptureState + " cancel pre capture");
                promise.cancel();
            } else if (parameter.isLcdSentAeTrigger()) {
                Log.debug("b", "LCD controller has already sent ae trigger, no need to send again");
                parameter.handleLcdAeTrigger(false);
                promise.done();
            } else if (FocusOperator.this.shouldTriggerAe(FocusOperator.this.aeState, FocusOperator.this.aeMode, FocusOperator.this.flashMode)) {
                // A click-down capture does not wait for AE, so it is cancelled instead of
                // blocking on convergence.
                if (parameter.isClickDownCapture()) {
                    promise.cancel();
                    return;
                }
                // The trigger is sent before the promise is stored. The promise is only completed
                // later, from handleAeState or the timeout.
                FocusOperator.this.startWaitingConverged(FocusOperator.this.currentMode);
                FocusOperator.this.preCapturePromise = promise;
                if (FocusOperator.this.deviceHandler != null) {
                    // The timeout length comes from the camera characteristics. Without a device
                    // handler no timeout is posted, and the promise then ends only through
                    // handleAeState.
                    FocusOperator.this.deviceHandler.postDelayed(FocusOperator.this.aeTimeoutRunnable, CameraUtilHelper.getAeTimeoutThreshold(FocusOperator.this.characteristics));
                }
            } else {
                // AE needs no precapture, so the capture proceeds at once.
                CameraPerformanceRecorder.onAeFinished();
                promise.done();
            }
        }
    };

    private CaptureProcessCallback captureProcessCallback = new CameraCaptureProcessCallback()
    {
        @Override
        public void onCaptureProcessCompleted(CaptureParameter parameter, TotalCaptureResult result) {
            // A capture that finishes and one that is cancelled both reset any pending trigger the
            // same way.
            FocusOperator.cancelPreCaptureTrigger(FocusOperator.this);
        }

        @Override
        public void onCaptureProcessCanceled() {
            FocusOperator.cancelPreCaptureTrigger(FocusOperator.this);
        }
    };

    public FocusOperator(@NonNull Indicator indicator, boolean aeTriggerSupported, boolean assistEnabled, @NonNull PlatformService platformService, @NonNull Context context)
    {
        // The -1 values below lie outside every camera2 value these fields are compared with, so
        // the first real result always counts as a change.
        aeTimeoutRunnable = new ViewCleanupRunnable(this, 3);
        deviceHandler = null;
        this.platformService = platformService;
        this.indicator = indicator;
        this.aeTriggerSupported = aeTriggerSupported;
        aeState = -1;
        aeSequenceId = -1;
        flashMode = -1;
        aeMode = -1;
        triggerSequenceId = -1;
        aeTriggerSent = false;
        this.assistEnabled = assistEnabled;
        uiService = ActivityUtil.getUiService(context);
        menuService = platformService.getService(MenuConfigurationService.class);
        framesSinceTrigger = DEFAULT_ZERO;
        preCaptureState = DEFAULT_ZERO;
        aeTriggerActive = false;
        focusOperation = new AutoExposureLockOperation(assistEnabled);
        // The indicator and this operator share the same AutoExposureLockOperation, so lock
        // changes made through either are seen by both.
        indicator.setOperation(focusOperation);
    }

    /** Called when AE did not converge in time: releases the waiting capture and resets the pre-capture state. */
    public static void onPreCaptureTimeout(FocusOperator operator) {
        Log.info("b", "preCaptureTimeout run");
        if (operator.deviceHandler != null) {
            // Unlike the convergence path in handleAeState, this also resets preCaptureState to 0,
            // so the next capture is not cancelled by the handler's busy check.
            operator.deviceHandler.removeCallbacks(operator.aeTimeoutRunnable);
        }
        if (operator.preCapturePromise != null) {
            CameraPerformanceRecorder.onAeFinished();
            operator.preCapturePromise.done();
            operator.preCapturePromise = null;
        }
        operator.aeTriggerActive = false;
        operator.preCaptureState = 0;
    }

    static void cancelPreCaptureTrigger(FocusOperator operator) {
        // Only when Util.isMtkPlatform() and a START was sent, CONTROL_AE_PRECAPTURE_TRIGGER is
        // set to 2 (CANCEL); the flag is cleared first, so a second call does nothing.
        if (Util.isMtkPlatform() && operator.aeTriggerSent) {
            Log.debug("b", "cancel ae precapture trigger");
            operator.aeTriggerSent = false;
            operator.currentMode.getPreviewFlow().setParameter(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, Integer.valueOf(2));
        }
    }

    static void handleAeState(FocusOperator operator, int aeState, int sequenceId) {
        // AE state values follow camera2: 2 CONVERGED, 4 FLASH_REQUIRED, 5 PRECAPTURE.
        if (operator.preCaptureState != 0) {
            String append;
            switch (operator.preCaptureState) {
                case 1:
                    // waitingConverged is still false, so this result was requested before the
                    // trigger and says nothing about it.
                    if (!operator.waitingConverged) {
                        Log.debug("b", androidx.constraintlayout.solver.MessageJoin.builderOf("ignored state, current sequence id: ", sequenceId, " is smaller than last trigger sequence id: ").append(operator.triggerSequenceId).toString());
                        return;
                    } else if (aeState == 4 && !(Util.isMtkPlatform() || CustomConfigurationUtil.isQualcommPlatform()) && operator.framesSinceTrigger <= 2) {
                        Log.warn("b", Log.Domain.RPT, "Ignore frame " + operator.framesSinceTrigger + " right just after trigger");
                        return;
                    } else if (aeState == 5) {
                        operator.preCaptureState = 2;
                        Log.debug("b", "GOT PRECAPTURE, start waiting none precapture.");
                        return;
                    } else if (aeState != 2 && aeState != 4) {
                        Log.debug("b", "processPreCapture: Ignore this case.");
                        return;
                    }
                    operator.preCaptureState = 0;
                    append = "GOT CONVERGED, finsh precapture.";
                    break;
                case 2:
                    // AE is still metering for the flash, so the wait goes on.
                    if (aeState == 5) {
                        return;
                    }
                    operator.preCaptureState = 0;
                    append = "GOT NONE PRECAPTURE, finsh precapture.";
                    break;
                default:
                    return;
            }
            Log.debug("b", append);
        } else if (operator.shouldTriggerAe(aeState, operator.aeMode, operator.flashMode)) {
            operator.startWaitingConverged(operator.currentMode);
            return;
        }
        // This shared exit runs on convergence, on leaving PRECAPTURE, or when idle with no
        // trigger needed. It stops the timeout, releases the capture and clears aeTriggerActive.
        if (operator.deviceHandler != null) {
            operator.deviceHandler.removeCallbacks(operator.aeTimeoutRunnable);
        }
        if (operator.preCapturePromise != null) {
            CameraPerformanceRecorder.onAeFinished();
            operator.preCapturePromise.done();
            operator.preCapturePromise = null;
        }
        operator.aeTriggerActive = false;
    }

    private void startWaitingConverged(Mode mode) {
        // A trigger already sent through sendAePreCaptureTrigger is reused. Results count right
        // away because waitingConverged is set without waiting for a newer sequence id.
        if (this.aeTriggerActive) {
            this.waitingConverged = true;
            Log.debug("b", "start waiting converged. trigger has already sent");
        } else {
            // The trigger value 1 is camera2 START. The preview capture it rides on returns the
            // sequence id that later results are compared with.
            mode.getPreviewFlow().setParameter(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, Integer.valueOf(1));
            this.aeTriggerSent = true;
            this.triggerSequenceId = this.currentMode.getPreviewFlow().capture(null);
            this.waitingConverged = false;
            Log.debug("b", "start waiting converged. trigger sequence id: " + this.triggerSequenceId);
        }
        this.framesSinceTrigger = DEFAULT_ZERO;
        // The counter restarts at 0 in both branches, and the state is 1.
        this.preCaptureState = 1;
    }

    private void setAeLock(boolean lock) {
        if (this.currentMode == null) {
            return;
        }
        // The lock goes into both the preview and the capture flow so stills match the preview.
        // The single preview capture puts it into effect at once.
        this.currentMode.getPreviewFlow().setParameter(CaptureRequest.CONTROL_AE_LOCK, Boolean.valueOf(lock));
        this.currentMode.getCaptureFlow().setParameter(CaptureRequest.CONTROL_AE_LOCK, Boolean.valueOf(lock));
        this.currentMode.getPreviewFlow().capture(null);
    }

    private boolean shouldTriggerAe(int aeState, int aeMode, int flashMode) {
        // aeMode 3 with flashMode 1 is camera2 ON_ALWAYS_FLASH with a SINGLE flash, which always
        // needs a trigger. This relies on setCharacteristics having been called.
        boolean isFlashOpen = aeMode == 3 && flashMode == 1;
        boolean isIgnoreAeTriggerNow;
        boolean needTriggerByState;
        // Qualcomm front camera: no trigger if the capability flag says to ignore it. No trigger
        // either if AE already reports its final state, which is FLASH_REQUIRED for ON_AUTO_FLASH
        // (aeMode 2) and CONVERGED for other modes.
        if (CustomConfigurationUtil.isQualcommPlatform() && CameraUtil.getCameraId(this.characteristics) == ConstantValue.CAMERA_FRONT_ID) {
            isIgnoreAeTriggerNow = Boolean.TRUE.equals(this.characteristics.get(CameraCapabilityKeys.ignoreAeTriggerInCapture));
            needTriggerByState = !(isIgnoreAeTriggerNow || (aeMode == 2 ? aeState == 4 : aeState == 2));
        } else {
            isIgnoreAeTriggerNow = Boolean.TRUE.equals(this.characteristics.get(CameraCapabilityKeys.ignoreAeTriggerExcludeFlashCapture));
            // With the flag set, only FLASH_REQUIRED needs a trigger. Otherwise any state but
            // CONVERGED does. Example: aeMode 1, state 1 (SEARCHING), flag unset gives
            // needTriggerByState true, so a trigger is sent.
            needTriggerByState = !(isIgnoreAeTriggerNow ? aeState != 4 : aeState == 2);
        }
        // AE mode and AE state both 0 never trigger
        boolean shouldDoAeTrigger = (isFlashOpen || needTriggerByState) && !(aeMode == 0 && aeState == 0);
        RulerTitleConvertor.logDebugWithBuilder(new StringBuilder("isFlashOn=").append(isFlashOpen).append(",aeState=").append(aeState).append(",aeMode=").append(aeMode).append(",isIgnoreAeTriggerNow=").append(isIgnoreAeTriggerNow).append(",shouldDoAeTrigger="), shouldDoAeTrigger, "b");
        return shouldDoAeTrigger;
    }

    public MeteringMode getMeteringMode() {
        return this.focusOperation.getMeteringMode();
    }

    public void hideExposureIndicator() {
        if (isExposureIndicatorActive()) {
            ((ExposureIndicator) this.indicator).hideFirst();
        }
    }

    public boolean isAssistEnabled() {
        return this.assistEnabled;
    }

    public boolean isAeAssistAllowed() {
        // Front cameras are refused at once, as is a missing UI service.
        boolean allowed = false;
        if (this.uiService == null) {
            return false;
        }
        boolean isFrontCase = CameraUtil.isFrontCamera(this.characteristics);
        if (isFrontCase) {
            return false;
        }
        String flashValue = this.uiService.getFeatureValue(FeatureId.FLASH, null);
        // Flash "on" always qualifies, but "auto" qualifies only when AE currently reports
        // FLASH_REQUIRED.
        if (("auto".equals(flashValue) && this.aeState == 4) || "on".equals(flashValue)) {
            allowed = true;
        }
        // The camera must also support AE triggering, and AE must need a trigger right now.
        if (!allowed || !this.aeTriggerSupported || !shouldTriggerAe(this.aeState, this.aeMode, this.flashMode)) {
            allowed = false;
        }
        // isFrontCase is always false at this point, so the result equals allowed.
        return allowed ? true : isFrontCase;
    }

    public boolean isExposureIndicatorActive() {
        boolean hdrMode = false;
        // The preview request builder may be absent, and then HDR is treated as off.
        if (!(this.currentMode == null || this.currentMode.getPreviewFlow().getRequestBuilder() == null)) {
            Byte h = this.currentMode.getPreviewFlow().getRequestBuilder().get(CaptureMetadataKeys.sensorHdrMode);
            if (h != null && h.byteValue() == (byte) 1) {
                hdrMode = true;
            }
        }
        // True only when the indicator is an ExposureIndicator and the preview request does not
        // set sensorHdrMode to 1.
        if ((hdrMode || !(this.indicator instanceof ExposureIndicator)) ? false : true) {
            return true;
        }
        return false;
    }

    public void sendAePreCaptureTrigger(boolean needSendAePreCaptureTrigger) {
        boolean triggerActive = false;
        CameraLogHelper.logDebugWithFlag("preSendAePreCaptureTrigger ", needSendAePreCaptureTrigger, "b");
        // Writes START (1) or IDLE (0) for the next preview requests; only START marks a trigger
        // as sent.
        if (needSendAePreCaptureTrigger) {
            this.currentMode.getPreviewFlow().setParameter(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, Integer.valueOf(1));
            this.aeTriggerSent = true;
        } else {
            this.currentMode.getPreviewFlow().setParameter(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, Integer.valueOf(0));
        }
        if (needSendAePreCaptureTrigger) {
            triggerActive = true;
        }
        this.aeTriggerActive = triggerActive;
    }

    public void showExposureIndicator(Rect region) {
        if (isExposureIndicatorActive()) {
            ((ExposureIndicator) this.indicator).showFirst(region);
        }
    }

    @Override
    public void applyAssistFunction(Point position) {
        if (position != null) {
            // A tap builds a region from holder.CurrentModeHolder.toRegion with scale 1.5f and
            // locks exposure there with value 0.0f. A null position unlocks back to the default
            // region.
            this.focusOperation.lock(null, holder.CurrentModeHolder.toRegion(position, 1.5f), Float.valueOf(0.0f), null);
        } else {
            this.focusOperation.unlock(FocusRegion.DefaultRegion, null, 0);
        }
    }

    @Override
    public void cancelUnlock() {
        this.focusOperation.cancelUnlock();
    }

    @Override
    public void destroy() {
        // Clears the precapture state and the pending promise without completing it. The
        // "front_hdr" listener added in setMode is removed here.
        this.focusOperation.cancelUnlock();
        this.aeTriggerActive = false;
        this.preCaptureState = DEFAULT_ZERO;
        this.preCapturePromise = null;
        if (this.menuService != null) {
            this.menuService.removeMenuConfigurationListener(this.menuListener, "front_hdr");
        }
    }

    @Override
    public Range<Float> getRange() {
        return this.focusOperation.getRange();
    }

    @Override
    public Rational getStep() {
        return this.focusOperation.getStep();
    }

    @Override
    public void hideAssist(boolean keep) {
        // The indicator is hidden in every case; keep only decides whether the metering lock
        // survives.
        this.indicator.hide(true, true);
        if (!keep) {
            this.focusOperation.unlock(FocusRegion.DefaultRegion, null, 0);
        }
    }

    @Override
    public void hideMaster() {
    }

    @Override
    public void hideOnMaster() {
    }

    @Override
    public void keepMaster() {
    }

    @Override
    public int lock(FocusRegion mode, RectRegion region, Comparable focus, Object locker) {
        // focus must be a Float, because it is cast before it is passed on; the locker argument is
        // ignored.
        return this.focusOperation.lock(mode, region, (Float) focus, null);
    }

    @Override
    public void resetAssist(long autoLock) {
        this.indicator.reset(autoLock);
    }

    @Override
    public void resetMaster(long delay) {
    }

    @Override
    public void setAssistPersist(boolean isPersist) {
        // Persisting the assist also locks AE in the preview and capture requests; it does nothing
        // when no mode is set.
        setAeLock(isPersist);
        this.indicator.setAssistPersist(isPersist);
    }

    @Override
    public void setCharacteristics(SilentCameraCharacteristics characteristics) {
        this.characteristics = characteristics;
        this.focusOperation.setCharacteristics(characteristics);
    }

    @Override
    public void setMode(Mode mode) {
        // With a null mode, the device handler from the previous mode is kept.
        this.currentMode = mode;
        this.focusOperation.setMode(mode);
        if (mode != null) {
            this.deviceHandler = mode.getPreviewFlow().getDeviceThreadHandler();
        }
        // Each call adds the listener and binds a new MeteringService; destroy removes the
        // listener.
        if (this.menuService != null) {
            this.menuService.addMenuConfigurationListener(this.menuListener, "front_hdr");
        }
        // Every mode change resets metering to touch-point.
        this.focusOperation.setMeteringMode(MeteringMode.TOUCH_POINT);
        MeteringService meteringService = new MeteringService()
        {
            @Override
            public boolean setMeteringMode(MeteringMode meteringMode) {
                FocusOperator.this.focusOperation.setMeteringMode(meteringMode);
                return true;
            }

            @Override
            public boolean setRegion(RectRegion region) {
                // Setting a region through the service unlocks metering onto that specific region
                // rather than locking it.
                FocusOperator.this.focusOperation.unlock(FocusRegion.SpecificRegion, region, 0);
                return true;
            }
        };
        this.platformService.bindExecutor(MeteringService.class, meteringService);
        // Without AE trigger support, the callbacks that drive precapture are never added, and
        // captures are not held for AE.
        if (mode != null && this.aeTriggerSupported) {
            mode.getPreviewFlow().addCaptureCallback(this.captureCallback);
            mode.getCaptureFlow().addPreCaptureHandler(this.preCaptureHandler);
            mode.getCaptureFlow().addCaptureProcessCallback(this.captureProcessCallback);
        }
    }

    @Override
    public void showAssist(Point position) {
        // The indicator is shown only while isExposureIndicatorActive holds, so it stays hidden
        // under sensor HDR.
        if (isExposureIndicatorActive()) {
            this.indicator.show(position, false, false);
        }
    }

    @Override
    public void unlock(FocusRegion mode, RectRegion region, long time) {
        this.focusOperation.unlock(mode, region, time);
    }
}
