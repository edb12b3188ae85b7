/*
 * NormalState variant for tap focus with an exit policy. After a completed focus or an
 * exposure-lock change, it posts resetRunnable on the main looper 2000 ms later, which returns a
 * tap-focus state to UNLOCKED; isActive, touches and onFocusReset cancel that. When exitType calls
 * for it, a touch or an exposure lock notifies exitListener and switches to the target focus mode,
 * passing the event on. Focus requests, startFocus, focus loss and focus-move callbacks are
 * ignored.
 */
package com.huawei.camera2.function.focus.operation.focus.state;

import app.focus.FocusCallbackBase;

import app.focus2.AbstractFocusState;
import app.focus2.FocusStateContext;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.huawei.camera2.api.platform.RectRegion;
import com.huawei.camera2.api.platform.service.FocusService;
import com.huawei.camera2.function.focus.operation.ManualOperation;
import com.huawei.camera2.utils.Log;

public class TapFocusState extends NormalState
{
	private Handler handler;
	private Runnable resetRunnable;

	/**
	 * Only when this is true does the timeout reset the state or isActive start a default-region
	 * lock.
	 */
	private final boolean tapFocus;

	public TapFocusState(FocusCallbackBase callback, ManualOperation<Float> operation, FocusStateContext focusStateContext, boolean isTaf)
	{
		super(callback, operation, focusStateContext, false);
		// A main-looper handler, so the reset runs on the main thread whatever thread posted it.
		this.handler = new Handler(Looper.getMainLooper());
		// Falls back to the unlocked state once the tap focus has timed out
		this.resetRunnable = new Runnable()
		{
			@Override
			public final void run()
			{
				if (TapFocusState.this.tapFocus)
				{
					TapFocusState.this.focusState = NormalState.FocusState.UNLOCKED;
				}
			}
		};
		this.tapFocus = isTaf;
	}

	@Override
	public final boolean isActive()
	{
		NormalState.FocusState focusState = this.focusState;
		NormalState.FocusState lockedState = NormalState.FocusState.FOCUSED_LOCKED;
		if (focusState == lockedState)
		{
			this.stateController.onFocused(true, true);
		}
		this.handler.removeCallbacks(this.resetRunnable);
		// Only an idle tap-focus state relocks on the default region, and true is returned even
		// when the lock id is -1.
		if ((this.tapFocus) && (this.focusState != lockedState) && (this.focusState != NormalState.FocusState.ACTIVE_SCAN))
		{
			if (this.operation.lock(ManualOperation.FocusRegion.DefaultRegion, null, null, false) != -1)
			{
				this.focusState = NormalState.FocusState.ACTIVE_SCAN;
				this.stateController.onStart(null, false);
			}
			return true;
		}
		return false;
	}


	@Override
	public void onExposureLockChanged(boolean locked)
	{
		// TOUCH_OR_CAPTURE exits on every change, while TOUCH_OR_VIDEO_END exits only when
		// exposure becomes locked.
		if ((this.exitType == FocusService.ExitType.TOUCH_OR_CAPTURE) || ((locked) && (this.exitType == FocusService.ExitType.TOUCH_OR_VIDEO_END)))
		{
			if (this.exitListener != null)
			{
				this.exitListener.onExit();
			}
			AbstractFocusState newFocusState = switchFocusMode(this.focusContext.getTargetFocusMode(), true, true);
			if (newFocusState != null)
			{
				// The new state handles the same change, and no reset is scheduled here.
				newFocusState.onExposureLockChanged(locked);
				return;
			}
		}
		this.handler.postDelayed(this.resetRunnable, 2000L);
	}



	@Override
	public final boolean onFocusRequest(boolean enable, RectRegion region, boolean interruptTapFocusType)
	{
		return false;
	}


	@Override
	public void onFocusReset()
	{
		// Clears every pending callback, including the reset.
		this.handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onFocusEnd()
	{
		super.onFocusEnd();
		// Marking the state locked skips the parent's timed unlock after a later completion.
		this.locked = true;
	}

	@Override
	public final void onFocusLost()
	{
	}

	@Override
	public void onFocusCompleted(boolean success)
	{
		super.onFocusCompleted(success);
		// Example: a completion at t=0 with no capture waiting reverts a tap focus to UNLOCKED at
		// about t=2000 ms, unless a touch comes first.
		if (!this.captureRequested)
		{
			this.handler.postDelayed(this.resetRunnable, 2000L);
		}
	}

	@Override
	public final void onFocusMoveStart(RectRegion region)
	{
		Log.warn("b", "error call: onFocusMoveStart");
	}

	@Override
	public final void onFocusMoveStop(boolean success)
	{
		Log.warn("b", "error call: onFocusMoveStop");
	}

	@Override
	public final void setManualFocusDistance(float focusDistance)
	{
		super.setManualFocusDistance(focusDistance);
		this.focusState = NormalState.FocusState.FOCUSED_LOCKED;
		// Unlike NormalState, this also clears the indicator.
		this.focusContext.getFocusIndicator().reset(0L);
	}



	@Override
	public boolean handleTouch(Point touchPoint, boolean showIndicator)
	{
		this.handler.removeCallbacks(this.resetRunnable);
		// Other exit types keep the normal touch handling.
		if ((this.exitType != FocusService.ExitType.TOUCH_FOCUS) && (this.exitType != FocusService.ExitType.TOUCH_OR_CAPTURE) && (this.exitType != FocusService.ExitType.TOUCH_OR_VIDEO_END))
		{
			return super.handleTouch(touchPoint, showIndicator);
		}
		if (this.exitListener != null)
		{
			this.exitListener.onExit();
		}
		NormalState newFocusState = switchFocusMode(this.focusContext.getTargetFocusMode(), true, true);
		// If the switch produces no new state, this state handles the touch itself.
		if (newFocusState == null)
		{
			return super.handleTouch(touchPoint, showIndicator);
		}
		return newFocusState.handleTouch(touchPoint, showIndicator);
	}

	@Override
	public final void startFocus(RectRegion region, long delayTime)
	{
	}
}
