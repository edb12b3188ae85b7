/*
 * Coordinates focus for a camera mode by handing each request to the current focus state object,
 * which stateCallback swaps as focus moves between states. Device results arrive through
 * handleCaptureResult, pass a frame-order check and feed AutoFocusNotifier, whose forwarder
 * reports AF progress back into the current state. Lock and unlock requests go to
 * FocusOperationImpl, whose callback updates the notifier's trigger and resets the master and
 * assist operators. A capture waits in handlePreCapture until the state reports focus stopped or a
 * six-second timeout fires. Metering-separate changes read the mode stored by setMode, so setMode
 * must run first.
 */
package com.huawei.camera2.function.focus.operation.focus;

import app.focus.FocusCallbackBase;
import app.focus.FocusOperatorController;
import app.focus2.AbstractFocusState;
import app.focus2.FocusStateContext;
import app.focus2.TapFocusState;
import camera.focus.MeteringOperator;
import camera.exposure.FocusOperator;
import app.ui.CameraCapabilityKeys;
import app.ui.CaptureMetadataKeys;

import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.Face;
import android.os.Handler;
import android.os.Looper;
import android.util.Range;
import android.util.Rational;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.VideoFlow;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.RectRegion;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.service.FaceDetectionService;
import com.huawei.camera2.api.platform.service.FocusService;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.function.focus.IfocusContext;
import com.huawei.camera2.function.focus.operation.ManualOperation;
import com.huawei.camera2.function.focus.operation.ManualOperator;
import com.huawei.camera2.function.focus.operation.ParameterSetter;
import com.huawei.camera2.function.focus.ui.FocusIndicator;
import com.huawei.camera2.function.focus.ui.Indicator;
import com.huawei.camera2.utils.CameraPerformanceRecorder;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.Util;

import java.util.Objects;

public final class FocusController implements ManualOperator, ParameterSetter
{
    public static final int DEFAULT_VALUE = 0;

    final FocusOperatorController masterOperator;
    /**
     * The focus state that receives every request; it is replaced only through
     * stateCallback.onFocusStateChanged, and AutoFocusStateForwarder reads it anew at each
     * callback.
     */
    AbstractFocusState currentState;
    private final ManualOperator assistOperator;
    /**
     * Last distance stored by setManualFocusDistance; while it is null, getManualFocusDistance
     * reports -1 and entering MF leaves manualFocusPending set.
     */
    Float manualFocusDistance;
    /**
     * Main-thread handler that runs the pre-capture timeout and the capture cancellation from
     * resetFocus2.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    boolean assistPersist = false;
    /**
     * True while MF was entered without a known distance; cleared by notifyFocusDistanceUpdated,
     * by destroy, or when setFocusMode reapplies a saved distance.
     */
    boolean manualFocusPending;
    /**
     * Set when the device reports AF completion; AutoFocusStateForwarder and the onUnlock callback
     * consume and clear it.
     */
    boolean afCompleted;
    private Mode mode;
    private final Indicator indicator;
    private final FocusCallbackBase stateCallback;
    private final AutoFocusNotifier autoFocusNotifier;
    private final FocusOperationImpl operation;
    private final Runnable unlockTimeoutRunnable;
    private FocusService.FocusStateCallback focusCallback;
    private FocusService.FocusStateCallback touchFocusCallback;
    private FocusService.FocusMode focusMode;
    private IfocusContext focusContext;
    /**
     * Holds the inverse of the last setUnlockable2 argument; resetOperators resets the master
     * operator only while it is false.
     */
    private boolean unlockable;
    /**
     * Face rectangle remembered while an exposure unlock is pending, used as the reference for
     * measuring face movement.
     */
    private Rect faceRect;
    private boolean faceDetected;
    /**
     * Set by onUnlock after a completed AF on a camera with AE but no AF; the face callback then
     * waits for a face change before restarting exposure.
     */
    private boolean exposureUnlockPending;
    /**
     * Capture promise held from handlePreCapture until focus stops, the timeout fires or
     * resetFocus2 cancels it.
     */
    private Promise pendingCapture;
    private boolean afLockDisabled = false;
    private FaceDetectionService faceDetectionService;
    private FaceDetectionService.FaceDetectionChangedCallback faceDetectionCallback = new FaceDetectionService.FaceDetectionChangedCallback()
    {
        @Override
        public final void onFaceStatisticsChanged(Face[] faceArr)
        {
        }

        @Override
        public final void onBiggestFaceRectChanged(Rect faceRect)
        {
            FocusController controller = FocusController.this;
            if (controller.exposureUnlockPending)
            {
                // The first face seen after the pending flag was set becomes the reference, so
                // that call measures zero movement.
                if (controller.faceRect == null)
                {
                    controller.faceRect = faceRect;
                }
                boolean canUnlockEx = false;
                // Movement counts when the left edge shifted by more than a fifth of the reference
                // width. For example, a reference with left 100 and right 300 gives a limit of 40:
                // a new left of 150 (shift 50) allows the unlock, while 130 does not. A null on
                // either side skips this test.
                if (!(controller.faceRect == null || faceRect == null || ((double) Math.abs(controller.faceRect.left - faceRect.left)) <= ((double) Math.abs(controller.faceRect.left - controller.faceRect.right)) * 0.2d))
                {
                    canUnlockEx = true;
                    Log.info("b", "face moved distance exceeds ratio: 0.2");
                }
                // A face appearing or disappearing also allows the unlock, and faceDetected
                // records which of the two was seen last.
                if (faceRect != null && !controller.faceDetected)
                {
                    Log.info("b", "face from 0 to more");
                    controller.faceDetected = true;
                    canUnlockEx = true;
                }
                else if (faceRect == null && controller.faceDetected)
                {
                    Log.info("b", "face from more to 0");
                    controller.faceDetected = false;
                    canUnlockEx = true;
                }
                else
                {
                    Log.pass();
                }

                // Unlocking restarts focus through stateCallback.onFocusStarted, which clears the
                // master assist region. It then drops the reference face, so the next pending
                // period starts fresh.
                if (canUnlockEx)
                {
                    Log.info("b", "unlock exposure after touch focus unlocked and face changed");
                    controller.stateCallback.onFocusStarted();
                    controller.exposureUnlockPending = false;
                    controller.faceRect = null;
                }
            }
        }
    };
    private TipsPlatformService tipsService;
    private FocusOperator flashController;
    /**
     * Frame number of the newest accepted capture result; -1 lets the first result of a session
     * through.
     */
    private long lastFrameNumber = -1;

