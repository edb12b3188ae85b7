/*
 * Coordinates autofocus for a camera mode by routing touch, lock, unlock, focus-mode and
 * pre-capture requests to a replaceable focus state object, and feeding that state the autofocus
 * progress derived from preview results. Each preview result records the lens focus distance and,
 * after a frame-order check, goes to AutoFocusNotifier, whose callbacks reach the current state.
 * The state reports back through an inner StateController, which forwards events to the one-shot
 * touch callback or the long-lived FocusStateCallback, swaps states, and completes the pre-capture
 * promise. Most public entry points and result handling synchronize on this object, and setMode
 * must run before capture flows or metering changes are used.
 */
package com.huawei.camera2.function.focus.operation.focus;

import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.Face;
import android.os.Handler;
import android.os.Looper;
import android.util.Range;
import android.util.Rational;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.VideoFlow;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.RectRegion;
import com.huawei.camera2.api.platform.service.FaceDetectionService;
import com.huawei.camera2.api.platform.service.FocusService;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.function.focus.IfocusContext;
import com.huawei.camera2.function.focus.OperatorControllerImpl;
import com.huawei.camera2.function.focus.StateController;
import com.huawei.camera2.function.focus.operation.ManualOperation;
import com.huawei.camera2.function.focus.operation.ManualOperator;
import com.huawei.camera2.function.focus.operation.ParameterSetter;
import com.huawei.camera2.function.focus.operation.exposure.ExposureOperatorImpl;
import com.huawei.camera2.function.focus.operation.focus.state.BaseState;
import com.huawei.camera2.function.focus.operation.focus.state.DefaultState;
import com.huawei.camera2.function.focus.operation.focus.state.FocusProperties;
import com.huawei.camera2.function.focus.ui.Indicator;
import com.huawei.camera2.utils.CameraPerformanceRecorder;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2ex.CameraCharacteristicsEx;
import com.huawei.camera2ex.CaptureRequestEx;

import java.util.Objects;

