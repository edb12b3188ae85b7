/*
 * Focus state built on NormalState that holds a locked focus. It leaves that state when the
 * exposure lock changes, the preview starts or the user touches. Leaving means handing the
 * controller a fresh NormalState and, except for touch, switching back to the context's target
 * mode with focus restarted. The locked, unlockPending and captureRequested flags are inherited
 * from NormalState.
 */
package app.focus2;

import app.focus.FocusCallbackBase;

import android.graphics.Point;

import com.huawei.camera2.api.platform.RectRegion;
import com.huawei.camera2.function.focus.operation.ManualOperation;
import com.huawei.camera2.function.focus.operation.focus.state.NormalState;

public final class LockedFocusState extends NormalState {

    public LockedFocusState(FocusCallbackBase stateController, ManualOperation impl, FocusStateContext context) {
        super(stateController, impl, context, false);
    }

    @Override
    public final void onExposureLockChanged(boolean lock) {
        // Any exposure lock change, to locked or unlocked, leaves this state. With no controller,
        // only the pending unlock is cleared.
        unlockPending = false;
        if (this.stateController != null) {
            NormalState newState = new NormalState(stateController, operation, focusContext, false);
            stateController.onFocusStateChanged(newState);
            switchFocusMode(focusContext.getTargetFocusMode(), true, true);
        }
    }

    @Override
    public final void onFocusReset() {
        locked = false;
        unlockPending = false;
    }

    @Override
    public final void onPreviewStarted() {
        switchFocusMode(focusContext.getTargetFocusMode(), true, true);
    }

    @Override
    public final void onFocusEnd() {
        // Ending focus marks the lock as held with an unlock pending, and onFocusReset clears both
        // flags.
        locked = true;
        unlockPending = true;
    }

    @Override
    public final void onFocusLost() {
        unlockPending = false;
        super.onFocusLost();
    }

    @Override
    public final void startFocus(RectRegion region, long delayMs) {
        // While a capture is requested, focus requests are dropped and the pending unlock is kept.
        if (captureRequested) {
            return;
        }
        unlockPending = false;
        super.startFocus(region, delayMs);
    }

    @Override
    public final boolean handleTouch(Point viewPoint, boolean checkAe) {
        NormalState state = new NormalState(stateController, operation, focusContext, false);
        // The manual lock flag carries over to the replacement state, and the touch is passed to
        // it even when there is no controller.
        state.manualLocked = manualLocked;

        if (stateController != null) {
            stateController.onFocusStateChanged(state);
        }

        return state.handleTouch(viewPoint, checkAe);

    }

}
