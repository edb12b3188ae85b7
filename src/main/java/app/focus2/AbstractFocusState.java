/*
 * Base class for the focus state objects. Each state receives autofocus callbacks and replaces
 * itself by handing a new state to the controller through onFocusStateChanged. Every state shares
 * one FocusStateContext, so the mode, target mode and enable flags written by one state are what
 * the next state reads. switchFocusMode is the common path for a mode change: it sets exposure
 * lock and the context's modes, builds and installs the matching NormalState or ModeFocusState,
 * and then reports the new mode. Subclasses supply the start, reset, end and startFocus behaviour,
 * and the other callbacks default to doing nothing or returning false.
 */
package app.focus2;

import app.focus.FocusCallbackBase;

import android.graphics.Point;

import com.huawei.camera2.api.platform.RectRegion;
import com.huawei.camera2.api.platform.service.FocusService;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.function.focus.operation.ManualOperation;
import com.huawei.camera2.function.focus.operation.focus.AutoFocusNotifier;
import com.huawei.camera2.function.focus.operation.focus.state.MeteringState;
import com.huawei.camera2.function.focus.operation.focus.state.ModeFocusState;
import com.huawei.camera2.function.focus.operation.focus.state.NormalState;
import com.huawei.camera2.utils.Log;

public abstract class AbstractFocusState implements AutoFocusNotifier.AutoFocusStateCallback {
    protected final FocusStateContext focusContext;
    protected final FocusCallbackBase stateController;
    protected final ManualOperation<Float> operation;

    /**
     * LockedFocusState.handleTouch copies this flag into the NormalState that replaces it.
     */
    protected boolean manualLocked = false;

    /**
     * Stays null until setMode is called, and switchFocusMode then treats the mode as neither
     * super macro mode.
     */
    private Mode mode = null;

    protected FocusService.ExitType exitType;
    protected FocusService.OnExitListener exitListener;

    public AbstractFocusState(FocusCallbackBase stateController, ManualOperation<Float> operation, FocusStateContext focusContext) {
        this.stateController = stateController;
        this.operation = operation;
        this.focusContext = focusContext;
    }

    public abstract void onFocusStarted();

    @Override
    public void onFocusCompleted(boolean locked) {
    }

    public void onResumed() {
    }

    public void onPaused() {
    }

    public abstract void onFocusReset();

    public void onPreviewStarted() {
    }

    public abstract void onFocusEnd();

    @Override
    public void onFocusMoveStart(RectRegion region) {
    }

    @Override
    public void onFocusMoveStop(boolean locked) {
    }

    public final void setExitCallback(FocusService.ExitType exitType, FocusService.OnExitListener exitListener) {
        this.exitType = exitType;
        this.exitListener = exitListener;
    }

    /**
     * Switches back to the target mode, keeping it as the target and restarting focus, unless the
     * exit type is MANUAL_SET. A null exitType, as before any setExitCallback call, still
     * restores.
     */
    public final void restoreTargetFocusMode() {
        if (exitType != FocusService.ExitType.MANUAL_SET) {
            switchFocusMode(focusContext.getTargetFocusMode(), true, true);
        }
    }

    public boolean isActive() {
        return false;
    }

    public boolean touchFocus(Point viewPoint) {
        // Clearing the mode first means a later switchFocusMode to any non-null mode can't be
        // skipped as unchanged.
        this.focusContext.setFocusMode(null);
        stateController.onFocusStateChanged(new MeteringState(stateController, operation, focusContext, viewPoint));
        return true;
    }

    public boolean handleTouch(Point viewPoint, boolean checkAe) {
        return false;
    }

    public boolean onFocusRequest(boolean cancelAutoFocus, RectRegion point, boolean isCancelAroundTouchPoint) {
        return false;
    }
    public void setManualFocusDistance(float distance) {
        operation.lock(ManualOperation.FocusRegion.DefaultRegion, null, distance, false);

        stateController.onManualFocusDistanceChanged(distance);
    }
    public final void setTouchEnabled(boolean enable) {
        focusContext.setTouchEnabled(enable);
    }
    public abstract void startFocus(RectRegion region, long delayMs);
    public final void setManualLocked(boolean manualLocked) {
        this.manualLocked = manualLocked;
    }

    public void onExposureLockChanged(boolean locked) {
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final NormalState switchFocusMode(FocusService.FocusMode newFocusMode, boolean keepTarget, boolean restartFocus) {
        // Only the super macro video mode bypasses the same-mode short cut, so in that mode the
        // full switch always runs.
        boolean isSuperMacroWorkingMode = this.mode != null && "com.huawei.camera2.mode.supermacro.SuperMacroVideoMode".equals(mode.getModeName());
        if (!isSuperMacroWorkingMode && newFocusMode == focusContext.getFocusMode()) {
            // Null here means nothing changed, and callers must allow for it.
            return null;
        } else {
            operation.cancelUnlock();
            // Outside super macro mode, exposure locks for every mode except Auto. Inside it,
            // exposure locks only for MF. For example, with no mode set, switching to MF locks
            // exposure and switching to Auto unlocks it.
            focusContext.setExposureLocked(this.mode == null || !"com.huawei.camera2.mode.supermacro.SuperMacroMode".equals(this.mode.getModeName())
                    ? (newFocusMode != FocusService.FocusMode.Auto) : (newFocusMode == FocusService.FocusMode.MF));

            // With false, the target is left alone for a later restoreTargetFocusMode.
            if (keepTarget) {
                focusContext.setTargetFocusMode(newFocusMode);
            }
            focusContext.setFocusMode(newFocusMode);

            NormalState state = null;
            // cases are FocusMode ordinals
            switch (newFocusMode.ordinal()) {
                case 3:
                case 1:
                    // Ordinals 3 and 1 share a plain NormalState. Only this branch can restart
                    // focus, using an all-zero region and no delay.
                    state = new NormalState(stateController, operation, focusContext, false);
                    stateController.onFocusStateChanged(state);
                    if (restartFocus) {
                        state.startFocus(new RectRegion(0, 0, 0, 0, 0), 0L);
                    }
                    break;
                // Ordinals 0 and 2 both get a ModeFocusState and differ only in the boolean passed
                // to it.
                case 0:
                    state = new ModeFocusState(stateController, operation, focusContext, true);
                    stateController.onFocusStateChanged(state);
                    break;
                case 2:
                    state = new ModeFocusState(stateController, operation, focusContext, false);
                    stateController.onFocusStateChanged(state);
                    break;
                // For any other ordinal the context modes are already updated and the change is
                // still reported, but null is returned.
                default:
                    break;
            }
            if (this.stateController == null) {
                Log.warn("a", "stateController == null");
            } else {
                stateController.onFocusModeChanged(newFocusMode);
            }
            return state;
        }
    }

    public final void setFaceEnabled(boolean faceEnabled) {
        focusContext.setFaceEnabled(faceEnabled);
    }

    public void setAeEnabled(boolean aeEnabled) {
        focusContext.setAeEnabled(aeEnabled);
    }

    public void setAfEnabled(boolean afEnabled) {
        focusContext.setAfEnabled(afEnabled);
    }
    public void onFocusLost(){
    }
    public void onFocusUnlocked(){
    }
}
