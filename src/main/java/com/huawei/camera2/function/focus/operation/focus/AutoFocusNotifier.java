/*
 * Turns per-frame camera capture results into focus UI events: lens movement starting, lens
 * movement stopping, and a focus action completing. A caller arms a trigger with setTrigger and
 * sets the AF mode with setFocusMode, then passes each CaptureResult to onCaptureResult. That
 * method drops frames older than the trigger, repeated frames and, after a completed AUTO-mode
 * trigger, a run of settling frames. Each remaining frame's AF state is mapped per focus mode into
 * the four FocusFlags bits, which notifyFocusCallbacks converts into AutoFocusStateCallback calls.
 * The same state (tracking flag, last AF state, fast-focus byte) also answers isFocusTriggerNeeded
 * and isFocusCompleted, and most public methods guard it with the object's lock.
 */
package com.huawei.camera2.function.focus.operation.focus;

import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.MeteringRectangle;

import androidx.annotation.NonNull;

import app.ui.CameraCapabilityKeys;
import app.ui.CaptureResultKeys;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.RectRegion;
import com.huawei.camera2.function.focus.IfocusContext;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Objects;

/**
 * Automatically notify UX components the lens-move and focus status change.
 */
public final class AutoFocusNotifier
{
    /**
     * Callback methods to trigger notifications.
     */
    public interface AutoFocusStateCallback
    {
        /**
         * Lens-move starts.
         *
         * @param region the focus region. It might be null.
         */
        public void onFocusMoveStart(RectRegion region);

        /**
         * Lens-move finishes.
         *
         * @param focused true if camera has focused successfully, or false.
         */
        public void onFocusMoveStop(boolean focused);

        /**
         * Focus action is performed.
         *
         * @param success true if action (lock/unlock) is performed successfully, or false.
         */
        public void onFocusCompleted(boolean success);
    }

    private static final String TAG = "AutoFocusNotifier";

    private final AutoFocusStateCallback stateCallback;
    /**
     * May be null; it is only consulted to detect cameras that meter exposure without autofocus.
     */
    private IfocusContext focusContext;
    private SilentCameraCharacteristics cameraCharacteristics;
    /**
     * A CONTROL_AF_MODE_* value; it stays 0 (CONTROL_AF_MODE_OFF) until setFocusMode is called,
     * and in that mode frames produce no flags.
     */
    private int focusMode;
    private String modeName;
    /**
     * Starts at -1, so before any trigger is set, any frame with a non-negative sequence id counts
     * as reached.
     */
    private int triggerSequenceId = -1;
    /**
     * Counts frames dropped after a completed AUTO-mode trigger; setTrigger resets it to zero for
     * each new trigger id.
     */
    private int waitFrames;

    private boolean autoFocusActive = true; // whether we should still pay attention to AF state changes
    private boolean sequenceReached; // whether the frame of a focus trigger has been processed
    /**
     * Together with lastSequenceId, identifies the last processed frame so that isDuplicateFrame
     * can drop exact repeats; a null state is never stored here.
     */
    private Integer lastAfState; // state of the last processed frame
    private int lastSequenceId;
    /**
     * Rate-limits the "frame unchanged" log to one line per second.
     */
    private long lastUnchangedLogTime = 0L;
    /**
     * -1 means no vendor value has been read yet; isFastFocusMode treats only the value 1 as fast.
     */
    private Byte fastFocusMode = (byte)-1;
    /**
     * Cleared for good the first time reading the vendor key throws, so later frames skip the
     * lookup.
     */
    private boolean fastFocusModeReadable = true;
    public static final int DEFAULT_MODE = 0;

    /**
     * Delay in milliseconds before focus is unlocked after a capture.
     */
    public static final int unlockFocusTimeDelay = 500;