    public FocusController(@NonNull FocusIndicator indicator, @NonNull MeteringOperator assistOperator, @NonNull FocusOperatorController masterOperator, @NonNull IfocusContext focusContext, Indicator masterFocusIndicator)
    {
        // Callback through which FocusOperationImpl reports lock, unlock and focus-mode changes;
        // an afRegionCount of -1 leaves the notifier's trigger untouched.
        FocusOperationImpl.OperationCallback operationCallback = new FocusOperationImpl.OperationCallback()
        {
            @Override
            public final void onLock(int afRegionCount)
            {
                if (afRegionCount != -1)
                {
                    autoFocusNotifier.setTrigger(afRegionCount, true);
                }
            }

            @Override
            public final void onFocusModeChanged(int focusMode)
            {
                autoFocusNotifier.setFocusMode(focusMode);
            }

            @Override
            public final void onUnlock(int afRegionCount)
            {
                if (afRegionCount != -1)
                {
                    autoFocusNotifier.setTrigger(afRegionCount, false);
                }
                // Unlocking resets both operators at once, then pauses the current state under the
                // controller lock, which guards the state in the synchronized members.
                FocusController.resetOperators(FocusController.this, 0);
                Log.debug("b", "FOCUS_STATE: " + currentState.getClass().getSimpleName() + " onUnlock()");
                synchronized (FocusController.this)
                {
                    currentState.onPaused();
                }
                if (focusCallback == null)
                {
                    Log.error("b", "focusStateCallback is null");
                }
                else
                {
                    focusCallback.onUnLocked();
                    // On a camera with AE but no AF, a completed AF becomes a pending exposure
                    // unlock, which the face callback resolves later.
                    if (FocusController.this.afCompleted && FocusController.this.focusContext.getIsCameraAeWithoutAf())
                    {
                        exposureUnlockPending = true;
                        FocusController.this.afCompleted = false;
                    }
                }
            }
        };
        afLockDisabled = false;
        manualFocusPending = false;
        // Fires 6000 ms after handlePreCapture posts it, completing a capture whose focus never
        // reported stopping.
        this.unlockTimeoutRunnable = new Runnable()
        {
            @Override
            public final void run()
            {
                synchronized (FocusController.this)
                {
                    stateCallback.onFocusStopped();
                }
            }
        };
        // Receives state-machine events and routes user-facing reports either to the one-shot
        // touch callback from touchFocus or to the long-lived focusCallback.
        this.stateCallback = new FocusCallbackBase()
        {
            // True from onStart until the touch callback receives onFocused or onCancelled, so
            // only the sequence started by that touch goes to it.
            private boolean touchCallbackActive;

            @Override
            public final void onFocusStopped()
            {
                // The timeout is removed first, so it cannot fire after this; the held promise is
                // then completed on the main thread and cleared.
                FocusController.this.handler.removeCallbacks(FocusController.this.unlockTimeoutRunnable);
                if (pendingCapture != null)
                {
                    Promise promise = pendingCapture;
                    Log.debug("b", currentState.getClass().getSimpleName() + " on handle capture done");
                    CameraPerformanceRecorder.onAfFinished();
                    HandlerThreadUtil.runOnMainThread(false, new CaptureDoneRunnable(promise));
                    pendingCapture = null;
                }
            }

            @Override
            public final void onFocusStarted()
            {
                masterOperator.applyAssistFunction(null);
            }

            @Override
            public final void onFocusStateChanged(@NonNull AbstractFocusState newState)
            {
                // The outgoing state is reset before the swap, and the incoming one is told focus
                // ended, so each transition runs both hooks in that order.
                Log.debug("b", "switch state: " + currentState.getClass().getSimpleName() + "==>" + newState.getClass().getSimpleName());
                currentState.onFocusReset();
                currentState = newState;
                currentState.onFocusEnd();
            }

            @Override
            public final void onCancelled()
            {
                if (touchCallbackActive && touchFocusCallback != null)
                {
                    touchFocusCallback.onCancelled();
                    FocusController.this.touchFocusCallback = null;
                    touchCallbackActive = false;
                }
                else if (focusCallback == null)
                {
                    Log.error("b", "focusStateCallback is null");
                }
                else
                {
                    focusCallback.onCancelled();
                }
            }

            @Override
            public final boolean onFocused(boolean locked, boolean mf)
            {
                // A touch-started sequence is reported only to its touch callback, which is then
                // dropped; later results go to focusCallback.
                boolean needReportMF = false;
                if (touchCallbackActive && touchFocusCallback != null)
                {
                    touchFocusCallback.onFocused(locked, mf);
                    touchFocusCallback = null;
                    touchCallbackActive = false;
                    return true;
                }
                synchronized (FocusController.this)
                {
                    // In MF mode the stored manual distance, when known, is reported before the
                    // focused result.
                    if (focusMode == FocusService.FocusMode.MF)
                    {
                        needReportMF = true;
                    }
                }
                if (focusCallback == null)
                {
                    Log.error("b", "focusStateCallback is null");
                    return false;
                }
                if (needReportMF && manualFocusDistance != null)
                {
                    focusCallback.onManualFocusDistanceChanged(manualFocusDistance);
                }
                return focusCallback.onFocused(locked, mf);
            }

            @Override
            public final void onStart(Point point, boolean isClicked)
            {
                // A pending touch callback claims this start and marks itself active; otherwise
                // focusCallback receives it.
                if (touchFocusCallback != null)
                {
                    touchCallbackActive = true;
                    touchFocusCallback.onStart(point, isClicked);
                }
                else if (focusCallback == null)
                {
                    Log.error("b", "focusStateCallback is null");
                }
                else
                {
                    focusCallback.onStart(point, isClicked);
                }
            }

            @Override
            public final void onFocusModeChanged(FocusService.FocusMode mode)
            {
                if (focusCallback == null)
                {
                    Log.error("b", "focusStateCallback is null");
                }
                else
                {
                    focusCallback.onFocusModeChanged(mode);
                }
            }

            @Override
            public final void onUnLocked()
            {
                if (focusCallback == null)
                {
                    Log.error("b", "focusStateCallback is null");
                }
                else
                {
                    focusCallback.onUnLocked();
                }
            }

            @Override
            public final void onEnterMeteringSeparate(boolean isSeperate)
            {
                // Writes metering mode 3 when separate and 0 otherwise to both flows, then issues
                // a preview capture so the preview picks up the value at once. This reads mode, so
                // setMode must already have run.
                mode.getPreviewFlow().setParameter(CaptureMetadataKeys.meteringMode, (byte) (isSeperate ? 3 : 0));
                mode.getCaptureFlow().setParameter(CaptureMetadataKeys.meteringMode, (byte) (isSeperate ? 3 : 0));
                mode.getPreviewFlow().capture(null);
                if (focusCallback == null)
                {
                    Log.error("b", "focusStateCallback is null");
                }
                else
                {
                    focusCallback.onEnterMeteringSeparate(isSeperate);
                }
            }

            @Override
            public final void onManualFocusDistanceChanged(float focusDistance)
            {
                if (focusCallback == null)
                {
                    Log.error("b", "focusStateCallback is null");
                }
                else
                {
                    focusCallback.onManualFocusDistanceChanged(focusDistance);
                }
            }
        };
        this.assistOperator = assistOperator;
        this.masterOperator = masterOperator;
        this.focusContext = focusContext;
        // The operation is created before the indicator and the state that use it. The notifier is
        // built last, because its forwarder needs this controller's state and fields.
        this.operation = new FocusOperationImpl(operationCallback, focusContext);
        this.indicator = indicator;
        indicator.setOperation(this.operation);
        FocusStateContext focusIndicatorContext = new FocusStateContext(indicator, assistOperator, masterFocusIndicator);
        // Every controller starts in TapFocusState.
        this.currentState = new TapFocusState(this.stateCallback, this.operation, focusIndicatorContext);
        this.afCompleted = false;
        AutoFocusStateForwarder autoFocusCallback = new AutoFocusStateForwarder(this, focusIndicatorContext, masterOperator, assistOperator);
        this.autoFocusNotifier = new AutoFocusNotifier(autoFocusCallback, focusContext);
    }

