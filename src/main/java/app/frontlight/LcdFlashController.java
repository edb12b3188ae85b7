/*
 * Uses the screen as a front light during still capture. Each preview result passes through
 * handleAeState, which reads the LCD flash compensation flag and level and keeps the last three AE
 * states. When isLcdSupported allows, initialize also registers two pre-capture handlers and a
 * capture-process callback with the mode's capture flow. When a capture needs the light, the
 * screen light goes on, an AE precapture trigger is sent, and the flow's promise is held until the
 * AE history matches a converged pattern or a 2-second timeout fires. The end of the capture
 * process, or a 4-second runnable, turns the light off; initialize must run first, and release
 * undoes its registrations.
 */
package app.frontlight;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import app.camera.halffold.LogUtil;
import app.ui.VendorKeys;
import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.service.FocusService;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Arrays;

/**
 * Drives the screen light used as flash during pre-capture.
 */
@SuppressFBWarnings("IS2_INCONSISTENT_SYNC")
public class LcdFlashController {
    public static final int DEFAULT_VALUE = 0;
    /**
     * Converged patterns used on Qualcomm platforms; each string is three AE state values written
     * one after another, oldest first, exactly as handleAeState builds its comparison string.
     */
    private static final String[] QUALCOMM_AE_STATES = new String[] {
            "554",
            "544",
            "444",
            "552",
            "522",
            "222"};
    /**
     * Static monitor around every read and write of pendingPromise; because it is static, all
     * instances contend on the same lock.
     */
    private static final Object lock = new Object();
    /**
     * Patterns used on all other platforms, in the same three-value format as QUALCOMM_AE_STATES.
     */
    private static final String[] DEFAULT_AE_STATES = new String[] {
            "112",
            "122",
            "222",
            "114",
            "144",
            "444"};
    protected Mode mode;
    protected Bus bus;
    protected SilentCameraCharacteristics characteristics;
    protected boolean isActive;
    /**
     * Set from each preview result by readCaptureResult and read by both pre-capture handlers to
     * decide whether the LCD path runs.
     */
    boolean isNeedLcd = false; // need start flash light

    /**
     * Value of the lcdCompensateSupported capability, read once in initialize; null when the
     * camera does not report it.
     */
    Byte flashType = null;
    /**
     * Screen light level sent with the light-on event; -1 when no compensation value is present or
     * compensation is disabled.
     */
    private int aeBackground = -1;
    private int lastSequenceId = -1;
    /**
     * Sequence id returned by the AE trigger capture; results whose sequence id reaches it count
     * as arriving after the trigger.
     */
    private int lastTriggerSequenceId = -1;
    /**
     * True while the screen light is on; openLight2 and closeLight check it so each does its work
     * once per on/off cycle.
     */
    private boolean isLight = false;
    /**
     * Runs the timeout and auto-off runnables on the main looper.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Last three AE states, oldest at index 0; entries stay -1 until enough results carrying an AE
     * state have arrived.
     */
    private int[] aeStateHistory = new int[] {
            -1,
            -1,
            -1};
    private String[] aeConvergedStates = CustomConfigurationUtil.isQualcommPlatform() ? QUALCOMM_AE_STATES : DEFAULT_AE_STATES;
    /**
     * Cleared when a trigger is sent and set once a result reaches the trigger's sequence id, so
     * patterns seen before the trigger cannot finish pre-capture.
     */
    private boolean isConverged;
    private FocusService focusService;
    /**
     * Written by unlockFocusHandler; when true, processPreCapture skips its own LCD path because
     * the light was already opened there.
     */
    private boolean isFocusUnlocked;
    /**
     * Promise of the pre-capture stage waiting for AE; non-null only from sendAeTriggerRequest
     * until finishPreCapture or cancelPreCapture clears it.
     */
    private Promise pendingPromise;