    /**
     * Set by each setTrigger call; when true, move start/stop callbacks are suppressed and
     * onFocusCompleted is reported instead.
     */
    private boolean notifyCompleted;
    /**
     * True only while the last processed continuous-mode frame was PASSIVE_SCAN, so a single
     * move-stop can be sent once scanning ends.
     */
    private boolean afInMotion;

    /**
     * New object.
     *
     * @param stateCallback callback to trigger notifications
     * @param focusContext focus context of the camera
     */
    public AutoFocusNotifier(AutoFocusStateCallback stateCallback, IfocusContext focusContext)
    {
        this.stateCallback = stateCallback;
        this.focusContext = focusContext;
    }

    /**
     * Returns true for a frame whose sequence id and AF state both match the last processed frame,
     * or whose state is null; otherwise it records the frame and returns false. For example, (seq
     * 5, FOCUSED) followed by (seq 5, FOCUSED) drops the second frame, while (seq 5, PASSIVE_SCAN)
     * is processed.
     */
    private boolean isDuplicateFrame(int sequenceId, Integer afState)
    {
        if (Objects.equals(afState, lastAfState) && sequenceId == lastSequenceId)
        {
            if (System.currentTimeMillis() - lastUnchangedLogTime >= 1000)
            {
                Log.debug(TAG, Log.Domain.MISC, "frame unchanged, af_state:" + afState + ", seqId:" + sequenceId);
                lastUnchangedLogTime = System.currentTimeMillis();
            }
            return true;
        }
        // The null check comes before the fields are updated, so the later switch on afState in
        // onCaptureResult never unboxes a null.
        if (afState == null)
        {
            Log.debug(TAG, Log.Domain.MISC, "process frame is null");
            return true;
        }
        lastAfState = afState;
        lastSequenceId = sequenceId;
        return false;
    }

    /**
     * Whether fast AF mode is reported by the camera.
     * @return true: it is fast focus; false: it is not
     */
    public final boolean isFastFocusMode()
    {
        // The default byte -1 yields false until a frame reports 1.
        return fastFocusMode.byteValue() == 1;
    }

    /**
     * Whether we should trigger focus automatically.
     *
     * @return true if you should trigger focus, or false
     */
    public final synchronized boolean isFocusTriggerNeeded()
    {
        // Fast focus mode answers true before any frame state is consulted.
        if (isFastFocusMode())
        {
            Log.info(TAG, "need fast focus");
            return true;
        }
        // With no processed frame yet, only the fast-mode case can ask for a trigger.
        if (lastAfState == null)
        {
            Log.info(TAG, "lastAfState is null");
            return false;
        }
        // we don't need to trigger AF when the lens has moved to position
        boolean isManualLensPositionDone = autoFocusActive && notifyCompleted
                && focusMode == CaptureRequest.CONTROL_AF_MODE_AUTO;
        if (isManualLensPositionDone)
        {
            Log.info(TAG, "Manual focus success.");
            return false;
        }
        Log.info(TAG, "focusMode={}, lastAfState={}", new Integer[]{focusMode, lastAfState});
        // True only for a continuous mode whose last state is locked or passively focused; a frame
        // still in PASSIVE_SCAN or INACTIVE returns false.
        boolean isContinueFocused = (focusMode == CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE
                || focusMode == CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO)
                && (lastAfState == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED
                        || lastAfState == CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED);
        return isContinueFocused;
    }

