/*
 * Runs exposure control for one camera mode: it wraps an ExposureOperationImpl for tap or region
 * metering, exposure lock and unlock, and the on-screen indicator, and, when enabled, runs an AE
 * precapture sequence before each still capture. setMode hooks three callbacks into the mode's
 * flows. The pre-capture handler sends a precapture trigger, keeps the capture promise and posts a
 * timeout. Each preview result then refreshes the cached AE state, AE mode and flash mode and
 * steps the preCaptureState machine until AE settles, when finishPreCapture releases the promise.
 * setCharacteristics must run before any capture, because the trigger decision reads the camera
 * characteristics.
 */
package com.huawei.camera2.function.focus.operation.exposure;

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

import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.RectRegion;
import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.api.platform.service.MeteringService;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.function.focus.RegionCalculator;
import com.huawei.camera2.function.focus.operation.ManualOperation;
import com.huawei.camera2.function.focus.operation.ManualOperator;
import com.huawei.camera2.function.focus.operation.ParameterSetter;
import com.huawei.camera2.function.focus.ui.ExposureIndicator;
import com.huawei.camera2.function.focus.ui.Indicator;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.CameraPerformanceRecorder;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CameraUtilHelper;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2.utils.constant.ConstantValue;
import com.huawei.camera2ex.CameraCharacteristicsEx;
import com.huawei.camera2ex.CaptureRequestEx;

/**
 *  Exposure operation adaptor
 */