    private Mode.CaptureFlow.PreCaptureHandler preCaptureHandler;
    {
        preCaptureHandler = new Mode.CaptureFlow.PreCaptureHandler() {
            @Override
            public int getRank() {
                return 32;
            }

            @Override
            public void handle(@NonNull CaptureParameter captureParameter, @NonNull Promise promise) {
                processPreCapture(captureParameter, promise);
            }
        };
    }

    private Mode.CaptureFlow.PreCaptureHandler unlockFocusHandler;
    {
        // Tries to unlock focus and open the light; the outcome, stored in isFocusUnlocked, tells
        // processPreCapture whether to run its own path.
        unlockFocusHandler = new Mode.CaptureFlow.PreCaptureHandler() {
            @Override
            public int getRank() {
                return 29;
            }

            @Override
            public void handle(@NonNull CaptureParameter captureParameter, @NonNull Promise promise) {
                if (!isNeedLcd) {
                    promise.done();
                    return;
                }
                // With the light needed, a click-down capture cancels the flow instead of
                // continuing.
                if (captureParameter.isClickDownCapture()) {
                    promise.cancel();
                    return;
                }
                boolean isUnlockFocus = false;
                // When AE runs without AF, focus is left as it is and isFocusUnlocked ends up
                // false.
                if (!focusService.isCameraAeWithoutAf()) {
                    isUnlockFocus = focusService.unlockFocus(0);
                    if (isUnlockFocus) {
                        Log.verbose("d", "Finish isUnlockFocus, and ready to execute openLight()");
                        openLight2();
                    }
                }
                // Written on every LCD pass, so a true left from an earlier capture is cleared
                // when unlocking fails.
                isFocusUnlocked = isUnlockFocus;
                promise.done();
            }
        };
    }

    /**
     * Every end of the capture process turns the light off; closeLight returns early when the
     * light is already off.
     */
    private Mode.CaptureFlow.CaptureProcessCallback captureProcessCallback = new CameraCaptureProcessCallback() {
        @Override
        public void onCaptureProcessCompleted(CaptureParameter captureParameter, TotalCaptureResult captureResult) {
            closeLight();
        }

        @Override
        public void onCaptureProcessFailed(CaptureFailure failure) {
            closeLight();
        }

        @Override
        public void onCaptureProcessCanceled() {
            closeLight();
        }
    };

