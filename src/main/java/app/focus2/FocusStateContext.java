/*
 * Mutable state shared by all focus state objects: the current and target focus modes, the
 * exposure-lock flag, the AE, AF, touch and face switches, and the indicators and operator
 * controller the states use. On a state change each new state is given this same instance, so a
 * value written by one state is what the next one reads.
 */
package app.focus2;

import camera.focus.MeteringOperator;

import com.huawei.camera2.api.platform.service.FocusService;
import com.huawei.camera2.function.focus.OperatorController;
import com.huawei.camera2.function.focus.ui.FocusIndicator;
import com.huawei.camera2.function.focus.ui.Indicator;

/**
 * Shared state of the focus states.
 */

public final class FocusStateContext {

    private final Indicator focusIndicator;
    private final OperatorController operatorController;
    /**
     * Null until first set, and AbstractFocusState.touchFocus sets it back to null.
     */
    private FocusService.FocusMode focusMode;
    /**
     * Set only when switchFocusMode runs with keepTarget true. restoreTargetFocusMode and
     * LockedFocusState pass it back into switchFocusMode.
     */
    private FocusService.FocusMode targetFocusMode;
    /**
     * AE, AF and touch start enabled, while exposure lock and face detection start off.
     */
    private boolean aeEnabled = true;
    private boolean afEnabled = true;
    private boolean exposureLocked = false;
    private boolean touchEnabled = true;
    private boolean faceEnabled = false;
    private final Indicator indicator;

    /**
     * The concrete FocusIndicator and MeteringOperator are stored through their Indicator and
     * OperatorController types. The two indicators are kept as separate fields.
     */
    public FocusStateContext(FocusIndicator focusIndicator, MeteringOperator operatorController, Indicator indicator) {
        this.focusIndicator = focusIndicator;
        this.operatorController = operatorController;
        this.indicator = indicator;
    }

    public final Indicator getIndicator() {
        return indicator;
    }

    public final FocusService.FocusMode getFocusMode() {
        return focusMode;
    }

    public final Indicator getFocusIndicator() {
        return focusIndicator;
    }

    public final FocusService.FocusMode getTargetFocusMode() {
        return targetFocusMode;
    }

    public final OperatorController getOperatorController() {
        return operatorController;
    }

    public final boolean isExposureLocked() {
        return exposureLocked;
    }

    public final boolean isFaceEnabled() {
        return faceEnabled;
    }

    public final boolean isAeEnabled() {
        return aeEnabled;
    }

    public final boolean isAfEnabled() {
        return afEnabled;
    }

    public final boolean isTouchEnabled() {
        return touchEnabled;
    }

    public final void setFocusMode(FocusService.FocusMode focusMode) {
        this.focusMode = focusMode;
    }

    public final void setExposureLocked(boolean exposureLocked) {
        this.exposureLocked = exposureLocked;
    }

    public final void setFaceEnabled(boolean faceEnabled) {
        this.faceEnabled = faceEnabled;
    }

    public final void setTargetFocusMode(FocusService.FocusMode targetFocusMode) {
        this.targetFocusMode = targetFocusMode;
    }

    public final void setAeEnabled(boolean aeEnabled) {
        this.aeEnabled = aeEnabled;
    }

    public final void setAfEnabled(boolean afEnabled) {
        this.afEnabled = afEnabled;
    }

    public final void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }
}