public class ExposureOperatorImpl implements ManualOperator<Float>, ParameterSetter {
    private static final String TAG = ExposureOperatorImpl.class.getSimpleName();
    /**
     * Number of frames, counted from the first frame that answers the trigger, during which
     * FLASH_REQUIRED is ignored on platforms that are neither MTK nor Qualcomm. With 2, the first
     * and second answering frames are skipped and the third is honoured.
     */
    private static final int IGNORE_FRAME_COUNT_SINCE_TRIGGER = 2;
    /**
     * preCaptureState values: 0 means idle and ready for a new handler call, 1 means a trigger is
     * out and AE must reach converged, and 2 means PRECAPTURE was seen and AE must leave it.
     */
    private static final int STATE_WAITING_HANDLE_CAPTURE = 0;
    private static final int STATE_WAITING_STATE_CONVERGED = 1;
    private static final int STATE_WAITING_STATE_NON_PRECAPTURE = 2;
    /**
     * Sentinel for the cached result fields until the first preview result fills them; -1 equals
     * no AE state, so a decision made on it counts as not converged.
     */
    private static final int INVALID = -1;
    private final PlatformService platformService;
    private final boolean isNeedHandlePreCapture;
    private final boolean isNeedSetCompensation;
    private final UiServiceInterface uiService;
    private final MenuConfigurationService menuConfigurationService;
    private Indicator indicator;
    private Handler handler = null;
    private SilentCameraCharacteristics mCharacteristics;
    private Mode mode;
    private Promise preCapturePromise;
    private ExposureOperationImpl exposureOperation;
    /**
     * These four caches are written only by previewCaptureCallback, and are read by the
     * pre-capture handler and by isPreCaptureFlashRequired.
     */
    private int lastAeState = INVALID;
    private int lastSequenceId = INVALID;
    private int lastFlashMode = INVALID;
    private int lastAeMode = INVALID;
    /**
     * Sequence id returned by the preview capture that carried the START trigger; any result with
     * this id or a later one counts as the answer to the trigger.
     */
    private int lastTriggerSequenceId = INVALID;
    private boolean isTriggerResponded;
    /**
     * Set whenever START is written into the preview request, so cancelAePreCaptureTrigger sends
     * CANCEL at most once per START.
     */
    private boolean isNeedCancelAePreCapture = false;
    /** frame count since trigger responded */
    private int frameCountSinceTriggerResponsed = 0;
    private int preCaptureState = STATE_WAITING_HANDLE_CAPTURE;
    /**
     * True when preSendAePreCaptureTrigger already wrote START, so sendAeTrigger does not send a
     * second trigger. It is cleared by finishPreCapture, destroy and
     * preSendAePreCaptureTrigger(false).
     */
    private boolean isTriggerAlreadySent = false;
    /**
     * Posted by the pre-capture handler with the AE timeout threshold. If AE never settles it
     * releases the waiting capture and returns the state machine to idle.
     */
    private Runnable preCaptureTimeoutRunnable = () -> {
        Log.info(TAG, "preCaptureTimeout run");
        finishPreCapture();
        preCaptureState = STATE_WAITING_HANDLE_CAPTURE;
    };
    /**
     * Preview result listener, registered only when precapture handling is enabled; it runs on
     * every preview frame.
     */
    private HwCaptureCallback previewCaptureCallback = new HwCaptureCallback() {
        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
            Integer flashMode = result.get(CaptureResult.FLASH_MODE);
            if (flashMode != null) {
                lastFlashMode = flashMode;
            }
            Integer aeMode = result.get(CaptureResult.CONTROL_AE_MODE);
            if (aeMode != null) {
                lastAeMode = aeMode;
            }
            Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
            // Logs only when the AE state or the sequence id changes, so a steady state does not
            // log on every frame.
            if (aeState != null && (lastAeState != aeState || lastSequenceId != result.getSequenceId())) {
                lastAeState = aeState;
                lastSequenceId = result.getSequenceId();
                Log.debug(TAG, Log.Domain.RPT,
                        new StringBuilder("ae_state:").append(lastAeState).append(" sequenceId: ").append(lastSequenceId).append(" ae_lock: ")
                                .append(result.get(CaptureResult.CONTROL_AE_LOCK)).toString());
            }
            // Without a pending promise no precapture is running, so only the caches are updated.
            if (preCapturePromise == null) {
                return;
            }
            // The first result at or after the trigger's sequence marks the trigger as answered
            // and restarts the counter, so this frame is counted as 1 just below.
            if (result.getSequenceId() >= lastTriggerSequenceId && !isTriggerResponded) {
                frameCountSinceTriggerResponsed = 0;
                isTriggerResponded = true;
            }
            if (isTriggerResponded) {
                frameCountSinceTriggerResponsed++;
            }
            // Results without an AE state leave the state machine where it is.
            if (aeState != null) {
                processPreCapture(aeState, result.getSequenceId());
            }
        }
    };
    /**
     * Capture-flow step that decides whether a capture has to wait for AE precapture. The capture
     * resumes only after done(), and cancel() aborts it.
     */
    private Mode.CaptureFlow.PreCaptureHandler preCaptureCallback = new Mode.CaptureFlow.PreCaptureHandler() {
        @Override
        public void handle(@NonNull CaptureParameter parameter, @NonNull Promise promise) {
            // A precapture that is still running makes any new request fail rather than overlap
            // it.
            if (preCaptureState != STATE_WAITING_HANDLE_CAPTURE) {
                Log.warn(TAG, new StringBuilder("preCaptureState = ").append(preCaptureState).append(" cancel pre capture").toString());
                promise.cancel();
                return;
            }
            // The LCD path already sent its own trigger. The flag is cleared and the capture goes
            // on at once.
            if (parameter.isLcdSentAeTrigger()) {
                Log.debug(TAG, "LCD controller has already sent ae trigger, no need to send again");
                parameter.handleLcdAeTrigger(false);
                promise.done();
                return;
            }
            // Decided from the cached values of the last preview result, so when AE is already
            // ready the capture proceeds with no trigger.
            if (!shouldDoAeTrigger(lastAeState, lastAeMode, lastFlashMode)) {
                CameraPerformanceRecorder.onAeFinished();
                promise.done();
                return;
            }
            // A click-down capture that would need a trigger is cancelled instead of waiting.
            if (parameter.isClickDownCapture()) {
                promise.cancel();
                return;
            }
            // sendAeTrigger moves the state to 1 first. The stored promise is then released by
            // finishPreCapture, either from preview results or from the timeout.
            sendAeTrigger(mode);
            preCapturePromise = promise;
            if (handler != null) {
                // With no handler, which happens before a non-null mode has been set, no timeout
                // is posted and only AE results can release the promise.
                handler.postDelayed(preCaptureTimeoutRunnable, CameraUtilHelper.getAeTimeoutThreshold(mCharacteristics));
            }
        }
        @Override
        public int getRank() {
            return 33;
        }
    };
    /**
     * Whether the capture is cancelled or completes, any pending trigger is cancelled on MTK so AE
     * does not stay in precapture.
     */
    private Mode.CaptureFlow.CaptureProcessCallback captureProcessCallback = new CameraCaptureProcessCallback() {
        @Override
        public void onCaptureProcessCanceled() {
            cancelAePreCaptureTrigger();
        }

        @Override
        public void onCaptureProcessCompleted(CaptureParameter mParameter, TotalCaptureResult result) {
            cancelAePreCaptureTrigger();
        }
    };
    private MenuConfigurationService.MenuConfigurationListener frontHdrListener = new MenuConfigurationService.MenuConfigurationListener() {
        @Override
        public void onConfigurationChanged(final int key, @NonNull final String path, @NonNull final String value) {
            // Switching the front_hdr menu value to on hides the indicator and unlocks exposure to
            // the default region.
            if ("on".equals(value)) {
                hideAssist(false);
            }
        }
        @Override
        public void onStoredConfigurationChanged(final int key, @NonNull final String path, @NonNull final String value) {
        }
    };

    /**
     * needHandlePreCapture decides whether setMode registers the precapture callbacks and whether
     * isPreCaptureFlashRequired can return true. needSetCompensation is passed to the operation
     * and returned by isNeedSetAeCompensation.
     */
    public ExposureOperatorImpl(@NonNull Indicator indicator, boolean needHandlePreCapture, boolean needSetCompensation, @NonNull PlatformService platformService, @NonNull Context context) {
        this.indicator = indicator;
        this.isNeedHandlePreCapture = needHandlePreCapture;
        this.platformService = platformService;
        this.uiService = ActivityUtil.getUiService(context);
        this.menuConfigurationService = platformService.getService(MenuConfigurationService.class);
        this.isNeedSetCompensation = needSetCompensation;
        this.exposureOperation = new ExposureOperationImpl(needSetCompensation);
        indicator.setOperation(exposureOperation);
    }

    /**
     * Acts only on MTK and only if a START is outstanding; the CANCEL value stays in the preview
     * request parameters.
     */
    private void cancelAePreCaptureTrigger() {
        if (Util.isMtkPlatform() && isNeedCancelAePreCapture) {
            Log.debug(TAG, "cancel ae precapture trigger");
            isNeedCancelAePreCapture = false;
            mode.getPreviewFlow().setParameter(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
                    CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_CANCEL);
        }
    }

    /**
     * Removes the pending timeout, releases the promise at most once and clears the trigger-sent
     * flag. It does not touch preCaptureState, so each caller sets that itself.
     */
    private void finishPreCapture() {
        if (handler != null) {
            handler.removeCallbacks(preCaptureTimeoutRunnable);
        }
        if (preCapturePromise != null) {
            CameraPerformanceRecorder.onAeFinished();
            preCapturePromise.done();
            preCapturePromise = null;
        }
        isTriggerAlreadySent = false;
    }

    /**
     * HDR is active when the preview request builder holds a sensor HDR mode byte of 1; with no
     * mode or no builder it reports false.
     */
    private boolean isHdrMode() {
        if (this.mode != null && null != this.mode.getPreviewFlow().getRequestBuilder()) {
            Byte value = this.mode.getPreviewFlow().getRequestBuilder().get(CaptureRequestEx.HUAWEI_SENSOR_HDR_MODE);
            return null != value && value == 1;
        }
        return false;
    }

    /**
     * Steps the precapture state machine for one preview result. Example: trigger sent (state 1),
     * then answering frames PRECAPTURE, PRECAPTURE, CONVERGED: the first moves to state 2 and the
     * third returns to state 0 and releases the capture.
     */
    private void processPreCapture(final int aeState, final int sequenceId) {
        switch (preCaptureState) {
            case STATE_WAITING_HANDLE_CAPTURE:
                // In idle with a capture waiting, the capture is released if AE no longer needs a
                // trigger; otherwise a trigger is sent and the state moves to 1.
                if (!shouldDoAeTrigger(aeState, lastAeMode, lastFlashMode)) {
                    finishPreCapture();
                    return;
                }
                sendAeTrigger(this.mode);
                break;
            case STATE_WAITING_STATE_CONVERGED:
                if (this.isTriggerResponded) {
                    // FLASH_REQUIRED just after the trigger is skipped on platforms other than MTK
                    // and Qualcomm. For example, at counter 2 it is ignored, and at counter 3 it
                    // finishes the precapture below.
                    boolean ignoredState = aeState == CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED
                            && (Util.isMtkPlatform() || CustomConfigurationUtil.isQualcommPlatform() ? false : true)
                            && frameCountSinceTriggerResponsed <= IGNORE_FRAME_COUNT_SINCE_TRIGGER;
                    if (ignoredState) {
                        Log.warn(TAG, Log.Domain.RPT, new StringBuilder("Ignore frame ").append(frameCountSinceTriggerResponsed)
                                .append(" right just after trigger").toString());
                    } else if (aeState == CaptureResult.CONTROL_AE_STATE_PRECAPTURE) {
                        preCaptureState = STATE_WAITING_STATE_NON_PRECAPTURE;
                        Log.debug(TAG, "GOT PRECAPTURE, start waiting none precapture.");
                    } else if (aeState == CaptureResult.CONTROL_AE_STATE_CONVERGED || aeState == CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED) {
                        preCaptureState = STATE_WAITING_HANDLE_CAPTURE;
                        Log.debug(TAG, "GOT CONVERGED, finsh precapture.");
                        finishPreCapture();
                    } else {
                        Log.debug(TAG, "processPreCapture: Ignore this case.");
                    }
                } else {
                    //dont update
                    Log.debug(TAG, "ignored state, current sequence id: " + sequenceId + " is smaller than last trigger sequence id: "
                            + lastTriggerSequenceId);
                }
                break;
            case STATE_WAITING_STATE_NON_PRECAPTURE:
                // Any state other than PRECAPTURE, including converged, inactive or locked, ends
                // the sequence.
                if (aeState != CaptureResult.CONTROL_AE_STATE_PRECAPTURE) {
                    preCaptureState = STATE_WAITING_HANDLE_CAPTURE;
                    Log.debug(TAG, "GOT NONE PRECAPTURE, finsh precapture.");
                    finishPreCapture();
                }
                break;
            default:
                break;
        }
    }

    /**
     * If preSendAePreCaptureTrigger already wrote START, no new capture is made, so there is no
     * sequence id to wait for and the trigger is treated as answered at once. Otherwise START is
     * written, one preview capture is issued to get its sequence id, and the answered flag is
     * reset. Either way the counter restarts and the state moves to waiting for converged.
     */
    private void sendAeTrigger(Mode mode) {
        if (isTriggerAlreadySent) {
            isTriggerResponded = true;
            Log.debug(TAG, "start waiting converged. trigger has already sent");
        } else {
            mode.getPreviewFlow().setParameter(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
                    CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START);
            isNeedCancelAePreCapture = true;
            lastTriggerSequenceId = this.mode.getPreviewFlow().capture(null);
            isTriggerResponded = false;
            Log.debug(TAG, new StringBuilder("start waiting converged. trigger sequence id: ").append(lastTriggerSequenceId).toString());
        }
        frameCountSinceTriggerResponsed = 0;
        preCaptureState = STATE_WAITING_STATE_CONVERGED;
    }

    /**
     * Writes the lock to both the preview and capture flows so the still capture keeps the
     * preview's exposure, then issues one preview capture so the lock applies now. It does nothing
     * until a mode is set.
     */
    private void setAeLock(boolean isLock) {
        if (mode == null) {
            return;
        }
        mode.getPreviewFlow().setParameter(CaptureRequest.CONTROL_AE_LOCK, isLock);
        mode.getCaptureFlow().setParameter(CaptureRequest.CONTROL_AE_LOCK, isLock);
        mode.getPreviewFlow().capture(null);
    }

    /**
     * On a Qualcomm front camera, a trigger is needed unless the device flag says to ignore it or
     * AE is already ready; ready means FLASH_REQUIRED in auto-flash mode and CONVERGED otherwise.
     * Elsewhere, with the exclude-flash ignore flag set a trigger is needed only for
     * FLASH_REQUIRED, and without it for any state other than CONVERGED.
     */
    private boolean shouldDoAeTrigger(int aeState, int aeMode, int flashMode) {
        // An always-flash AE mode with single flash forces a trigger, whatever the AE state.
        boolean isFlashOn = aeMode == CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH && flashMode == CaptureRequest.FLASH_MODE_SINGLE;
        boolean isIgnoreAeTriggerNow;
        boolean isAeTriggerNeeded;
        if (CustomConfigurationUtil.isQualcommPlatform() && (CameraUtil.getCameraId(mCharacteristics) == ConstantValue.CAMERA_FRONT_ID)) {
            isIgnoreAeTriggerNow = Boolean.TRUE.equals(mCharacteristics.get(CameraCharacteristicsEx.HW_IGNORE_AE_TRIGGER_IN_CAPTURE));
            boolean isAeStateReady = aeMode == CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH
                    ? aeState == CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED
                    : aeState == CaptureResult.CONTROL_AE_STATE_CONVERGED;
            isAeTriggerNeeded = !isIgnoreAeTriggerNow && !isAeStateReady;
        } else {
            isIgnoreAeTriggerNow = Boolean.TRUE.equals(mCharacteristics.get(CameraCharacteristicsEx.HW_IGNORE_AE_TRIGGER_IN_CAPTURE_EXCLUDE_FLASH));
            isAeTriggerNeeded = isIgnoreAeTriggerNow
                    ? aeState == CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED
                    : aeState != CaptureResult.CONTROL_AE_STATE_CONVERGED;
        }

        //needn't to trigger AE, if AE mode is off
        boolean shouldDoAeTrigger = isFlashOn || isAeTriggerNeeded;
        // AE off with state INACTIVE overrides everything, including the forced flash trigger.
        if (aeMode == CaptureRequest.CONTROL_AE_MODE_OFF && aeState == CaptureResult.CONTROL_AE_STATE_INACTIVE) {
            shouldDoAeTrigger = false;
        }

        Log.debug(TAG, new StringBuilder("isFlashOn=").append(isFlashOn).append(",aeState=").append(aeState).append(",aeMode=").append(aeMode)
                .append(",isIgnoreAeTriggerNow=").append(isIgnoreAeTriggerNow).append(",shouldDoAeTrigger=").append(shouldDoAeTrigger).toString());
        return shouldDoAeTrigger;
    }

    /**
     * A tapped point locks metering on a tap region sized by a factor of 1.5 around it; a null
     * point unlocks to the default region at once.
     */
    @Override
    public void applyAssistFunction(Point point) {
        if (point != null) {
            exposureOperation.lock(null, RegionCalculator.calculateTapRegion(point, 1.5f), 0f, null);
        } else {
            exposureOperation.unlock(ManualOperation.FocusRegion.DefaultRegion, null, 0L);
        }
    }

    @Override
    public void cancelUnlock() {
        exposureOperation.cancelUnlock();
    }

    /**
     * Returns the state machine to idle so the next mode starts clean, and removes the front_hdr
     * listener that setMode added.
     */
    @Override
    public void destroy() {
        exposureOperation.cancelUnlock();
        isTriggerAlreadySent = false;
        preCaptureState = STATE_WAITING_HANDLE_CAPTURE;
        preCapturePromise = null;
        if (menuConfigurationService != null) {
            menuConfigurationService.removeMenuConfigurationListener(frontHdrListener, "front_hdr");
        }
    }

    public MeteringService.MeteringMode getMeteringMode() {
        return exposureOperation.getMeteringMode();
    }

    @Override
    public Range<Float> getRange() {
        return exposureOperation.getRange();
    }

    @Override
    public Rational getStep() {
        return exposureOperation.getStep();
    }

    @Override
    public void hideAssist(boolean isShowParam) {
        // When isShowParam is false, the exposure region is also reset to the default with no
        // delay.
        indicator.hide(true, true);
        if (!isShowParam) {
            exposureOperation.unlock(ManualOperation.FocusRegion.DefaultRegion, null, 0L);
        }
    }

    public void hideAssistFirst() {
        // isSupportExposure includes the instanceof check that the cast relies on.
        if (isSupportExposure()) {
            ((ExposureIndicator) indicator).hideFirst();
        }
    }

    public boolean isNeedSetAeCompensation() {
        return isNeedSetCompensation;
    }

    /**
     * Flash precapture is required only on a rear camera, with flash set to on or set to auto
     * while the last AE state was FLASH_REQUIRED, with precapture handling enabled, and when the
     * trigger decision also says yes.
     */
    public boolean isPreCaptureFlashRequired() {
        if (uiService == null) {
            return false;
        }
        if (CameraUtil.isFrontCamera(mCharacteristics)) {
            return false;
        }
        String flashMode = uiService.getFeatureValue(FeatureId.FLASH, null);
        boolean isNeedSetFlashMode = ("auto".equals(flashMode) && lastAeState == CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED) || "on".equals(
                flashMode);
        return isNeedSetFlashMode && isNeedHandlePreCapture && shouldDoAeTrigger(lastAeState, lastAeMode, lastFlashMode);
    }

    public boolean isSupportExposure() {
        return !isHdrMode() && indicator instanceof ExposureIndicator;
    }

    /**
     * With true, START is written into the preview parameters without a capture, so it goes out
     * with the next preview request, and the flag stops sendAeTrigger from sending it again. With
     * false, the trigger is set back to IDLE.
     */
    public void preSendAePreCaptureTrigger(boolean isShowParam) {
        Log.debug(TAG, "preSendAePreCaptureTrigger " + isShowParam);
        if (isShowParam) {
            mode.getPreviewFlow().setParameter(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
                    CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START);
            isNeedCancelAePreCapture = true;
            isTriggerAlreadySent = true;
        } else {
            mode.getPreviewFlow().setParameter(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
                    CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_IDLE);
            isTriggerAlreadySent = false;
        }
    }

    /**
     * The master-control calls of ManualOperator have no effect for exposure.
     */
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
    public void resetMaster(long mTimeOut) {
    }

    @Override
    public void resetAssist(long timeOut) {
        indicator.reset(timeOut);
    }

    /**
     * Persisting the assist locks AE on the preview and capture flows; clearing it releases the
     * lock; the indicator follows either way.
     */
    @Override
    public void setAssistPersist(boolean state) {
        if (state) {
            setAeLock(true);
        } else {
            setAeLock(false);
        }
        indicator.setAssistPersist(state);
    }

    /**
     * Must be set before capture, as shouldDoAeTrigger reads these characteristics without a null
     * check.
     */
    @Override
    public void setCharacteristics(SilentCameraCharacteristics characteristics) {
        mCharacteristics = characteristics;
        exposureOperation.setCharacteristics(characteristics);
    }

    /**
     * Takes the mode's device-thread handler for precapture timeouts, resets metering to
     * TOUCH_POINT, and binds a MeteringService that forwards to the operation. Each call adds the
     * front_hdr listener again and, when precapture handling is enabled, registers the three
     * capture callbacks again.
     */
    @Override
    public void setMode(Mode mode) {
        this.mode = mode;
        exposureOperation.setMode(mode);
        if (mode != null) {
            handler = mode.getPreviewFlow().getDeviceThreadHandler();
        }
        if (menuConfigurationService != null) {
            menuConfigurationService.addMenuConfigurationListener(frontHdrListener, "front_hdr");
        }
        exposureOperation.setMeteringMode(MeteringService.MeteringMode.TOUCH_POINT);
        platformService.bindExecutor(MeteringService.class, new MeteringService() {
            @Override
            public boolean setMeteringMode(MeteringService.MeteringMode mode) {
                return exposureOperation.setMeteringMode(mode);
            }

            @Override
            public boolean setRegion(RectRegion rectRegion) {
                // A platform region request unlocks to that specific region with no delay and
                // always reports success.
                exposureOperation.unlock(ManualOperation.FocusRegion.SpecificRegion, rectRegion, 0L);
                return true;
            }
        });
        if (mode != null && isNeedHandlePreCapture) {
            mode.getPreviewFlow().addCaptureCallback(previewCaptureCallback);
            mode.getCaptureFlow().addPreCaptureHandler(preCaptureCallback);
            mode.getCaptureFlow().addCaptureProcessCallback(captureProcessCallback);
        }
    }

    @Override
    public void showAssist(Point point) {
        // The indicator is shown only outside HDR mode and only for an exposure indicator.
        if (isSupportExposure()) {
            indicator.show(point, false, false);
        }
    }

    public void showAssistFirst(Rect region) {
        if (isSupportExposure()) {
            ((ExposureIndicator) indicator).showFirst(region);
        }
    }

    @Override
    public void unlock(ManualOperation.FocusRegion focusRegion, RectRegion rectRegion, long delayUnlockTime) {
        this.exposureOperation.unlock(focusRegion, rectRegion, delayUnlockTime);
    }

    /**
     * Returns the operation's result; the info argument is not forwarded and null is passed
     * instead.
     */
    @Override
    public int lock(ManualOperation.FocusRegion focusRegion, RectRegion region, Float value, Object info) {
        return this.exposureOperation.lock(focusRegion, region, value, null);
    }

}