    /**
     * Runs for each completed preview frame, keeping isNeedLcd, aeBackground and the AE history
     * current and, while a promise is pending, checking for convergence.
     */
    private HwCaptureCallback aeCaptureCallback = new HwCaptureCallback() {

        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
            handleAeState(result);
        }
    }.setRank(1);

    /**
     * Timeout posted 2 seconds after the AE trigger; it resolves the pending promise even if no
     * converged pattern ever appears.
     */
    private Runnable aeDelayRunnable = new Runnable() {
        @Override
        public void run() {
            Log.debug("d", "ae delay");
            finishPreCapture();
        }
    };

    /**
     * Posted 4 seconds after the light opens or pre-capture finishes, so the screen light goes off
     * even when no capture-process callback arrives.
     */
    private Runnable closeLightRunnable = new Runnable() {
        @Override
        public void run() {
            closeLight();
        }
    };

    /**
     * Stores mode, bus, characteristics and focus service, then registers the AE callback on the
     * preview flow and, only if isLcdSupported, the capture-flow callback and both handlers.
     * supportSpotlight only sets isActive.
     */
    public void initialize(@NonNull FunctionEnvironmentInterface functionEnvironmentInterface, boolean supportSpotlight) {
        this.mode = functionEnvironmentInterface.getMode();
        functionEnvironmentInterface.getContext();
        this.bus = functionEnvironmentInterface.getBus();
        this.characteristics = functionEnvironmentInterface.getCharacteristics();

        this.focusService = functionEnvironmentInterface.getPlatformService().getService(FocusService.class);
        this.isActive = supportSpotlight;
        isLight = false;

        flashType = functionEnvironmentInterface.getCharacteristics().get(VendorKeys.CameraCapabilityKeys.lcdCompensateSupported);

        functionEnvironmentInterface.getMode().getPreviewFlow().addCaptureCallback(aeCaptureCallback);

        if (isLcdSupported()) {
            functionEnvironmentInterface.getMode().getCaptureFlow().addCaptureProcessCallback(captureProcessCallback);
            functionEnvironmentInterface.getMode().getCaptureFlow().addPreCaptureHandler(unlockFocusHandler);
            functionEnvironmentInterface.getMode().getCaptureFlow().addPreCaptureHandler(preCaptureHandler);
        }
    }

    /**
     * Hook for subclasses; returning false keeps the capture-flow handlers out of both initialize
     * and release, so the two stay matched.
     */
    protected boolean isLcdSupported() {
        return true;
    }

    /**
     * Posts the light-on event with the current aeBackground as the level, -1 when none is known.
     */
    protected void openScreenLcdLight() {
        Log.debug("d", "openScreenLcdLight. aeBackground = " + aeBackground);
        bus.post(new GlobalChangeEvent.ScreenLcdLightChanged(true, aeBackground));
    }

    /**
     * Reads whether the LCD flash is needed and, if so, the compensation value used as the screen light level.
     *
     * @param captureResult captureResult
     */
    protected final void readCaptureResult(@NonNull CaptureResult captureResult) {
        // get may throw IllegalArgumentException for these vendor keys; the outer catch then
        // leaves isNeedLcd and aeBackground unchanged.
        try {
            Byte enable = captureResult.get(VendorKeys.CaptureResultKeys.lcdFlashCompensateEnable);
            // A null flag keeps the previous isNeedLcd; any nonzero byte means needed, e.g. 1
            // gives true and 0 gives false.
            if (enable != null) {
                this.isNeedLcd = enable != 0;

                if (this.isNeedLcd) {
                    try {
                        Integer value = captureResult.get(VendorKeys.CaptureResultKeys.lcdFlashCompensateValue);
                        // Example: value 120 with flashType 2 gives level 120; the same value with
                        // flashType 1, or a null value, gives -1.
                        this.aeBackground = (value == null || !isFlashCompensateEnabled()) ? -1 : value;
                    } catch (IllegalArgumentException ex) {
                        // On this failure aeBackground keeps its previous value.
                        Log.error("d", "Exception ex:" + "HUAWEI_LCD_FLASH_COMPENSATE_VALUE:" + "is null");
                    }
                }
            }
        } catch (IllegalArgumentException ignore) {
            Log.pass();
        }
    }

    protected void closeScreenLcdLight() {
        bus.post(new GlobalChangeEvent.ScreenLcdLightChanged(false, -1));
    }

    /**
     * Compensation levels are used only when the capability byte equals 2; null or any other value
     * disables them.
     */
    protected boolean isFlashCompensateEnabled() {
        return flashType != null && flashType == 2;
    }

    /**
     * Runs under the instance monitor for each preview result. It always refreshes the
     * capture-result fields and the AE history. It then checks the history against the converged
     * patterns only while a promise is pending, a result at or after the trigger has been seen,
     * and the light is needed or on. A match finishes the pre-capture.
     */
    protected void handleAeState(@NonNull CaptureResult result) {
        synchronized (this) {
            readCaptureResult(result);
            Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
            boolean isStateAvailable = aeState != null;

            // Shifts left so the newest state lands at index 2; e.g. [1,1,2] followed by state 2
            // becomes [1,2,2].
            if (isStateAvailable) {//should store last three ae state
                aeStateHistory[0] = aeStateHistory[1];
                aeStateHistory[1] = aeStateHistory[2];
                aeStateHistory[2] = aeState;
            }

            if (lastSequenceId != result.getSequenceId()) {
                lastSequenceId = result.getSequenceId();
            }

            //if pendingPromise is null, no pre-capture is waiting for AE
            synchronized (lock) {
                // Flags and history are already updated before this return, so they stay current
                // between captures.
                if (pendingPromise == null) {
                    return;
                }

            }
            //Ensure AE has been trigger
            if (lastSequenceId >= lastTriggerSequenceId) {
                // Once set, this stays true until the next trigger clears it. Example: trigger id
                // 40; results 38 and 39 leave it false, and result 40 sets it.
                isConverged = true;
            }
            boolean needHandle = false;
            // A pending promise with neither flag set is left for the 2-second timeout to resolve.
            if (this.isNeedLcd || this.isLight) {
                needHandle = true;
            }

            if (!needHandle) {
                return;
            }

            Log.debug("d", "ae_state:" + Arrays.toString(aeStateHistory)
                    + " lastSequenceId: " + lastSequenceId + ",lastTriggerSequenceId" + lastTriggerSequenceId
                    + " ae_lock: " + result.get(CaptureResult.CONTROL_AE_LOCK));
            boolean isConvergedNew = false;
            // Joins the three states oldest first; e.g. history [1,2,2] gives "122", which matches
            // DEFAULT_AE_STATES, while any -1 gives a string such as "-1-12" that matches nothing.
            StringBuffer aeStateBuffer = new StringBuffer(10);
            for (int aeState1 : aeStateHistory) {
                aeStateBuffer.append(aeState1);
            }
            for (String aeConvergedState : aeConvergedStates) {
                if (aeStateBuffer.toString().equals(aeConvergedState)) {
                    isConvergedNew = true;
                    break;
                }
            }
            // Needs both the pattern match and the post-trigger check; finishPreCapture then also
            // drops the timeout.
            if (isConvergedNew && isConverged) {
                Log.debug("d", "GOT CONVERGED, finsh precapture.");
                finishPreCapture();
            }
        }
    }

    /**
     * Runs the LCD pre-capture when the light is needed and unlockFocusHandler did not already
     * handle it. Otherwise it records binning from the current light state and passes the stage at
     * once.
     */
    protected void processPreCapture(@NonNull CaptureParameter captureParameter, @NonNull Promise promise) {
        Log.debug("d", "processPreCapture isNeedLcd:" + isNeedLcd
                + " ,isLcdAvailable:" + false
                +" ,type:" + null);
        if (captureParameter == null) {
            return;
        }
        boolean needProcessLcd = false;
        if (isNeedLcd && !isFocusUnlocked) {
            needProcessLcd = true;
        }

        if (!needProcessLcd) {// no LCD pre-capture needed, skip ae stage
            // Here binning is "on" only if the light was opened earlier, for example by
            // unlockFocusHandler.
            captureParameter.addParameter("binning", isLight ? "on" : "off");
            if (promise != null) {
                promise.done();
            }
        } else {
            if (captureParameter.isClickDownCapture() && promise != null) {
                promise.cancel();
                return;
            }
            captureParameter.addParameter("binning", "on");
            // The light is switched on before the trigger, so AE frames measured after it include
            // the screen light. The promise is not resolved here; finishPreCapture resolves it
            // later.
            openLight2();
            sendAeTriggerRequest(promise);
            captureParameter.handleLcdAeTrigger(true);
        }
    }

    /**
     * Stores the promise, sets the AE precapture trigger on the preview flow, sends one capture
     * and starts the 2-second timeout. Holding the instance monitor stops handleAeState from
     * seeing the new promise before lastTriggerSequenceId and isConverged are reset.
     */
    private void sendAeTriggerRequest(@NonNull Promise promise) {
        Mode mode = this.mode;
        synchronized (this) {
            Log.debug("d", "sendAeTrigger");
            synchronized (lock) {
                pendingPromise = promise;
            }

            // trigger ae state
            mode.getPreviewFlow().setParameter(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START);

            // The returned id becomes the threshold that later result sequence ids are compared
            // against.
            int requestId = mode.getPreviewFlow().capture(null);
            lastTriggerSequenceId = requestId;
            isConverged = false;

            handler.postDelayed(aeDelayRunnable, 2000);
        }
    }

    /**
     * Acts only while isLight is true: it posts the off event, clears the flag and drops any
     * pending auto-off, so repeated calls are harmless.
     */
    private void closeLight() {
        boolean isLcdAvailable = false;
        Log.debug("d", "closeLight isLight:" + isLight + " isNeedLcd:" + isNeedLcd
                + " ,isLcdAvailable:" + isLcdAvailable + " ,type:" + null);
        if (!this.isLight) {
            return;
        }

        Log.debug("d", "lcd light close light");
        closeScreenLcdLight();
        this.isLight = false;
        handler.removeCallbacks(closeLightRunnable);
    }

    /**
     * Resolves the waiting promise once and schedules the 4-second auto-off. A second call, such
     * as the timeout after convergence, finds the promise gone and only removes the timeout.
     */
    private void finishPreCapture() {
        handler.removeCallbacks(aeDelayRunnable);
        Log.debug("d", "finishPreCapture");
        synchronized (lock) {
            if (pendingPromise != null) {
                pendingPromise.done();
                pendingPromise = null;
                handler.postDelayed(closeLightRunnable, 4000);
            }
        }
    }

    /**
     * Cancels any waiting promise instead of resolving it and turns the light off; release calls
     * it.
     */
    protected void cancelPreCapture() {
        handler.removeCallbacks(aeDelayRunnable);
        Log.debug("d", "cancelPreCapture");
        synchronized (lock) {
            if (pendingPromise != null) {
                pendingPromise.cancel();
                pendingPromise = null;
            }
            closeLight();
        }
    }

    /**
     * Does nothing if the light is already on. Otherwise it marks the light on, sets the vendor
     * LCD flash status key and sends a capture when the lcdFlashStatusSupported capability equals
     * 1, posts the light-on event and restarts the 4-second auto-off.
     */
    private void openLight2() {
        Log.debug("d", "openLight isLight = " +isLight);

        if (this.isLight) {
            return;
        }

        this.isLight = true;

        Byte lcdFlashStatusSupported = characteristics.get(VendorKeys.CameraCapabilityKeys.lcdFlashStatusSupported);

        Mode mode = this.mode;
        if (mode != null && lcdFlashStatusSupported != null && lcdFlashStatusSupported == 1) {
            Log.debug("d", "set prepare lcd flash flag start");
            mode.getPreviewFlow().setParameter(VendorKeys.CaptureMetadataKeys.lcdFlashStatus, (byte) (1));
            mode.getPreviewFlow().capture(null);
        } else {
            LogUtil.debugByte("prepare lcd flash flag is not supported, supported: ", lcdFlashStatusSupported, "d");
        }
        openScreenLcdLight();
        // Removing before posting keeps a single auto-off pending, timed from this opening.
        handler.removeCallbacks(closeLightRunnable);
        handler.postDelayed(closeLightRunnable, 4000);
    }

    /**
     * Clears the flags, cancels any waiting pre-capture and turns the light off, then removes each
     * callback initialize added, using the same isLcdSupported check.
     */
    public void release() {
        isNeedLcd = false;
        this.isActive = false;
        cancelPreCapture();
        this.mode.getPreviewFlow().removeCaptureCallback(aeCaptureCallback);
        if (isLcdSupported()) {
            this.mode.getCaptureFlow().removeCaptureProcessCallback(captureProcessCallback);
            this.mode.getCaptureFlow().removePreCaptureHandler(unlockFocusHandler);
            this.mode.getCaptureFlow().removePreCaptureHandler(preCaptureHandler);
        }
    }

}