    // Locks focus before a capture; the promise is completed once focusing ends or the timeout fires.
    static void handlePreCapture(FocusController controller, CaptureParameter parameter, Promise promise)
    {
        synchronized (controller)
        {
            // The capture is marked done at once when AF lock is disabled or the camera has AE
            // without AF, provided a promise exists; with a null promise the locking path always
            // runs.
            if (!controller.afLockDisabled && !controller.focusContext.getIsCameraAeWithoutAf() || promise == null)
            {
                boolean isFlashRequired = controller.isFlashRequired();
                // Focus locks when AF still needs a trigger and flash is not required, when no
                // parameter is given, when the capture is not a click-down one, or when there is
                // no promise. Otherwise a click-down capture that needs no trigger, or that needs
                // flash, is cancelled.
                if (!isFlashRequired && controller.autoFocusNotifier.isFocusTriggerNeeded() || parameter == null || !parameter.isClickDownCapture() || promise == null)
                {
                    // The timeout is armed before locking so the promise still completes if focus
                    // never reports stopping; pending unlocks are cancelled so focus stays where
                    // it is.
                    controller.handler.postDelayed(controller.unlockTimeoutRunnable, 6000L);
                    controller.operation.cancelUnlock();
                    Log.debug("b", "FOCUS_STATE: " + controller.currentState.getClass().getSimpleName() + " isLockFocus()");
                    if (isFlashRequired)
                    {
                        if (controller.flashController != null)
                        {
                            controller.flashController.sendAePreCaptureTrigger(true);
                        }
                    }
                    // A false AE pre-capture trigger is sent when flash is not required, or when
                    // AF is incomplete and the state is idle. So with flash required, and AF done
                    // or the state active, only the true trigger goes out.
                    if ((!controller.autoFocusNotifier.isFocusCompleted() && !controller.currentState.isActive()) || !isFlashRequired)
                    {
                        if (controller.flashController != null)
                        {
                            controller.flashController.sendAePreCaptureTrigger(false);
                        }
                    }
                    // The promise is stored before onFocusStarted, so the stop event raised by the
                    // state finds it.
                    controller.pendingCapture = promise;
                    Log.debug("b", "FOCUS_STATE: " + controller.currentState.getClass().getSimpleName() + " onHandleCapture()");
                    controller.currentState.onFocusStarted();
                }
                else
                {
                    promise.cancel();
                }
            }
            else
            {
                promise.done();
            }
        }
    }

