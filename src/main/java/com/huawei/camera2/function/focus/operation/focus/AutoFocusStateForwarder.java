/*
 * Relays AutoFocusNotifier's focus events into the owning FocusController's current state. It
 * reads owner.currentState at each call, so a state swap takes effect on the next event. It shares
 * the afCompleted flag with the controller: a completed focus sets it, and a later failed move
 * stop consumes it to restart focus.
 */
package com.huawei.camera2.function.focus.operation.focus;

import app.focus.FocusOperatorController;
import app.focus2.FocusStateContext;
import camera.focus.MeteringOperator;

import com.huawei.camera2.api.platform.RectRegion;
import com.huawei.camera2.function.focus.operation.ManualOperator;
import com.huawei.camera2.utils.Log;

final class AutoFocusStateForwarder implements AutoFocusNotifier.AutoFocusStateCallback
{
    final FocusController owner;
    final FocusStateContext focusIndicatorHelper;
    final FocusOperatorController masterOperator;
    final ManualOperator assistOperator;

    AutoFocusStateForwarder(FocusController controller, FocusStateContext focusIndicatorHelper, FocusOperatorController masterOperator, MeteringOperator assistOperator)
    {
        this.owner = controller;
        this.focusIndicatorHelper = focusIndicatorHelper;
        this.masterOperator = masterOperator;
        this.assistOperator = assistOperator;
    }

    @Override
    public final void onFocusCompleted(boolean succeeded)
    {
        // The state handles completion before afCompleted is set, so onFocusMoveStop sees the flag
        // only for later moves.
        Log.info("b", Log.Domain.RPT, this.owner.currentState.getClass().getSimpleName() + " onFocusCompleted, success=" + succeeded);
        this.owner.currentState.onFocusCompleted(succeeded);
        this.owner.afCompleted = true;
    }

    @Override
    public final void onFocusMoveStart(RectRegion afRoi)
    {
        // The focus region is passed on only while exposure is locked; otherwise the state
        // receives null.
        if (!this.focusIndicatorHelper.isExposureLocked())
        {
            afRoi = null;
        }
        this.owner.currentState.onFocusMoveStart(afRoi);
    }

    @Override
    public final void onFocusMoveStop(boolean succeeded)
    {
        this.owner.currentState.onFocusMoveStop(succeeded);
        // A failed move after a completed AF, with exposure unlocked, clears both operators'
        // assist regions and restarts focus with an all-zero region and no delay. The flag is
        // cleared either way, so this runs once per completion.
        if (this.owner.afCompleted && !succeeded)
        {
            if (!this.focusIndicatorHelper.isExposureLocked())
            {
                this.masterOperator.applyAssistFunction(null);
                this.assistOperator.applyAssistFunction(null);
                this.owner.currentState.startFocus(new RectRegion(0, 0, 0, 0, 0), 0);
            }
            this.owner.afCompleted = false;
        }
    }
}