    /**
     * Sets flags by falling through the cases: PASSIVE_SCAN sets enabled, pending and paused (move
     * start); PASSIVE_FOCUSED sets pending and paused (move stop, focused); PASSIVE_UNFOCUSED sets
     * paused only (move stop, not focused). The two locked states set locked, and INACTIVE clears
     * motion; both send a stop only if the lens was moving.
     */
    private void handleFocusModeState(Integer afState, FocusFlags focusFlags, int sequenceId)
    {
        switch (focusMode)
        {
            case CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE:
            case CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO:
                switch (afState)
                {
                    case CaptureResult.CONTROL_AF_STATE_PASSIVE_SCAN:
                        focusFlags.setEnabled(true);
                        // fall-through
                    case CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED:
                        focusFlags.setPending(true);
                        // fall-through
                    case CaptureResult.CONTROL_AF_STATE_PASSIVE_UNFOCUSED:
                        focusFlags.setPaused(true);
                        break;
                    case CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED:
                        focusFlags.setPending(true);
                        // fall-through
                    case CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED:
                        focusFlags.setLocked(true);
                        focusFlags.setEnabled(false);
                        if (afInMotion)
                        {
                            focusFlags.setPaused(true);
                        }
                        // With completion reporting on, a lock ends tracking, so later frames are
                        // ignored until setTrigger supplies a new id.
                        if (notifyCompleted)
                        {
                            autoFocusActive = false;
                        }
                        break;
                    case CaptureResult.CONTROL_AF_STATE_INACTIVE:
                        focusFlags.setEnabled(false);
                        if (afInMotion)
                        {
                            focusFlags.setPaused(true);
                        }
                        break;
                    default:
                        break;
                }
                // Only PASSIVE_SCAN leaves enabled set, so afInMotion holds exactly when the lens
                // was last seen scanning.
                afInMotion = focusFlags.getEnabled();
                break;
            default:
                // Modes other than AUTO, MACRO and the continuous ones set no flags here; only
                // unexpected non-inactive states are logged.
                if (afState != CaptureResult.CONTROL_AF_STATE_INACTIVE)
                {
                    Log.error(TAG, "Unexpected AF state change " + afState + "(ID " + sequenceId +
                            ") in focus mode " + focusMode);
                }
                break;
        }
    }

    /**
     * Reads the flags as follows: paused means send a move message, enabled means start rather
     * than stop, pending means focus succeeded, and locked means the action finished.
     */
    private void notifyFocusCallbacks(FocusFlags focusFlags, CaptureResult result)
    {
        String preTag = TAG;
        RectRegion focusRegion = null;
        // A camera with AE but no AF is treated as locked and focused on every frame, so
        // onFocusCompleted(true) fires whenever completion reporting is on.
        if (focusContext != null && focusContext.getIsCameraAeWithoutAf())
        {
            focusFlags.setPending(true);
            focusFlags.setLocked(true);
            if (notifyCompleted)
            {
                autoFocusActive = false;
            }
        }

        Log.debug(preTag, "isSendMovingMessage=" + focusFlags.getPaused() + ", isNotifyCompleted="
                + notifyCompleted
                + "isAfInMotion=" + afInMotion
                + ", isAfInMove=" + focusFlags.getEnabled()
                + ", modeName= " + modeName);
        if (focusFlags.getPaused() && !notifyCompleted)
        {
            if (focusFlags.getEnabled())
            {
                Integer ignoreAfState = null;
                if (cameraCharacteristics != null)
                {
                    ignoreAfState = cameraCharacteristics.get(CameraCapabilityKeys.ignoreAFStateShowFocusFrame);
                }
                // Move start is sent only if the capability exists and is not 1, or in the
                // aperture photo mode; a null characteristics object therefore suppresses it in
                // every other mode.
                boolean isAfStateNotIgnored = ignoreAfState != null && ignoreAfState != 1;
                boolean needNotifyMove = isAfStateNotIgnored
                        || "com.huawei.camera2.mode.aperturephoto.AperturePhotoMode".equals(modeName);
                if (needNotifyMove)
                {
                    Log.info(preTag, "on focus move start.");
                    int[] afRegionData = null;
                    // The vendor key may be unsupported on some devices, so any exception is
                    // logged and the standard AF regions are tried next.
                    try
                    {
                        afRegionData = result.get(CaptureResultKeys.afRegion);
                    }
                    catch (Exception e)
                    {
                        Log.error(preTag, "get " + CaptureResultKeys.afRegion + " failed." + CameraUtil.getExceptionMessage(e));
                    }
                    focusRegion = RectRegion.fromIntArray(afRegionData);
                    if (focusRegion == null)
                    {
                        Log.info(preTag, CaptureResultKeys.afRegion + " null data");
                        MeteringRectangle[] afRegion = null;
                        try
                        {
                            afRegion = result.get(CaptureResult.CONTROL_AF_REGIONS);
                        }
                        catch (IllegalArgumentException e)
                        {
                            Log.error(preTag, "get " + CaptureResult.CONTROL_AF_REGIONS + " failed." + e.getMessage());
                        }
                        // Only the first metering rectangle is used; if neither source yields a
                        // region, null is passed, which the callback allows.
                        if (afRegion != null && afRegion.length > 0)
                        {
                            focusRegion = RectRegion.fromMeteringRectangle(afRegion[0]);
                        }
                    }
                    Log.debug(preTag, "af_region :" + focusRegion);
                    stateCallback.onFocusMoveStart(focusRegion);
                }
            }
            else
            {
                // The stop reports pending as the focused result.
                stateCallback.onFocusMoveStop(focusFlags.getPending());
            }
        }

        if (focusFlags.getLocked() && notifyCompleted)
        {
            Log.info(preTag, "on focus completed: " + focusFlags.getPending());
            stateCallback.onFocusCompleted(focusFlags.getPending());
        }
    }