    /**
     * Marks the pending manual focus as applied, once the device reported the distance it was set to.
     */
    static void notifyFocusDistanceUpdated(FocusController controller)
    {
        // Cleared under the lock, because setFocusMode reads and writes this flag inside
        // synchronized code.
        synchronized (controller)
        {
            controller.manualFocusPending = false;
        }
    }

    // Results with an older frame number than the last one seen are ignored.
    static void handleCaptureResult(FocusController controller, TotalCaptureResult result)
    {
        if (result != null)
        {
            // Out-of-order results are logged and dropped without reaching the notifier; a
            // repeated frame number is still accepted.
            if (result.getFrameNumber() < controller.lastFrameNumber)
            {
                Log.error("b", "frame number error: last is " + controller.lastFrameNumber + " current is " + result.getFrameNumber());
            }
            else
            {
                controller.lastFrameNumber = result.getFrameNumber();
                controller.autoFocusNotifier.onCaptureResult(result);
            }
        }
    }

    static void resetOperators(FocusController controller, long delay)
    {
        synchronized (controller)
        {
            if (!controller.unlockable)
            {
                // The master operator is left alone while unlockable is true; the assist operator
                // is reset in every case.
                controller.masterOperator.resetMaster(delay);
            }
            controller.assistOperator.resetAssist(delay);
        }
    }

