/*
 * Base class for the focus state machine. Each state holds the same StateController, focus
 * operation and FocusProperties and passes them to the state that replaces it, so the mode and
 * indicator flags survive every switch. Most event hooks here do nothing or return false, and
 * concrete states override them. setFocusMode is the common path: it builds the state for a focus
 * mode, installs it with switchState and reports the change. The exit type and listener stored by
 * setExitType let subclasses go back to the last saved mode.
 */
package com.huawei.camera2.function.focus.operation.focus.state;

import android.graphics.Point;

import com.huawei.camera2.api.platform.RectRegion;
import com.huawei.camera2.api.platform.service.FocusService;
import com.huawei.camera2.function.focus.StateController;
import com.huawei.camera2.function.focus.operation.ManualOperation;
import com.huawei.camera2.function.focus.operation.focus.state.base.NormalState;
import com.huawei.camera2.function.focus.operation.focus.AutoFocusNotifier;

/**
 * 状态机基类,提供常用方法的默认实现,若个别方法有不同的实现,则在子类中 Override
 */
@SuppressWarnings("EmptyMethod")
public abstract class BaseState implements AutoFocusNotifier.AutoFocusStateCallback {
    protected final StateController stateController;
    protected final ManualOperation<Float> focusOperation;
    protected final FocusProperties properties;
    /**
     * Compared by SingleFocusState and exitCurrentFocusMode to decide which events end a temporary
     * mode; it stays null until setExitType is called.
     */
    protected FocusService.ExitType exitType;
    protected FocusService.OnExitListener onExitListener;
    /**
     * Copied into the NormalState that VideoLockedState creates on touch, so the recording status
     * follows the switch.
     */
    protected boolean isOnRecording = false;

    protected static final long KEEP_FOCUS_TIME_IN_TOUCH = 3_000;
    public BaseState(StateController stateController, ManualOperation<Float> focusOperation,
            FocusProperties properties) {
        this.stateController = stateController;
        this.focusOperation = focusOperation;
        this.properties = properties;
    }

    /**
     * Both a null region and an all-zero region count as the whole frame.
     */
    protected static boolean isFullScreenRegion(RectRegion region) {
        return region == null || region.equals(new RectRegion(0, 0, 0, 0, 0));
    }

    public void enableUnlockAfterTouchFocus(boolean isUnlockable) {
        properties.setUnlockableAfterTouchFocus(isUnlockable);
    }

    public void exitCurrentFocusMode() {
        // With MANUAL_SET the mode stays until it is set explicitly. Otherwise the saved last mode
        // is restored and triggered, which does nothing when it equals the current mode.
        if (exitType != FocusService.ExitType.MANUAL_SET) {
            setFocusMode(properties.getLastFocusMode(), true, true);
        }
    }

    public void setFocusDistance(float distance) {
        // Locks the default region at the given distance instead of focusing on an area, then
        // reports the new distance.
        focusOperation.lock(ManualOperation.FocusRegion.DefaultRegion, null, distance, false);
        stateController.onManualFocusDistanceChanged(distance);
    }

    public boolean meteringFocus(Point point) {
        if (point == null) {
            return false;
        }

        // Clearing the mode first makes a later setFocusMode with the last mode count as a change
        // and build a state, unless the last mode is also null.
        properties.setFocusMode(null);
        stateController.switchState(new MeteringSeparateState(
                stateController,
                focusOperation,
                properties,
                point
        ));
        return true;
    }

    public void setExitType(FocusService.ExitType type, FocusService.OnExitListener listener) {
        exitType = type;
        onExitListener = listener;
    }

    /**
     * is lock focus or not and do not resume when be locked
     *
     * @return true or false
     */
    public boolean lockFocus() {
        return false;
    }

    public boolean onDetectingChanged(boolean faceDetected, RectRegion touchRegion, boolean isSteady) {
        return false;
    }

    /**
     * 切换对焦模式
     *
     * @param focusMode     对焦模式
     * @param resetLastMode 是否保存最后的对焦模式
     * @param isTrigger     是否启动对焦
     * @return 当前状态机
     */
    public BaseState setFocusMode(FocusService.FocusMode focusMode, boolean resetLastMode, boolean isTrigger) {
        // Returns null with no side effects when the mode is unchanged; callers read null as "no
        // switch" and handle the event themselves.
        if (focusMode == properties.getFocusMode()) {
            return null;
        }

        // Any pending unlock belongs to the outgoing state, so it is cancelled before the new
        // state is built.
        focusOperation.cancelUnlock();
        // Touched-region focusing is turned off only for Auto; every other mode turns it on.
        properties.setFocusOnTouchedRegion(focusMode != FocusService.FocusMode.Auto);
        if (resetLastMode) {
            properties.setLastFocusMode(focusMode);
        }
        properties.setFocusMode(focusMode);

        BaseState state = null;
        switch (focusMode) {
            case AF_C:
                state = new NormalState(stateController, focusOperation, properties, false);
                stateController.switchState(state);
                if (isTrigger) {
                    // Example: switching from AF_S to AF_C with isTrigger true installs a
                    // NormalState and then unlocks it over the all-zero region, which
                    // isFullScreenRegion treats as full screen, with no delay.
                    state.unlockFocus(new RectRegion(0, 0, 0, 0, 0), 0);
                }
                break;

            case AF_S:
                state = new SingleFocusState(stateController, focusOperation, properties, true);
                stateController.switchState(state);
                break;

            case Auto:
                state = new SingleFocusState(stateController, focusOperation, properties, false);
                stateController.switchState(state);
                break;

            // Other modes install no state, but the mode is still stored and reported below, and
            // null is returned.
            default:
                // do nothing
                break;
        }

        stateController.onFocusModeChanged(focusMode);

        return state;
    }

    public void onHandleCapture() {
    }

    public void resetHandlingCapture() {
    }

    public void onUnlock() {
    }

    public void onLockImmediately() {
    }

    abstract public void onPause();

    abstract public void onResume();

    public void onPreviewSizeChanged() {
    }

    public void resetFocus() {
    }

    public void setInterruptedTafSupported(boolean supported) {
        properties.setInterruptTafSupported(supported);
    }

    public void setOnRecording(boolean onRecording) {
        isOnRecording = onRecording;
    }

    public void unlockFocus(RectRegion region, long delay) {
    }

    public void showCafIndicator(boolean show) {
        properties.setShowCafIndicator(show);
    }

    public void showTafIndicator(boolean show) {
        properties.setShowTafIndicator(show);
    }

    public boolean touchFocus(Point point, boolean isAlways) {
        return false;
    }

    @Override
    public void onFocusCompleted(boolean isSuccess) {
        // do nothing
    }

    @Override
    public void onFocusMoveStart(RectRegion region) {
        // do nothing
    }

    @Override
    public void onFocusMoveStop(boolean isCAF) {
        // do nothing
    }

    public void onCaptureCompleted(boolean isVideo) {
        // do nothing
    }
}