    /**
     * Processing order matters. The fast-focus byte is read first, then the trigger sequence is
     * checked, settling frames after an AUTO-mode trigger are dropped, repeats are dropped, and
     * only then are flags built and callbacks sent.
     */
    @SuppressFBWarnings("SF_SWITCH_FALLTHROUGH")
    public final synchronized void onCaptureResult(@NonNull CaptureResult captureResult)
    {
        if (fastFocusModeReadable)
        {
            try
            {
                Byte curFocusMode = captureResult.get(CaptureResultKeys.fastFocusMode);
                if (curFocusMode != null && !fastFocusMode.equals(curFocusMode))
                {
                    Log.debug(TAG, "onChanged fastFocusMode = " + curFocusMode);
                    fastFocusMode = curFocusMode;
                }
            }
            catch (IllegalArgumentException e)
            {
                fastFocusModeReadable = false;
            }
        }

        final Integer afState = captureResult.get(CaptureResult.CONTROL_AF_STATE);
        final int sequenceId = captureResult.getSequenceId();
        // Once set, sequenceReached stays true until setTrigger arms a different id, so
        // out-of-order older frames after that point are still processed.
        if (sequenceId >= triggerSequenceId)
        {
            sequenceReached = true;
        }

        // Tracing the wait: waitFrames goes from 0 to 7 over seven reached frames, each of which
        // is dropped. The eighth frame sees 7 > 6 and continues. Dropped frames do not update
        // lastAfState.
        boolean manualLensPositionDone = CaptureRequest.CONTROL_AF_MODE_AUTO == focusMode && notifyCompleted;
        if (manualLensPositionDone)
        {
            // after a manual lens position, wait 6 frames before processing capture results

            if (waitFrames <= 6)
            {
                countWaitFrame(sequenceId, afState);
                return;
            }
        }

        if (isDuplicateFrame(sequenceId, afState))
        {
            return;
        }

        if (autoFocusActive && sequenceReached)
        {
            Log.debug(TAG, Log.Domain.RPT, "Process frame, af_state=" + afState + ",sequenceId=" + sequenceId + ",focusMode=" + focusMode
                    + ", physicalId=" + CameraUtil.getPreviewCameraPhysicalId(captureResult));

            // All four flags start false on each frame, so each frame's callbacks depend only on
            // that frame's state and afInMotion.
            FocusFlags focusFlags = new FocusFlags();
            focusFlags.setLocked(false);
            focusFlags.setPaused(false);
            focusFlags.setPending(false);
            focusFlags.setEnabled(false);

            switch (focusMode)
            {
                case CaptureRequest.CONTROL_AF_MODE_AUTO:
                case CaptureRequest.CONTROL_AF_MODE_MACRO:
                    // In AUTO and MACRO modes paused is never set, so no move callbacks occur.
                    // Either locked state ends tracking regardless of notifyCompleted, and
                    // onFocusCompleted is sent only when it is true.
                    switch (afState)
                    {
                        case CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED:
                            focusFlags.setPending(true);
                            // fall-through
                        case CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED:
                            focusFlags.setLocked(true);
                            autoFocusActive = false;
                            break;
                        case CaptureResult.CONTROL_AF_STATE_ACTIVE_SCAN:
                            break;
                        default:
                            Log.error(TAG, "Unexpected AF state transition in AUTO/MACRO mode: " + afState);
                            break;
                    }
                    break;
                default:
                    handleFocusModeState(afState, focusFlags, sequenceId);
                    break;
            }

            notifyFocusCallbacks(focusFlags, captureResult);
        }
        else
        {
            Log.debug(TAG, Log.Domain.MISC, "Ignore useless frame, af_state=" + afState + ",sequenceId=" + sequenceId);
        }
    }