    public final void enableDetectingWhenNotUnlockable2(boolean enable)
    {
        Log.debug("b", "FOCUS_STATE: " + this.currentState.getClass().getSimpleName() + " enableDetectingWhenNotUnlockable(" + enable + ")");
        // Tells the operation whether to notify on unlock; unlike its neighbours this runs without
        // taking the controller lock.
        this.operation.setNotifyOnUnlock(enable);
    }

    public final synchronized void enableUnlockAfterTouchFocus2(boolean isUnlockAfterTouchFocus)
    {
        Log.debug("b", "FOCUS_STATE: " + this.currentState.getClass().getSimpleName() + " enableUnlockAfterTouchFocus(" + isUnlockAfterTouchFocus + ")");
        this.currentState.setTouchEnabled(isUnlockAfterTouchFocus);
    }

    public final synchronized FocusService.FocusMode getFocusMode()
    {
        return this.focusMode;
    }

    public final float getManualFocusDistance()
    {
        // -1 signals that no manual distance was ever stored.
        return manualFocusDistance != null ? manualFocusDistance : -1.0f;
    }

    public final synchronized void resetIndicator()
    {
        Log.debug("b", "FOCUS_STATE: " + this.currentState.getClass().getSimpleName());
        // Resets the indicator after a 100 ms delay.
        this.indicator.reset(100L);
    }

    public final void bindPlatformService(PlatformService platformService)
    {
        // With a null platform, or a missing service, face-driven exposure unlock and tip hiding
        // stay inactive, because the service fields remain null.
        if (platformService != null)
        {
            this.faceDetectionService = platformService.getService(FaceDetectionService.class);
            if (this.faceDetectionService != null)
            {
                this.faceDetectionService.addFaceDetectionChangedCallback(this.faceDetectionCallback);
            }
            this.tipsService = platformService.getService(TipsPlatformService.class);
        }
    }

    public final synchronized void exitCurrentFocusMode()
    {
        Log.debug("b", "FOCUS_STATE: " + this.currentState.getClass().getSimpleName() + " isExitCurrentFocusMode()");
        this.currentState.restoreTargetFocusMode();
    }

    public final synchronized boolean isOperationPending()
    {
        return this.operation.isBinderAfLocked();
    }

    public final synchronized boolean isMeteringSeparate2(Point point)
    {
        Log.debug("b", "FOCUS_STATE: " + this.currentState.getClass().getSimpleName() + " isMeteringSeparate(" + point + ")");
        return this.currentState.touchFocus(point);
    }

    public final synchronized boolean handleDetectingChanged(boolean isChanged, RectRegion region, boolean isNeedUnlockImmediately)
    {
        Log.debug("b", "FOCUS_STATE: " + this.currentState.getClass().getSimpleName() + " isOnDetectingChanged(" + isChanged + ", " + (region != null ? region.getRect() : "null") + ")");
        // The current state decides what a detection change means and returns its own result.
        return this.currentState.onFocusRequest(isChanged, region, isNeedUnlockImmediately);
    }

    public final synchronized void setFocusDistance(float focusDistance)
    {
        Log.debug("b", "FOCUS_STATE: " + this.currentState.getClass().getSimpleName() + " isSetFocusDistance(" + focusDistance + ")");
        this.currentState.setManualFocusDistance(focusDistance);
    }

