/*
 * One-shot focus state, built for AF_S, which scans on lock, and for Auto, which does not;
 * MeteringSeparateState extends it. After focus or a capture completes, a runnable runs
 * DELAY_MILLIS later on the main looper and sets UNLOCKED only when scanning on lock is enabled,
 * so the next lockFocus scans again. A touch, a lock or a pause cancels that runnable. Depending
 * on the exit type, a touch or a capture calls the exit listener and passes the event to the state
 * for the last saved mode.
 */
package com.huawei.camera2.function.focus.operation.focus.state;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.huawei.camera2.api.platform.RectRegion;
import com.huawei.camera2.api.platform.service.FocusService;
import com.huawei.camera2.function.focus.StateController;
import com.huawei.camera2.function.focus.operation.ManualOperation;
import com.huawei.camera2.function.focus.operation.focus.state.base.NormalState;
import com.huawei.camera2.utils.Log;

/**
 * 单次对焦状态
 */
public class SingleFocusState extends NormalState {
    private static final String TAG = "SingleFocusState";

    private static final int DELAY_MILLIS = 2000;

    private final boolean isTriggerFocusWhenLock;
    private Handler handler = new Handler(Looper.getMainLooper());
    public SingleFocusState(StateController stateController,
                            ManualOperation<Float> focusOperation, FocusProperties properties,
                            boolean isTriggerFocusWhenLock) {
        super(stateController, focusOperation, properties, false);
        this.isTriggerFocusWhenLock = isTriggerFocusWhenLock;
    }

    @Override
    public boolean lockFocus() {
        // A focus that is already locked is reported at once, then the pending unlock is cancelled
        // so it cannot drop this lock.
        if (focusState == FocusState.FOCUSED_LOCKED) {
            stateController.onFocused(true, true);
        }
        handler.removeCallbacks(unlockStateRunnable);
        if (!isTriggerFocusWhenLock) {
            return false;
        }

        // Example: with triggering on and the state UNLOCKED, a lock result other than -1 marks
        // ACTIVE_SCAN and reports the start. True is returned even when the lock yields -1; a
        // locked or scanning state returns false instead.
        if (focusState != FocusState.FOCUSED_LOCKED && focusState != FocusState.ACTIVE_SCAN) {
            if (focusOperation.lock(ManualOperation.FocusRegion.DefaultRegion, null, null, false) != -1) {
                focusState = FocusState.ACTIVE_SCAN;
                stateController.onStart(null, false);
            }
            return true;
        }

        return false;
    }

    @Override
    public void resetFocus() {
        // do nothing
    }

    @Override
    public void unlockFocus(RectRegion region, long delay) {
        // do nothing
    }

    @Override
    public void onCaptureCompleted(boolean isVideo) {
        if (exitType == FocusService.ExitType.TOUCH_OR_CAPTURE ||
                (isVideo && exitType == FocusService.ExitType.TOUCH_OR_VIDEO_END)) {
            if (onExitListener != null) {
                onExitListener.onExit();
            }
            // A new state receives the completion, and this replaced state posts no unlock. Null
            // means the mode was unchanged, so this state handles the event and falls through to
            // the post.
            BaseState state = setFocusMode(properties.getLastFocusMode(), true, true);
            if (state != null) {
                state.onCaptureCompleted(isVideo);
                return;
            } else {
                super.onCaptureCompleted(isVideo);
            }
        }
        handler.postDelayed(unlockStateRunnable, DELAY_MILLIS);
    }

    @Override
    public void onFocusCompleted(boolean isSuccess) {
        super.onFocusCompleted(isSuccess);
        // No unlock is posted while a capture is being handled, so the focus state is not reset to
        // UNLOCKED during the capture.
        if (!isHandlingCapture) {
            handler.postDelayed(unlockStateRunnable, DELAY_MILLIS);
        }
    }

    /**
     * Not expected in single focus; only logs a warning.
     *
     * @param region null目标区域
     */
    @Override
    public void onFocusMoveStart(RectRegion region) {
        Log.warn(TAG, "error call: onFocusMoveStart");
    }

    /**
     * Not expected in single focus; only logs a warning.
     *
     * @param isCAF 是否为连续对焦
     */
    @Override
    public void onFocusMoveStop(boolean isCAF) {
        Log.warn(TAG, "error call: onFocusMoveStop");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears every pending callback on this handler, so no unlock runs after a pause.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        isNeedLockFocus = true;
    }

    @Override
    public void setFocusDistance(float distance) {
        super.setFocusDistance(distance);
        // A manual distance counts as locked, so a later lockFocus reports focused instead of
        // starting a scan.
        focusState = FocusState.FOCUSED_LOCKED;
        properties.getIndicator().reset(0);
    }

    @Override
    public boolean touchFocus(Point point, boolean isAlways) {
        handler.removeCallbacks(unlockStateRunnable);
        // These three exit types end single focus on a touch. The last mode is restored with
        // triggering, and the touch goes to the new state, or to NormalState when no state was
        // built.
        if (exitType == FocusService.ExitType.TOUCH_FOCUS ||
                exitType == FocusService.ExitType.TOUCH_OR_CAPTURE ||
                exitType == FocusService.ExitType.TOUCH_OR_VIDEO_END) {
            if (onExitListener != null) {
                onExitListener.onExit();
            }
            BaseState state = setFocusMode(properties.getLastFocusMode(), true, true);
            if (state == null) {
                return super.touchFocus(point, isAlways);
            } else {
                return state.touchFocus(point, isAlways);
            }
        } else {
            return super.touchFocus(point, isAlways);
        }
    }

    @Override
    public boolean onDetectingChanged(boolean isSteady, RectRegion region, boolean isHasFace) {
        // Single Focus is not allowed to be affected by this value.
        return false;
    }

    private Runnable unlockStateRunnable = new Runnable() {
        @Override
        public void run() {
            if (isTriggerFocusWhenLock) {
                focusState = FocusState.UNLOCKED;
            }
        }
    };
}