public class FocusOperatorImpl implements ManualOperator<Float>, ParameterSetter {
    private static final String TAG = "FocusOperatorImpl";
    /**
     * Longest wait, in milliseconds, for a pre-capture focus before finishFreCaptureOnAfTimeout
     * finishes it anyway and releases the stored promise.
     */
    private static final long AF_TIMEOUT_MS = 6000;
    private static final int TIME_DELAY = 100;
    private static final int TIME_DELAY_100 = 100;
    /**
     * Delay passed to unlockFocus by hideMaster, so focus stays locked for three seconds after the
     * indicator is hidden.
     */
    private static final int UNLOCK_DELAY_AFTER_HIDE_MASTER = 3000;
    private static final String NULL = "null";
    private static final String FOCUS_STATE = "FOCUS_STATE: ";
    private static final String END = ")";
    private static final String COMMA = ",";
    private static final String END_ARG = "]";
    /**
     * Sentinel for lastFrameNumber, below any real frame number, so the first result after
     * construction or resetFrameNumber always passes the ordering check.
     */
    private static final int DEFAULT_FRAME_NUM = -1;
    private final OperatorControllerImpl operatorController;
    private final FocusOperationImpl focusOperationImpl;
    private final ManualOperator meteringOperator;
    private final AutoFocusNotifier autoFocusNotifier;
    private final Indicator indicator;
    private Mode mode;
    /**
     * Active focus state; every public call and notifier event is delegated to it, and it is
     * replaced only through stateControllerImpl.switchState.
     */
    private BaseState currentState;
    /**
     * Promise of a capture waiting for focus; non-null only between handlePreCapture and
     * onPreCaptureFinish or resetFocus, and its presence makes resetFocusNotInCapture skip
     * resetting.
     */
    private Promise captureHandlerPromise;
    /**
     * Bound to the main looper so promise completion, indicator resets and the AF timeout all run
     * there regardless of which thread delivered the event.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private FocusService.FocusStateCallback focusStateCallback;

    private IfocusContext mFocusContext;

    public FocusOperatorImpl(@NonNull final Indicator indicator, @NonNull final ManualOperator meteringOperator,
                             @NonNull final OperatorControllerImpl operatorController, @NonNull IfocusContext context,
                             Indicator indicatorSecond) {
        this.meteringOperator = meteringOperator;
        this.operatorController = operatorController;
        mFocusContext = context;
        // operationCallback and stateControllerImpl are field initializers, so they already exist
        // when this constructor body runs and can be passed on here.
        this.focusOperationImpl = new FocusOperationImpl(operationCallback, mFocusContext);
        this.indicator = indicator;
        indicator.setOperation(this.focusOperationImpl);
        final FocusProperties focusProperties = new FocusProperties(indicator, meteringOperator, indicatorSecond);
        this.currentState = new DefaultState(stateControllerImpl, focusOperationImpl, focusProperties);
        // Set by onFocusCompleted and consumed by onFocusMoveStop or onUnlock, which decide
        // whether a finished touch focus needs extra unlocking.
        isTouchFocusCompleted = false;
        autoFocusNotifier = new AutoFocusNotifier(new AutoFocusNotifier.AutoFocusStateCallback() {
            @Override
            public void onFocusMoveStart(RectRegion rectRegion) {
                // The touched region is passed to the state only when the focus properties say
                // focus follows the touched region; otherwise the state gets null.
                final RectRegion onTouchedRegion = focusProperties.isFocusOnTouchedRegion() ? rectRegion : null;
                currentState.onFocusMoveStart(onTouchedRegion);
            }

            @Override
            public void onFocusMoveStop(boolean trigger) {
                currentState.onFocusMoveStop(trigger);
                // Only a move that stops after a completed touch focus and without a trigger is
                // handled here; the flag is cleared in that case so it fires once.
                if (isTouchFocusCompleted) {
                    if (!trigger) {
                        // When focus does not follow the touched region, clear both assist
                        // indicators and unlock with an empty region and zero delay.
                        if (!focusProperties.isFocusOnTouchedRegion()) {
                            operatorController.applyAssistFunction(null);
                            meteringOperator.applyAssistFunction(null);
                            currentState.unlockFocus(new RectRegion(0, 0, 0, 0, 0), 0);
                        }
                        isTouchFocusCompleted = false;
                    }
                }
            }

            @Override
            public void onFocusCompleted(boolean isSuccess) {
                Log.info(TAG, Log.Domain.RPT,
                        currentState.getClass().getSimpleName() + " onFocusCompleted, success=" + isSuccess);
                currentState.onFocusCompleted(isSuccess);
                // Marks the completion so the next untriggered focus-move stop, or the next unlock
                // when AE runs without AF, can react to it.
                isTouchFocusCompleted = true;
            }

        }, mFocusContext);
    }

    /**
     * Registers capture-process hooks that reset indicators when a capture starts or fails and
     * tell the state when it completes; isVideo is computed once from the flow type at
     * registration.
     */
    private void addCaptureProcessCallback(final Mode mode) {
        final boolean isVideo = mode.getCaptureFlow() instanceof VideoFlow;
        mode.getCaptureFlow().addCaptureProcessCallback(new CameraCaptureProcessCallback() {
            @Override
            public void onCaptureProcessStarted(@NonNull Mode.UserEventType type) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // With persist requested, indicators stay during the capture; the flag is
                        // cleared again on completion through
                        // operatorController.setAssistPersist(false).
                        if (!isNeedPersist) {
                            resetIndicators(TIME_DELAY_100);
                        }
                    }
                });
            }

            @Override
            public void onCaptureProcessCompleted(@NonNull CaptureParameter cameraParameter,
                                                  @NonNull TotalCaptureResult result) {
                Log.debug(TAG, FOCUS_STATE + currentState.getClass().getSimpleName() + " onCaptureCompleted()");
                currentState.onCaptureCompleted(isVideo);
                if (isNeedPersist) {
                    operatorController.setAssistPersist(false);
                }
            }

            @Override
            public void onCaptureProcessFailed(@NonNull CaptureFailure captureFailure) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.debug(TAG, FOCUS_STATE + currentState.getClass().getSimpleName() + " onCaptureProcessFailed()");
                        // A failed capture resets indicators at once rather than after the 100 ms
                        // used when a capture starts.
                        resetIndicators(0);
                    }
                });
            }
        });
    }

    /**
     * Decides whether a capture must wait for focus: finish at once, cancel, or lock focus and
     * keep the promise until onPreCaptureFinish or the AF timeout releases it.
     */
    private void handlePreCapture(CaptureParameter cameraParameter, Promise promise) {
        synchronized (FocusOperatorImpl.this) {
            // When pre-focus is skipped, or AE works without AF, the capture proceeds immediately;
            // a null promise falls through to the normal path.
            if ((isSkipPreFocus || mFocusContext.getIsCameraAeWithoutAf()) && promise != null) {
                promise.done();
                return;
            }
            boolean needPreAeTriggerDuringFocusing = needPreAeTriggerDuringFocusing();
            // A click-down capture is cancelled when a pre-AE flash trigger is needed or the
            // notifier reports no focus trigger is needed.
            if ((needPreAeTriggerDuringFocusing || !autoFocusNotifier.isFocusTriggerNeeded())
              && cameraParameter != null && cameraParameter.isClickDownCapture() && promise != null) {
                promise.cancel();
                return;
            }
            // Arms the 6000 ms safety timeout before locking, so a focus result that never arrives
            // cannot hold the capture forever; onPreCaptureFinish removes it.
            handler.postDelayed(finishPreCaptureOnAfTimeout, AF_TIMEOUT_MS);
            focusOperationImpl.cancelUnlock();
            Log.debug(TAG, FOCUS_STATE + currentState.getClass().getSimpleName() + " isLockFocus()");
            if (needPreAeTriggerDuringFocusing && exposureOperator != null) {
                exposureOperator.preSendAePreCaptureTrigger(true);
            }
            // lockFocus is always evaluated as the first operand; the false pre-AE trigger is sent
            // when the lock returned false or no pre-AE trigger is needed.
            if (!(currentState.lockFocus() && needPreAeTriggerDuringFocusing)
                    && exposureOperator != null) {
                exposureOperator.preSendAePreCaptureTrigger(false);
            }
            // Stored before onHandleCapture so the state can finish the pre-capture through
            // onPreCaptureFinish during or after that call.
            captureHandlerPromise = promise;
            Log.debug(TAG, FOCUS_STATE + currentState.getClass().getSimpleName() + " onHandleCapture()");
            currentState.onHandleCapture();
        }
    }

    /**
     * Hooks this operator into the mode's flows: a pre-capture handler at rank 30, a preview
     * result callback and the capture-process callbacks.
     */
    private void initCaptureHandler(final Mode mode) {
        mode.getCaptureFlow().addPreCaptureHandler(new Mode.CaptureFlow.PreCaptureHandler() {
            @Override
            public int getRank() {
                return 30;
            }

            @Override
            public void handle(@NonNull CaptureParameter cameraParameter, @NonNull final Promise promise) {
                handlePreCapture(cameraParameter, promise);
            }
        });
        mode.getPreviewFlow().addCaptureCallback(new HwCaptureCallback() {
            @Override
            public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
                                           @NonNull TotalCaptureResult result) {
                // Updated on every preview result, so focusDistance may become null when a result
                // lacks the key.
                focusDistance = result.get(CaptureResult.LENS_FOCUS_DISTANCE);
                // Applies a manual focus distance deferred by isSetFocusMode once the first known
                // distance arrives, then clears the request so it runs once.
                if (isNeedSetFocusDistanceLater && focusDistance != null) {
                    isSetFocusDistance(focusDistance);
                    isNeedSetFocusDistanceLater = false;
                }
                synchronized (FocusOperatorImpl.this) {
                    processCaptureResult(result);
                }
            }
        });
        addCaptureProcessCallback(mode);
    }

    /**
     * The master indicator is kept while focus is set not unlockable; the metering assist is
     * always reset with the same delay.
     */
    private synchronized void resetIndicators(long delayMs) {
        if (!isKeepIndicatorWhenCapture) {
            operatorController.resetMaster(delayMs);
        }
        meteringOperator.resetAssist(delayMs);
    }

    /**
     * Discards results older than the last seen frame so AutoFocusNotifier sees states in order;
     * equal frame numbers pass, e.g. last 41 then 40 is dropped, 41 or 42 is kept.
     */
    private void processCaptureResult(TotalCaptureResult result) {
        if (result == null) {
            return;
        }

        if (result.getFrameNumber() < lastFrameNumber) {
            Log.error(TAG, "frame number error: last is "
                    + lastFrameNumber
                    + " current is "
                    + result.getFrameNumber());
            return;
        }
        lastFrameNumber = result.getFrameNumber();

        autoFocusNotifier.onCaptureResult(result);
    }

    /**
     * Unlocks exposure after a touch focus was unlocked in AE-without-AF mode, when the biggest
     * face moves far enough, appears or disappears.
     */
    private final FaceDetectionService.FaceDetectionChangedCallback faceDetectionChangedCallback =
            new FaceDetectionService.FaceDetectionChangedCallback() {
        @Override
        public void onBiggestFaceRectChanged(Rect rect) {
            if (isTouchFocusCompletedUnlock) {
                // The first face seen after arming becomes the baseline; it stays null while no
                // face is reported.
                if (firstFaceRect == null) {
                    firstFaceRect = rect;
                }
                boolean shouldUnlock = false;
                // Moved means the left edge shifted more than FACE_MOVED_RATIO of the baseline
                // width, e.g. baseline left 100 and right 300 gives width 200 and threshold 40, so
                // a new left of 150 (shift 50) unlocks while 130 does not.
                if (firstFaceRect != null && rect != null && Math.abs(firstFaceRect.left - rect.left)
                        > Math.abs(firstFaceRect.left - firstFaceRect.right) * FACE_MOVED_RATIO) {
                    Log.info(TAG, "face moved distance exceeds ratio: " + FACE_MOVED_RATIO);
                    shouldUnlock = true;
                }
                // isScreenHasFace tracks presence across calls, so only a transition between no
                // face and some face counts as a change.
                if (rect != null && !isScreenHasFace) {
                    Log.info(TAG, "face from 0 to more");
                    isScreenHasFace = true;
                    shouldUnlock = true;
                } else if (rect == null && isScreenHasFace) {
                    Log.info(TAG, "face from more to 0");
                    isScreenHasFace = false;
                    shouldUnlock = true;
                } else {
                    Log.pass();
                }
                if (shouldUnlock) {
                    Log.info(TAG, "unlock exposure after touch focus unlocked and face changed");
                    stateControllerImpl.unlockExposure();
                    // Disarms the check and drops the baseline, so exposure is unlocked at most
                    // once per completed touch focus.
                    isTouchFocusCompletedUnlock = false;
                    firstFaceRect = null;
                }
            }
        }

        @Override
        public void onFaceStatisticsChanged(Face[] faces) {
        }

    };
    private FaceDetectionService faceDetectionService;

    private Rect firstFaceRect;

    /**
     * Fraction of the baseline face width that the left edge must move before exposure is
     * unlocked.
     */
    private static final double FACE_MOVED_RATIO = 0.2;

    /**
     * Receives lock, unlock and focus-mode changes from FocusOperationImpl; lock and unlock with a
     * way other than -1 set and clear that trigger in the notifier.
     */
    private final FocusOperationImpl.OperationCallback operationCallback = new FocusOperationImpl.OperationCallback() {
        @Override
        public void onLock(int way) {
            if (way != -1) {
                autoFocusNotifier.setTrigger(way, true);
            }
        }

        @Override
        public void onUnlock(int way) {
            if (way != -1) {
                autoFocusNotifier.setTrigger(way, false);
            }
            // Indicators are reset with no delay before the state hears of the unlock.
            resetIndicators(0);
            Log.debug(TAG, FOCUS_STATE + currentState.getClass().getSimpleName() + " onUnlock()");
            synchronized (FocusOperatorImpl.this) {
                currentState.onUnlock();
            }
            // Without a state callback the method returns early, so the AE-without-AF arming below
            // does not happen.
            if (focusStateCallback != null) {
                focusStateCallback.onUnLocked();
            } else {
                Log.error(TAG, "focusStateCallback is null");
                return;
            }
            // When AE works without AF, remember the completed touch focus so a face change can unlock exposure.
            if (isTouchFocusCompleted && mFocusContext.getIsCameraAeWithoutAf()) {
                isTouchFocusCompletedUnlock = true;
                isTouchFocusCompleted = false;
            }
        }

        @Override
        public void onFocusModeChanged(int type) {
            autoFocusNotifier.setFocusMode(type);
        }
    };
    /**
     * Set when MF is chosen before any lens focus distance is known; the next preview result with
     * a distance applies it.
     */
    private boolean isNeedSetFocusDistanceLater = false;
    private FocusService.FocusMode focusMode;
    private boolean isNeedPersist = false;
    private long lastFrameNumber = DEFAULT_FRAME_NUM;
    private boolean isSkipPreFocus = false;
    private Float focusDistance;
    /**
     * True while focus is set not unlockable; resetIndicators then leaves the master indicator
     * showing.
     */
    private boolean isKeepIndicatorWhenCapture;
    private boolean isTouchFocusCompleted;
    /**
     * Arms the face-change exposure unlock; set in onUnlock and cleared by
     * faceDetectionChangedCallback once it unlocks.
     */
    private boolean isTouchFocusCompletedUnlock;
    private FocusService.FocusStateCallback touchFocusCallback;
    private boolean isScreenHasFace;

    /**
     * Fires after AF_TIMEOUT_MS to finish a pending pre-capture even if focus never completed;
     * onPreCaptureFinish makes it a no-op when no promise is stored.
     */
    private final Runnable finishPreCaptureOnAfTimeout = new Runnable() {
        @Override
        public void run() {
            synchronized (FocusOperatorImpl.this) {
                stateControllerImpl.onPreCaptureFinish();
            }
        }
    };

    private ExposureOperatorImpl exposureOperator;
    /**
     * Callback surface for the focus states; event paths other than the touch ones call
     * focusStateCallback directly, so setStateCallback is expected to have run first.
     */
    private final StateController stateControllerImpl = new StateController() {

        // True only after onStart went to a touch callback; it routes the matching cancel or focus
        // result to that same callback.
        private boolean isTouchFocusStarted;

        @Override
        public void onStart(Point point, boolean byUser) {
            // A callback given to isTouchFocus takes this touch's events instead of
            // focusStateCallback.
            if (touchFocusCallback != null) {
                isTouchFocusStarted = true;
                touchFocusCallback.onStart(point, byUser);
            } else {
                focusStateCallback.onStart(point, byUser);
            }
        }

        @Override
        public void onCancelled() {
            // The touch callback is one-shot: after cancel or focus result it and the started flag
            // are cleared, so later events go to focusStateCallback.
            if (isTouchFocusStarted && touchFocusCallback != null) {
                touchFocusCallback.onCancelled();
                touchFocusCallback = null;
                isTouchFocusStarted = false;
            } else {
                focusStateCallback.onCancelled();
            }
        }

        @Override
        public void onUnLocked() {
            focusStateCallback.onUnLocked();
        }

        @Override
        public void onFocusModeChanged(FocusService.FocusMode newFocusMode) {
            focusStateCallback.onFocusModeChanged(newFocusMode);
        }

        @Override
        public boolean onFocused(boolean isFocused, boolean isAutoStart) {
            if (isTouchFocusStarted && touchFocusCallback != null) {
                touchFocusCallback.onFocused(isFocused, isAutoStart);
                touchFocusCallback = null;
                isTouchFocusStarted = false;
            } else {
                boolean shouldSetFocusDistance;
                synchronized (FocusOperatorImpl.this) {
                    // In manual focus the latest lens distance is reported before the focus
                    // result, when a distance is known.
                    shouldSetFocusDistance = (focusMode == FocusService.FocusMode.MF);
                }
                if (shouldSetFocusDistance && focusDistance != null) {
                    focusStateCallback.onManualFocusDistanceChanged(focusDistance);
                }
                return focusStateCallback.onFocused(isFocused, isAutoStart);
            }
            // The touch path always reports true; only the normal path returns
            // focusStateCallback's answer.
            return true;
        }

        @Override
        public void onManualFocusDistanceChanged(float distance) {
            focusStateCallback.onManualFocusDistanceChanged(distance);
        }

        @Override
        public void onEnterMeteringSeparate(boolean enter) {
            // Writes the vendor metering mode on both preview and capture flows, 3 on entry and 0
            // on exit, then sends one preview capture so the change takes effect; mode must
            // already be set by setMode.
            if (enter) {
                mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_METERING_MODE, (byte) 3);
                mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_METERING_MODE, (byte) 3);
                mode.getPreviewFlow().capture(null);
            } else {
                mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_METERING_MODE, (byte) 0);
                mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_METERING_MODE, (byte) 0);
                mode.getPreviewFlow().capture(null);
            }
            focusStateCallback.onEnterMeteringSeparate(enter);
        }

        @Override
        public void onPreCaptureFinish() {
            // Removes the timeout first so a finished pre-capture is not finished a second time by
            // it.
            handler.removeCallbacks(finishPreCaptureOnAfTimeout);
            if (captureHandlerPromise != null) {
                final Promise promise = captureHandlerPromise;
                Log.debug(TAG, currentState.getClass().getSimpleName() + " on handle capture done");
                CameraPerformanceRecorder.onAfFinished();
                // The promise is copied to a local and the field cleared right away, so a repeated
                // finish or a later resetFocus finds nothing to complete.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        promise.done();
                    }
                });
                captureHandlerPromise = null;
            }
        }

        @Override
        public void switchState(@NonNull BaseState toState) {
            Log.debug(TAG, "switch state: " + currentState.getClass().getSimpleName() + "==>"
                    + toState.getClass().getSimpleName());
            // The old state is paused before the field changes and the new one resumed after, so
            // no event can reach a state between the two.
            currentState.onPause();
            currentState = toState;
            currentState.onResume();

        }

        @Override
        public void unlockExposure() {
            // Clears the assist function on the operator controller by applying it with a null
            // point.
            operatorController.applyAssistFunction(null);
        }
    };

    @Override
    public synchronized Range<Float> getRange() {
        return focusOperationImpl.getRange();
    }

    @Override
    public synchronized Rational getStep() {
        return focusOperationImpl.getStep();

    }

    @Override
    public synchronized void resetAssist(long milliSecond) {

    }

    @Override
    public synchronized void applyAssistFunction(Point point) {

    }

    @Override
    public synchronized void cancelUnlock() {
        focusOperationImpl.cancelUnlock();
    }

    /**
     * Removes the face callback, the AF timeout and any pending unlock, then resets both
     * indicators with no delay.
     */
    @Override
    public synchronized void destroy() {
        isNeedSetFocusDistanceLater = false;
        if (faceDetectionService != null) {
            faceDetectionService.removeFaceDetectionChangedCallback(faceDetectionChangedCallback);
        }
        handler.removeCallbacks(finishPreCaptureOnAfTimeout);
        focusOperationImpl.cancelUnlock();
        operatorController.resetMaster(0);
        meteringOperator.resetAssist(0);
    }

    /**
     * Tells FocusOperationImpl whether to notify on unlock; this method takes no lock, unlike most
     * others here.
     */
    public void enableDetectingWhenNotUnlockable(boolean enableDetecting) {
        Log.debug(TAG, FOCUS_STATE + currentState.getClass().getSimpleName() + " enableDetectingWhenNotUnlockable("
                + enableDetecting + ")");
        focusOperationImpl.setNotifyOnUnlock(enableDetecting);
    }

    public synchronized void enableUnlockAfterTouchFocus(boolean enableUnlockAfterTouch) {
        Log.debug(TAG, FOCUS_STATE + currentState.getClass().getSimpleName() + " enableUnlockAfterTouchFocus("
                + enableUnlockAfterTouch + ")");
        currentState.enableUnlockAfterTouchFocus(enableUnlockAfterTouch);
    }

    /**
     * get the focus mode that was last requested
     *
     * @return the focus mode
     */
    public synchronized FocusService.FocusMode getFocusMode() {
        return focusMode;
    }

    /**
     * get the last known focus distance
     *
     * @return -1 if no focus distance is known yet
     */
    public float getLastFocusDistance() {
        return focusDistance != null ? focusDistance : -1f;
    }

    @Override
    public synchronized void hideAssist(boolean isDelay) {

    }

    /**
     * reset the indicator after a short delay
     */
    public synchronized void hideIndicator() {
        Log.debug(TAG, FOCUS_STATE + currentState.getClass().getSimpleName());
        indicator.reset(TIME_DELAY_100);
    }

    @Override
    public synchronized void hideMaster() {
        // Schedules the focus unlock with the three-second delay and hides the indicator right
        // away.
        unlockFocus(null, UNLOCK_DELAY_AFTER_HIDE_MASTER);
        indicator.hide();
    }

    @Override
    public void hideOnMaster() {
        indicator.hideOn();
    }

    /**
     * Registers the face callback only when both the platform and its FaceDetectionService exist;
     * destroy removes it.
     */
    public void initFaceRectService(PlatformService platformService) {
        if (platformService != null) {
            faceDetectionService = platformService.getService(FaceDetectionService.class);
            if (faceDetectionService != null) {
                faceDetectionService.addFaceDetectionChangedCallback(faceDetectionChangedCallback);
            }
        }
    }

    /**
     * The state decides how to leave the current focus mode; the result is always true.
     */
    public synchronized boolean isExitCurrentFocusMode() {
        Log.debug(TAG, FOCUS_STATE + currentState.getClass().getSimpleName() + " isExitCurrentFocusMode()");
        currentState.exitCurrentFocusMode();
        return true;
    }

    public synchronized boolean isMeteringSeparate(Point point) {
        Log.debug(TAG, FOCUS_STATE + currentState.getClass().getSimpleName() + " isMeteringSeparate(" + point + ")");
        return currentState.meteringFocus(point);
    }

    public synchronized boolean isOnDetectingChanged(boolean detectingStartState, RectRegion region, boolean inRange) {
        Log.debug(TAG, FOCUS_STATE + currentState.getClass().getSimpleName() + " isOnDetectingChanged("
                + detectingStartState + ", "
                + (null != region ? region.getRect() : NULL) + END);
        return currentState.onDetectingChanged(detectingStartState, region, inRange);
    }

    /**
     * Forwards the distance to the current state and always returns false.
     */
    public synchronized boolean isSetFocusDistance(float distance) {
        Log.debug(TAG, FOCUS_STATE + currentState.getClass().getSimpleName() + " isSetFocusDistance(" + distance + END);
        currentState.setFocusDistance(distance);
        return false;
    }

    /**
     * Records the mode, asks the state for a target state treating MANUAL_SET exits as manual, and
     * applies the mode only when a target comes back; the result is always true.
     */
    public synchronized boolean isSetFocusMode(FocusService.FocusMode newFocusMode, FocusService.ExitType type,
            final FocusService.OnExitListener listener) {
        Log.debug(TAG, currentState.getClass().getSimpleName() + " set focus mode [" + newFocusMode + "]");
        focusMode = newFocusMode;
        BaseState targetFocusMode =
                currentState.setFocusMode(newFocusMode, (type == FocusService.ExitType.MANUAL_SET), true);
        if (targetFocusMode != null) {
            // MF applies the known distance at once, or defers it to the first preview result that
            // carries a lens focus distance.
            if (newFocusMode == FocusService.FocusMode.MF) {
                if (focusDistance != null) {
                    isNeedSetFocusDistanceLater = false;
                    isSetFocusDistance(focusDistance);
                } else {
                    isNeedSetFocusDistanceLater = true;
                }
            }
            Log.debug(TAG, FOCUS_STATE + currentState.getClass().getSimpleName() + " isSetFocusMode(" + newFocusMode + END);
            focusOperationImpl.setFocusMode(newFocusMode);
            Log.debug(TAG, FOCUS_STATE + currentState.getClass().getSimpleName() + " setExitType(" + type + END);
            currentState.setExitType(type, listener);
        } else {
            if (listener != null) {
                Log.debug(TAG, FOCUS_STATE + currentState.getClass().getSimpleName() + " setExitType(" + type + END);
                currentState.setExitType(type, listener);
            } else {
                Log.debug(TAG, "isSetFocusMode: Ignore this case.");
            }
        }
        return true;
    }

    /**
     * Shows or hides the continuous-AF indicator through the state; always returns false, as does
     * isShowTafIndicator.
     */
    public synchronized boolean isShowCafIndicator(boolean detecting) {
        Log.debug(TAG, FOCUS_STATE + currentState.getClass().getSimpleName() + " isShowCafIndicator("
                + detecting + END);
        currentState.showCafIndicator(detecting);
        return false;
    }

    public synchronized boolean isShowTafIndicator(boolean detecting) {
        Log.debug(TAG, FOCUS_STATE + currentState.getClass().getSimpleName() + " isShowTafIndicator("
                + detecting + END);
        currentState.showTafIndicator(detecting);
        return false;
    }

    public synchronized boolean isTouchFocus(Point point, FocusService.FocusStateCallback callback, boolean isAutoStart) {
        // Stored before the state starts the touch so its onStart callback is routed to this
        // caller.
        touchFocusCallback = callback;
        Log.debug(TAG, FOCUS_STATE + currentState.getClass().getSimpleName() + " isTouchFocus(" + point + END);
        return currentState.touchFocus(point, isAutoStart);
    }

    @Override
    public synchronized void keepMaster() {
        cancelUnlock();
        indicator.keep();
    }

    /**
     * Returns false without locking when a pre-AE flash trigger is needed; otherwise cancels any
     * pending unlock before locking.
     */
    public synchronized boolean lockFocus() {
        if (needPreAeTriggerDuringFocusing()) {
            Log.info(TAG, "lockFocus ignored, due to flash required.");
            return false;
        }
        focusOperationImpl.cancelUnlock();
        // When the notifier needs a trigger and the operation may lock immediately, focus tracking
        // stops and the state locks at once, returning true.
        if (autoFocusNotifier.isFocusTriggerNeeded() && focusOperationImpl.isLockImmediately()) {
            Log.debug(TAG, FOCUS_STATE + currentState.getClass().getSimpleName() + " onLockImmediately()");
            autoFocusNotifier.cancelFocusTracking();
            currentState.onLockImmediately();
            return true;
        }
        Log.debug(TAG, FOCUS_STATE + currentState.getClass().getSimpleName() + " isLockFocus()");
        return currentState.lockFocus();
    }

    public synchronized boolean needPreAeTriggerDuringFocusing() {
        // True only when Util.isMtkPlatform() is true, an exposure operator is set and it reports
        // a pre-capture flash is required.
        return Util.isMtkPlatform() && exposureOperator != null && exposureOperator.isPreCaptureFlashRequired();
    }

    public synchronized void onPreviewSizeChanged() {
        Log.debug(TAG, FOCUS_STATE + currentState.getClass().getSimpleName() + " onPreviewSizeChanged()");
        currentState.onPreviewSizeChanged();
    }

    /**
     * Besides resetting the state, a pending pre-capture is cancelled on the main thread and the
     * state drops its capture handling; the timeout left armed then finds no promise.
     */
    public synchronized void resetFocus() {
        Log.debug(TAG, FOCUS_STATE + currentState.getClass().getSimpleName() + " resetFocus()");
        currentState.resetFocus();
        if (captureHandlerPromise != null) {
            Log.debug(TAG, "cancel capture due to resetFocus");
            final Promise promise = captureHandlerPromise;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    promise.cancel();
                }
            });
            currentState.resetHandlingCapture();
            captureHandlerPromise = null;
        }
    }

    public synchronized void resetFocusNotInCapture() {
        Log.debug(TAG, FOCUS_STATE + currentState.getClass().getSimpleName() + " resetFocusNotInCapture()");
        // A pending pre-capture blocks the reset so the capture waiting for focus is not
        // disturbed.
        if (captureHandlerPromise == null) {
            Log.debug(TAG, "FocusOperator reset focus!");
            currentState.resetFocus();
        } else {
            Log.debug(TAG, "FocusOperator pre capture!");
        }
    }

    /**
     * Call when frame numbering restarts, such as after a new session; otherwise every result with
     * a lower number would be dropped.
     */
    public void resetFrameNumber() {
        lastFrameNumber = DEFAULT_FRAME_NUM;
    }

    @Override
    public synchronized void resetMaster(long milliSecond) {
        indicator.reset(milliSecond);
    }

    @Override
    public void setAssistPersist(boolean persist) {
        isNeedPersist = persist;
    }

    public void setCameraCharacteristicsAndModeName(SilentCameraCharacteristics cameraCharacteristics,
            String currentModeName) {
        if (autoFocusNotifier != null) {
            autoFocusNotifier.setCharacteristicsAndMode(cameraCharacteristics, currentModeName);
        }
    }

    @Override
    public synchronized void setCharacteristics(@NonNull SilentCameraCharacteristics characteristics) {
        focusOperationImpl.setCharacteristics(characteristics);
        // Interrupted TAF counts as supported only when the vendor key is present and equals byte
        // 1; a missing key gives false.
        boolean isSupport = Objects.equals(characteristics.get(CameraCharacteristicsEx.HUAWEI_INTERRUPTED_TAF_SUPPORTED),
                Byte.valueOf((byte) 1));
        Log.debug(TAG, FOCUS_STATE + currentState.getClass().getSimpleName() + " setInterruptedTafSupported " + isSupport);
        currentState.setInterruptedTafSupported(isSupport);
    }

    public synchronized void setExposureOperator(ExposureOperatorImpl exposureOperator) {
        this.exposureOperator = exposureOperator;
    }

    /**
     * Unsynchronized and not forwarded to the state; it only seeds the value used by
     * getLastFocusDistance and MF mode changes until the next preview result overwrites it.
     */
    public void setLastFocusDistance(float currentFocusDistance) {
        focusDistance = currentFocusDistance;

    }

    /**
     * Each call registers another pre-capture handler and set of callbacks on the given mode's
     * flows, so it is meant to run once per mode.
     */
    @Override
    public synchronized void setMode(Mode mode) {
        this.mode = mode;
        initCaptureHandler(mode);
        focusOperationImpl.setMode(mode);
    }

    /**
     * The null check guards an unset state, though the constructor always assigns one.
     */
    public void setOnRecording(boolean onRecording) {
        if (currentState != null) {
            currentState.setOnRecording(onRecording);
        }
    }

    public synchronized void setSkipPreFocus(boolean skipPreFocus) {
        isSkipPreFocus = skipPreFocus;
    }

    public synchronized void setStateCallback(FocusService.FocusStateCallback callback) {
        focusStateCallback = callback;
    }

    /**
     * set sign
     *
     * @param unlockable boolean
     *                   true     mean can unlock
     *                   false   mean cannot unlock
     */
    public synchronized void setUnlockable(boolean unlockable) {
        Log.debug(TAG, FOCUS_STATE + currentState.getClass().getSimpleName() + " setUnlockable(" + unlockable + END);
        focusOperationImpl.setUnlockable(unlockable);
        // Not unlockable also means the master indicator is kept through captures.
        isKeepIndicatorWhenCapture = !unlockable;
    }

    @Override
    public synchronized void showAssist(Point point) {

    }

    public synchronized void showIndicatorAt(Point point, boolean isLongPressPoint) {
        Log.debug(TAG, FOCUS_STATE + currentState.getClass().getSimpleName() + " showIndicatorAt(" + point + END);
        indicator.showResultAt(point, isLongPressPoint);
    }

    @Override
    public synchronized void unlock(ManualOperation.FocusRegion focusRegion, RectRegion rectRegion, long delayTime) {
        Log.debug(TAG, " unlock [" + focusRegion + COMMA + (null != rectRegion ? rectRegion.getRect() : NULL) + COMMA
                + delayTime + END_ARG);
        // Passes the manual unlock through to FocusOperationImpl, whose onUnlock callback then
        // resets indicators and tells the state.
        focusOperationImpl.unlock(focusRegion, rectRegion, delayTime);
    }

    public synchronized void unlockFocus(RectRegion rectRegion, long delayTime) {
        Log.debug(TAG, FOCUS_STATE + currentState.getClass().getSimpleName() + " isUnlockFocus("
                + (null != rectRegion ? rectRegion.getRect() : "null") + COMMA + delayTime + END);
        // Unlocking goes through the state, which decides whether and when to unlock; a null
        // region is passed on unchanged.
        currentState.unlockFocus(rectRegion, delayTime);
    }

    @Override
    public synchronized int lock(ManualOperation.FocusRegion focusRegion, RectRegion region, Float focusValue,
            Object resetMode) {
        Log.debug(TAG, " lock [" + focusRegion + COMMA + (null != region ? region.getRect() : NULL) + COMMA
                + focusValue + COMMA + resetMode + END_ARG);
        // Returns whatever FocusOperationImpl.lock reports; a locking way other than -1 also sets
        // the notifier trigger through onLock.
        return focusOperationImpl.lock(focusRegion, region, focusValue, resetMode);
    }
}