    public final synchronized void setFocusMode(FocusService.FocusMode mode, FocusService.ExitType exitType, FocusService.OnExitListener listener, Mode mode3)
    {
        Log.debug("b", this.currentState.getClass().getSimpleName() + " set focus mode [" + mode + "]");
        this.currentState.setMode(mode3);
        this.focusMode = mode;
        // Face display counts as automatic unless the mode is super macro; a null mode counts as
        // automatic.
        boolean autoDisplayFace = mode3 == null ? true : !ModeUtil.isSuperMacroMode(mode3.getModeName());
        // A non-null result from switchFocusMode means the switch took effect; only then are the
        // distance, the operation, the exit callback and the tip updated.
        if (this.currentState.switchFocusMode(mode, exitType == FocusService.ExitType.MANUAL_SET, true) != null)
        {
            if (mode == FocusService.FocusMode.MF)
            {
                if (autoDisplayFace)
                {
                    // Re-entering MF with a known distance reapplies it; without one,
                    // manualFocusPending stays set until the device reports a distance. In super
                    // macro mode neither branch runs.
                    if (this.manualFocusDistance != null)
                    {
                        this.manualFocusPending = false;
                        setFocusDistance(this.manualFocusDistance.floatValue());
                    }
                    else
                    {
                        this.manualFocusPending = true;
                    }
                }
            }
            
            Log.debug("b", "FOCUS_STATE: " + this.currentState.getClass().getSimpleName() + " isSetFocusMode(" + mode + ")");
            this.operation.setFocusMode(mode);
            Log.debug("b", "FOCUS_STATE: " + this.currentState.getClass().getSimpleName() + " setExitType(" + exitType + ")");
            this.currentState.setExitCallback(exitType, listener);
            if (this.tipsService != null)
            {
                // Hides the tip whose text is this string resource once the mode has changed.
                this.tipsService.hideHint(this.focusContext.getContext().getString(2131886396));
            }
        }
        else if (listener != null)
        {
            // A rejected switch still hands a supplied exit listener to the state.
            Log.debug("b", "FOCUS_STATE: " + this.currentState.getClass().getSimpleName() + " setExitType(" + exitType + ")");
            this.currentState.setExitCallback(exitType, listener);
        }
        else
        {
            Log.debug("b", "isSetFocusMode: Ignore this case.");
        }
    }

    public final synchronized void showCafIndicator(boolean show)
    {
        Log.debug("b", "FOCUS_STATE: " + this.currentState.getClass().getSimpleName() + " isShowCafIndicator(" + show + ")");
        this.currentState.setAeEnabled(show);
    }

    public final synchronized void showTafIndicator(boolean show)
    {
        Log.debug("b", "FOCUS_STATE: " + this.currentState.getClass().getSimpleName() + " isShowTafIndicator(" + show + ")");
        this.currentState.setAfEnabled(show);
    }

    /**
     * Locks focus at the point of a long press: the current state is marked as locked by the
     * user and handles the touch there.
     *
     * @param point the pressed point
     * @return true if the state took the touch
     */
    public final synchronized boolean lockOnLongPress(Point point)
    {
        Log.debug("b", "FOCUS_STATE: " + this.currentState.getClass().getSimpleName() + " lockOnLongPress(" + point + ")");
        this.currentState.setManualLocked(true);
        return this.currentState.handleTouch(point, true);
    }

    public final synchronized boolean touchFocus(Point point, FocusService.FocusStateCallback callback, boolean force)
    {
        // The callback is stored before the touch is handled, so stateCallback.onStart can route
        // this sequence to it; the next touch replaces it, and onFocused or onCancelled drops it.
        this.touchFocusCallback = callback;
        Log.debug("b", "FOCUS_STATE: " + this.currentState.getClass().getSimpleName() + " isTouchFocus(" + point + ")");
        return this.currentState.handleTouch(point, force);
    }

