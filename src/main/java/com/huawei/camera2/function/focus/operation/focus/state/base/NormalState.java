package com.huawei.camera2.function.focus.operation.focus.state.base;

import android.graphics.Point;

import com.huawei.camera2.api.platform.RectRegion;
import com.huawei.camera2.function.focus.RegionCalculator;
import com.huawei.camera2.function.focus.StateController;
import com.huawei.camera2.function.focus.operation.ManualOperation;
import com.huawei.camera2.function.focus.operation.focus.state.BaseState;
import com.huawei.camera2.function.focus.operation.focus.state.FocusProperties;
import com.huawei.camera2.function.focus.ui.Indicator;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;

/**
 * Default state of the BaseState focus machine that FocusOperatorImpl drives: continuous focus
 * with passive scans, touch focus that unlocks again after a while, and the lock a capture asks
 * for. The app.focus2 machine has its own NormalState in the parent package; SingleFocusState,
 * VideoLockedState and MeteringSeparateState build on this one.
 */
public class NormalState extends BaseState {
    private static final String TAG = "NormalState";

    /**
     * Focus progress of a state.
     */
    public enum FocusState {
        ACTIVE_SCAN, FOCUSED_LOCKED, PASSIVE_SCAN, PASSIVE_FOCUSED, UNLOCKED
    }

    /**
     * A new state starts unlocked, so its first completion or lock request starts fresh.
     */
    protected FocusState focusState = FocusState.UNLOCKED;

    /**
     * Set while a capture is handled by this state; a scan that completes then finishes the
     * pre-capture. Cleared when the capture completes or is reset.
     */
    protected boolean isHandlingCapture = false;

    /**
     * Whether focus stays locked once it completes instead of being unlocked after a while.
     */
    protected boolean isNeedLockFocus;

    /**
     * Whether the indicator is kept on screen once focus completes.
     */
    protected boolean isNeedPersist = false;

    /**
     * While set, a completed focus schedules no unlock after a touch.
     */
    private boolean isLocked = false;
    private boolean isMoveIndicatorShown = false;
    private Point touchPoint;

    /**
     * New state.
     *
     * @param stateController the controller that switches states
     * @param focusOperation  the focus operation
     * @param properties      the properties shared by the states
     * @param isNeedLockFocus whether focus stays locked once it completes
     */
    public NormalState(StateController stateController, ManualOperation<Float> focusOperation,
            FocusProperties properties, boolean isNeedLockFocus) {
        super(stateController, focusOperation, properties);
        this.isNeedLockFocus = isNeedLockFocus;
    }

    @Override
    public boolean lockFocus() {
        // When already locked, the lock is reported again at once and false is returned, because
        // no new scan starts.
        if (focusState == FocusState.FOCUSED_LOCKED) {
            stateController.onFocused(true, true);
        }
        // A new scan starts only when neither locked nor scanning; true is returned even when
        // lock() gives -1, in which case the state stays as it was.
        if (focusState != FocusState.FOCUSED_LOCKED && focusState != FocusState.ACTIVE_SCAN) {
            isLocked = focusOperation.lock(ManualOperation.FocusRegion.DefaultRegion, null, null, false) != -1;
            if (isLocked) {
                focusState = FocusState.ACTIVE_SCAN;
                stateController.onStart(null, false);
            }
            return true;
        }
        // During an active scan this marks the lock as held, so the scan's completion keeps focus
        // instead of unlocking it.
        isLocked = true;
        return false;
    }

    @Override
    public void onHandleCapture() {
        // The capture waits only for a running scan; onFocusCompleted then releases it.
        if (focusState == FocusState.ACTIVE_SCAN) {
            isHandlingCapture = true;
        } else {
            stateController.onPreCaptureFinish();
        }
    }

    @Override
    public void resetHandlingCapture() {
        isHandlingCapture = false;
    }

    @Override
    public void onCaptureCompleted(boolean isVideo) {
        isHandlingCapture = false;
    }

    @Override
    public void onLockImmediately() {
        focusOperation.cancelUnlock();
        isLocked = true;
        // The lock counts as held at once, with no scan.
        focusState = FocusState.FOCUSED_LOCKED;
        stateController.onFocused(true, true);
    }

    @Override
    public void onUnlock() {
        focusState = FocusState.UNLOCKED;
    }