    /**
     * Counts only after the trigger frame has been reached, so frames from before the trigger do
     * not shorten the wait.
     */
    private void countWaitFrame(int sequenceId, Integer afState)
    {
        Log.debug(TAG, Log.Domain.MISC, "af_state:" + afState + ",sequenceId: " + sequenceId + ",waitFrames:" + waitFrames);
        if (sequenceReached)
        {
            waitFrames++;
        }
    }

    /**
     * Cancel auto focus event notification. This will cancel one event waiting period.
     */
    public final synchronized void cancelFocusTracking()
    {
        // Tracking stays off until setTrigger arrives with a sequence id different from the
        // current one.
        autoFocusActive = false;
    }

    /**
     * Whether the current focus trigger has finished: a lock ended it or tracking was cancelled.
     *
     * @return true once auto focus events are no longer tracked for the current trigger
     */
    public final synchronized boolean isFocusCompleted()
    {
        // Also true after an AUTO or MACRO lock, even when completion reporting was off.
        return !autoFocusActive;
    }

    /**
     * Set camera characteristics.
     *
     * @param characteristics capability of the preview camera.
     */
    public final synchronized void setCharacteristicsAndMode(SilentCameraCharacteristics characteristics, String curModeName)
    {
        // Both values are read when a move start is considered; a null characteristics object
        // disables move-start notifications except in the aperture photo mode.
        this.cameraCharacteristics = characteristics;
        this.modeName = curModeName;
    }

    /**
     * Set focus mode.
     *
     * @param newFocusMode the focus mode of CONTROL_AF_MODE_*
     */
    public final synchronized void setFocusMode(int newFocusMode)
    {
        // No trigger or motion state is reset here, so afInMotion carries over across a mode
        // change.
        focusMode = newFocusMode;
    }

    /**
     * Set focus trigger status.
     *
     * @param sequenceId request ID of the trigger
     * @param isNotifyCompleted wether to notify completed
     */
    public final synchronized void setTrigger(int sequenceId, boolean isNotifyCompleted)
    {
        Log.debug(TAG, "Set trigger sequence id: " + sequenceId + " isNotifyCompleted : " + isNotifyCompleted);
        // Repeating the current id leaves progress untouched (tracking, wait count, reached flag)
        // and only changes notifyCompleted; a new id re-arms all of them.
        if (sequenceId != triggerSequenceId)
        {
            autoFocusActive = true;
            triggerSequenceId = sequenceId;
            waitFrames = 0;
            sequenceReached = false;
        }
        // Applied even for a repeated id, so a second call can switch an in-flight trigger between
        // move reporting and completion reporting.
        this.notifyCompleted = isNotifyCompleted;
    }
}