    public final boolean lockFocus()
    {
        synchronized (this)
        {
            // With flash required nothing is locked and false is returned. Otherwise unlocks are
            // cancelled and the binder lock is cleared. If AF needs no trigger or immediate
            // locking is off, the result is whether the state is active; otherwise tracking stops,
            // the state resumes and true is returned.
            if (!isFlashRequired())
            {
                this.operation.cancelUnlock();
                this.operation.clearBinderAfLocked();
                if (!this.autoFocusNotifier.isFocusTriggerNeeded() || !this.operation.isLockImmediately())
                {
                    Log.debug("b", "FOCUS_STATE: " + this.currentState.getClass().getSimpleName() + " isLockFocus()");
                    return this.currentState.isActive();
                }
                Log.debug("b", "FOCUS_STATE: " + this.currentState.getClass().getSimpleName() + " onLockImmediately()");
                this.autoFocusNotifier.cancelFocusTracking();
                this.currentState.onResumed();
                return true;
            }
            Log.info("b", "lockFocus ignored, due to flash required.");
            return false;
        }
    }

    public final synchronized boolean isFlashRequired()
    {
        // Only when isMtkPlatform is true and a flash controller is set does the answer come from
        // isAeAssistAllowed; every other case reports false.
        if (Util.isMtkPlatform() && this.flashController != null)
        {
            return this.flashController.isAeAssistAllowed();
        }
        return false;
    }

    public final synchronized void onPreviewSizeChanged2()
    {
        Log.debug("b", "FOCUS_STATE: " + this.currentState.getClass().getSimpleName() + " onPreviewSizeChanged()");
        this.currentState.onPreviewStarted();
    }

    public final synchronized void resetFocus2()
    {
        Log.debug("b", "FOCUS_STATE: " + this.currentState.getClass().getSimpleName() + " resetFocus()");
        this.currentState.onFocusLost();
        if (this.pendingCapture != null)
        {
            Log.debug("b", "cancel capture due to resetFocus");
            Promise promise = this.pendingCapture;
            // The pending capture is cancelled through the main-thread handler and the state
            // unlocked, so a capture waiting on focus fails instead of waiting for the timeout.
            this.handler.post(new CaptureCancelRunnable(promise));
            this.currentState.onFocusUnlocked();
            this.pendingCapture = null;
        }
    }

    public final synchronized void resetFocusNotInCapture2()
    {
        Log.debug("b", "FOCUS_STATE: " + this.currentState.getClass().getSimpleName() + " resetFocusNotInCapture()");
        // While a capture is pending, focus is kept as it is, so this reset cannot disturb
        // pre-capture focusing.
        if (this.pendingCapture == null)
        {
            Log.debug("b", "FocusOperator reset focus!");
            this.currentState.onFocusLost();
        }
        else
        {
            Log.debug("b", "FocusOperator pre capture!");
        }
    }

    public final void resetLastFrameNumber()
    {
        // Needed when frame numbering restarts, since otherwise handleCaptureResult would drop
        // every result numbered below the old last frame.
        this.lastFrameNumber = -1;
    }

    public final void setAutoFocusCharacteristics(SilentCameraCharacteristics characteristics, String modeName)
    {
        if (this.autoFocusNotifier != null)
        {
            this.autoFocusNotifier.setCharacteristicsAndMode(characteristics, modeName);
        }
    }

    @Override
    public final synchronized void applyAssistFunction(Point point)
    {
    }

    public final void setFlashController(FocusOperator operator)
    {
        synchronized (this)
        {
            this.flashController = operator;
        }
    }

    public final void setManualFocusDistance(float focusDistance)
    {
        manualFocusDistance = focusDistance;
    }

    @Override
    public final synchronized void cancelUnlock()
    {
        this.operation.cancelUnlock();
    }

    public final void setCurrentStateFlag(boolean isUnlockAfterTouchFocus)
    {
        // Skipped when no state exists; otherwise marks the state as manually locked or not.
        if (this.currentState != null)
        {
            this.currentState.setManualLocked(isUnlockAfterTouchFocus);
        }
    }

    @Override
    public final synchronized void destroy()
    {
        this.manualFocusPending = false;
        if (this.faceDetectionService != null)
        {
            // Unregisters the face callback, removes the pending timeout and unlock, then resets
            // both operators with no delay.
            this.faceDetectionService.removeFaceDetectionChangedCallback(this.faceDetectionCallback);
        }
        this.handler.removeCallbacks(this.unlockTimeoutRunnable);
        this.operation.cancelUnlock();
        this.masterOperator.resetMaster(0);
        this.assistOperator.resetAssist(0);
    }

    public final synchronized void setFocusLockDisabled(boolean isDisabled)
    {
        afLockDisabled = isDisabled;
    }

    public final synchronized void setFocusStateCallback(FocusService.FocusStateCallback callback)
    {
        this.focusCallback = callback;
    }