    @Override
    public void onFocusCompleted(boolean isSuccess) {
        // A held lock ignores repeated completions so the kept indicator is left as it is.
        if (isNeedPersist && focusState == FocusState.FOCUSED_LOCKED) {
            return;
        }
        // Failure also ends in FOCUSED_LOCKED, so a later lockFocus reports at once instead of
        // scanning.
        focusState = FocusState.FOCUSED_LOCKED;
        if (isHandlingCapture) {
            stateController.onPreCaptureFinish();
        }
        // Only focus that nobody asked to lock is released, after KEEP_FOCUS_TIME_IN_TOUCH.
        if (!isLocked && !isNeedLockFocus && properties.isUnlockableAfterTouchFocus()) {
            focusOperation.unlock(ManualOperation.FocusRegion.LastLockedRegion, null, KEEP_FOCUS_TIME_IN_TOUCH);
        }
        // The controller's answer decides whether the touch indicator waits before hiding.
        boolean shouldDraw = stateController.onFocused(isSuccess, isLocked);
        Indicator indicator = properties.getIndicator();
        if (isNeedPersist) {
            properties.getExposureIndicator().setAssistPersist(true);
            indicator.hide(isSuccess, true);
            indicator.keep();
            indicator.hideOn();
        } else if (touchPoint != null) {
            // The indicator waits before hiding only for an unlocked focus that the controller did
            // not draw itself.
            indicator.hide(isSuccess, !isLocked && !shouldDraw);
            // Cleared so the next completion is not taken for this touch.
            touchPoint = null;
        } else if (isMoveIndicatorShown) {
            indicator.hide(isSuccess, false);
            isMoveIndicatorShown = false;
        } else {
            Log.debug(TAG, "onFocusCompleted: Ignore this case.");
        }
    }

    @Override
    public void onFocusMoveStart(RectRegion region) {
        Point point = RegionCalculator.calculateTapPoint(region);
        // The passive scan indicator is shown only when wanted and no capture is waiting.
        if (!isMoveIndicatorShown && properties.isShowCafIndicator() && !isHandlingCapture) {
            isMoveIndicatorShown = true;
            properties.getIndicator().show(point, false, true);
        }
        stateController.onStart(point, false);
        focusState = FocusState.PASSIVE_SCAN;
    }

    @Override
    public void onFocusMoveStop(boolean isCAF) {
        if (isMoveIndicatorShown && properties.isShowCafIndicator() && !isHandlingCapture) {
            properties.getIndicator().hide(true, false);
            isMoveIndicatorShown = false;
        }
        // Only a passive scan becomes PASSIVE_FOCUSED; a move stop during an active scan leaves
        // the state as it is.
        if (focusState == FocusState.PASSIVE_SCAN) {
            focusState = FocusState.PASSIVE_FOCUSED;
            stateController.onFocused(true, false);
        }
    }

    @Override
    public void setFocusDistance(float distance) {
        super.setFocusDistance(distance);
        // A manual distance counts as a held lock, so lockFocus reports at once.
        focusState = FocusState.FOCUSED_LOCKED;
    }

    @Override
    public boolean touchFocus(Point point, boolean isAlways) {
        Log.debug(TAG, "The focusState is " + focusState + ", and properties.isInterruptTafSupported is "
                + properties.isInterruptTafSupported());
        // An active scan ignores a touch unless interrupting it is supported.
        if (focusState == FocusState.ACTIVE_SCAN && !properties.isInterruptTafSupported()) {
            return false;
        }
        touchPoint = point;
        if (properties.isShowTafIndicator()) {
            properties.getIndicator().show(point, true, !isAlways);
        }
        Point focusPoint = point;
        // Mirror the x coordinate in back-for-front capture
        if (AppUtil.isBackForFrontCaptureState()) {
            // For example, with a screen width of 1080, a touch at x 100 focuses at x 980.
            focusPoint = new Point(AppUtil.getScreenWidth() - point.x, point.y);
        }
        focusOperation.lock(ManualOperation.FocusRegion.SpecificRegion,
                RegionCalculator.calculateTapRegion(focusPoint, RegionCalculator.AF_REGION_MULTIPLE), null, null);
        // Set after the lock request, so a capture that comes now waits for this scan.
        focusState = FocusState.ACTIVE_SCAN;
        stateController.onStart(focusPoint, true);
        return true;
    }

    @Override
    public void unlockFocus(RectRegion region, long delay) {
        // A capture in progress keeps the lock.
        if (isHandlingCapture) {
            return;
        }
        // Cleared before the unlock so the next completion may schedule the touch unlock again.
        isLocked = false;
        if (region == null) {
            focusOperation.unlock(ManualOperation.FocusRegion.LastLockedRegion, null, delay);
        } else {
            focusOperation.unlock(ManualOperation.FocusRegion.SpecificRegion, region, delay);
        }
    }

    @Override
    public void resetFocus() {
        isLocked = false;
        // A delay of 0 returns focus to the default region at once.
        focusOperation.unlock(ManualOperation.FocusRegion.DefaultRegion, null, 0L);
        touchPoint = null;
    }

    @Override
    public void onPause() {
        // A pending unlock of this state must not act on the next one.
        focusOperation.cancelUnlock();
        if (isMoveIndicatorShown) {
            properties.getIndicator().reset(0);
            isMoveIndicatorShown = false;
        }
    }

    @Override
    public void onResume() {
        Log.debug(TAG, getClass().getSimpleName() + " resumed in " + focusState);
        // A completion after resume must not hide an indicator for a touch made before the pause.
        touchPoint = null;
    }
}
