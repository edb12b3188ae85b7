/*
 * TapFocusState variant for metering kept separate from focus. When focus ends, it shows the
 * assist and the indicator at the metering point, locks focus on that point's region and reports
 * entering separate metering. On reset it hides them and reports leaving. Exposure lock changes,
 * preview start and any touch switch to the context's target focus mode, and touches are replayed
 * on the resulting state.
 */
package com.huawei.camera2.function.focus.operation.focus.state;

import app.focus.FocusCallbackBase;

import app.focus2.FocusStateContext;

import focusutil.CurrentModeHolder;

import android.graphics.Point;

import com.huawei.camera2.function.focus.OperatorController;
import com.huawei.camera2.function.focus.operation.ManualOperation;

public final class MeteringState extends TapFocusState
{
	private final Point meteringPoint;

	public MeteringState(FocusCallbackBase callback, ManualOperation<Float> operation, FocusStateContext focusContext, Point meteringPoint)
	{
		super(callback, operation, focusContext, false);
		this.meteringPoint = meteringPoint;
	}

	/**
	 * Touch focus is refused in every case in this state.
	 */
	@Override
	public final boolean touchFocus(Point touchPoint)
	{
		return false;
	}

	@Override
	public final void onExposureLockChanged(boolean exposureLocked)
	{
		switchFocusMode(this.focusContext.getTargetFocusMode(), true, true);
	}

	@Override
	public final void onFocusStarted()
	{
		// A capture that arrives mid-scan waits for onFocusCompleted, which then only reports
		// focus stopped.
		if (this.focusState == NormalState.FocusState.ACTIVE_SCAN)
		{
			this.captureRequested = true;
		}
		else
		{
			this.stateController.onFocusStopped();
		}
	}

	@Override
	public final void onFocusReset()
	{
		super.onFocusReset();
		FocusStateContext context = this.focusContext;
		context.getFocusIndicator().setTouchable(false);
		context.getFocusIndicator().reset(0L);
		context.getOperatorController().resetAssist(0L);

		this.stateController.onEnterMeteringSeparate(false);
	}

	@Override
	public final void onPreviewStarted()
	{
		switchFocusMode(this.focusContext.getTargetFocusMode(), true, true);
	}

	@Override
	public final void onFocusEnd()
	{
		super.onFocusEnd();
		FocusStateContext context = this.focusContext;
		context.getFocusIndicator().setTouchable(true);
		OperatorController operatorController = context.getOperatorController();
		Point point = this.meteringPoint;
		operatorController.showAssist(point);
		context.getFocusIndicator().show(point, true, false);

		this.locked = true;
		// The region is derived from the metering point at scale 1.0, the same conversion
		// NormalState uses for touches.
		this.operation.lock(ManualOperation.FocusRegion.SpecificRegion, CurrentModeHolder.pointToRegion(point, 1.0F), null, true);
		this.focusState = NormalState.FocusState.ACTIVE_SCAN;
		this.stateController.onEnterMeteringSeparate(true);
	}

	@Override
	public final void onFocusCompleted(boolean success)
	{
		// With a deferred capture the indicator update is skipped and only the capture is
		// released.
		if (this.captureRequested)
		{
			this.stateController.onFocusStopped();
		}
		else
		{
			super.onFocusCompleted(success);
			FocusStateContext context = this.focusContext;
			// After the parent's handling, the indicator is hidden and then kept.
			context.getFocusIndicator().hide(success, false);

			context.getFocusIndicator().keep();
		}
	}

	@Override
	public final void setAeEnabled(boolean enabled)
	{
		// Sets the flag on the context directly, without NormalState's indicator reset.
		this.focusContext.setAeEnabled(enabled);
	}

	@Override
	public final void setAfEnabled(boolean enabled)
	{
		this.focusContext.setAfEnabled(enabled);
	}

	@Override
	public final boolean handleTouch(Point touchPoint, boolean showIndicator)
	{
		// When the mode switch yields null, the touch is dropped and false is returned.
		NormalState newState = switchFocusMode(this.focusContext.getTargetFocusMode(), true, false);
		if (newState != null)
		{
			return newState.handleTouch(touchPoint, showIndicator);
		}
		return false;
	}
}