    public final synchronized void setUnlockable2(boolean isUnlockable)
    {
        Log.debug("b", "FOCUS_STATE: " + this.currentState.getClass().getSimpleName() + " setUnlockable(" + isUnlockable + ")");
        // The operation receives the value as given, while the controller keeps its inverse for
        // resetOperators.
        this.operation.setUnlockable(isUnlockable);
        this.unlockable = !isUnlockable;
    }

    @Override
    public final synchronized Range<Float> getRange()
    {
        return this.operation.getRange();
    }

    @Override
    public final Rational getStep()
    {
        synchronized (this)
        {
            this.operation.getClass();
        }
        return null;
    }

    public final synchronized void showIndicatorAt2(Point point, boolean isNameDrawable)
    {
        Log.debug("b", "FOCUS_STATE: " + this.currentState.getClass().getSimpleName() + " showIndicatorAt(" + point + ")");
        this.indicator.showResultAt(point, isNameDrawable);
    }

    @Override
    public final synchronized void hideAssist(boolean trigger)
    {
    }

    @Override
    public final synchronized void hideMaster()
    {
        // Schedules a focus restart with no region after 3000 ms, then hides the indicator.
        unlockFocus(null, 3000);
        this.indicator.hide();
    }

    @Override
    public final void hideOnMaster()
    {
        this.indicator.hideOn();
    }

    public final synchronized void unlockFocus(RectRegion region, long delay)
    {
        Log.debug("b", "FOCUS_STATE: " + this.currentState.getClass().getSimpleName() + " isUnlockFocus(" + (region != null ? region.getRect() : "null") + "," + delay + ")");
        this.currentState.startFocus(region, delay);
    }

    @Override
    public final synchronized void keepMaster()
    {
        cancelUnlock();
        this.indicator.keep();
    }

    @Override
    public final synchronized void resetAssist(long delay)
    {
    }

    @Override
    public final synchronized void resetMaster(long delay)
    {
        this.indicator.reset(delay);
    }

    @Override
    public final void setAssistPersist(boolean persist)
    {
        this.assistPersist = persist;
    }

    @Override
    public final synchronized void setCharacteristics(@NonNull SilentCameraCharacteristics characteristics)
    {
        this.operation.setCharacteristics(characteristics);
        // Objects.equals makes a missing key count as unsupported; only a byte value of 1 enables
        // face handling.
        boolean isInterruptedTafSupported = Objects.equals(characteristics.get(CameraCapabilityKeys.interruptedTafSupported), Byte.valueOf((byte) 1));
        Log.debug("b", "FOCUS_STATE: " + this.currentState.getClass().getSimpleName() + " setInterruptedTafSupported " + isInterruptedTafSupported);
        this.currentState.setFaceEnabled(isInterruptedTafSupported);
    }

    @Override
    public final synchronized void setMode(Mode mode)
    {
        this.mode = mode;
        // Registers pre-capture, preview-result and capture-process handlers that route back into
        // this controller; the last argument tells the process callback whether capture runs on a
        // video flow.
        mode.getCaptureFlow().addPreCaptureHandler(new FocusPreCaptureHandler(this));
        mode.getPreviewFlow().addCaptureCallback(new FocusCaptureCallback(this));
        mode.getCaptureFlow().addCaptureProcessCallback(new FocusCaptureProcessCallback(this, mode.getCaptureFlow() instanceof VideoFlow));
        this.operation.setMode(mode);
    }

    @Override
    public final synchronized void showAssist(Point point)
    {
    }

    @Override
    public final synchronized void unlock(ManualOperation.FocusRegion master, RectRegion assist, long delay)
    {
        Log.debug("b", " unlock [" + master + "," + (assist != null ? assist.getRect() : "null") + "," + delay + "]");
        this.operation.unlock(master, assist, delay);
    }

    @Override
    public final int lock(ManualOperation.FocusRegion master, RectRegion assist, Comparable position, Object params)
    {
        // position must be a Float or the cast throws ClassCastException; null passes through as a
        // null distance.
        Float focusDistance = (Float) position;
        synchronized (this)
        {
            Log.debug("b", " lock [" + master + "," + (assist != null ? assist.getRect() : "null") + "," + focusDistance + "," + params + "]");
            return this.operation.lock(master, assist, focusDistance, params);
        }
    }
}
