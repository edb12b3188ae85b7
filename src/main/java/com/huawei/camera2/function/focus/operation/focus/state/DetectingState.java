/*
 * Focus state used while tap-focus detection interrupts normal focus. It keeps a sub-state in
 * focusState beside three flags: locked for a held lock, regionCleared for a last request without
 * a region, and unlockPending for a capture waiting on focus. A cleared region, or a pause or
 * completion after one, hands control back to a fresh NormalState that inherits manualLocked, as
 * does any touch while no capture waits. Otherwise a tap locks the given region and a non-tap
 * unlocks onto it.
 */
package com.huawei.camera2.function.focus.operation.focus.state;

import app.focus.FocusCallbackBase;

import app.focus2.AbstractFocusState;
import app.focus2.FocusStateContext;

import android.graphics.Point;

import com.huawei.camera2.api.platform.RectRegion;
import com.huawei.camera2.function.focus.operation.ManualOperation;

public final class DetectingState extends AbstractFocusState
{
	/**
	 * UNLOCKED is set on pause; the TAF_ values mark a detection that a tap started.
	 */
	enum FocusState {
		ACTIVE_SCAN,
		FOCUSED_LOCKED,
		UNLOCKED,
		TAF_DETECTING,
		TAF_DETECTING_FOCUSED,
	}

	private boolean locked;
	private boolean regionCleared;
	private boolean unlockPending;

	/**
	 * Holds a FocusState and starts as null, so the first isActive call begins a scan.
	 */
	private Object focusState;

	public DetectingState(FocusCallbackBase callback, ManualOperation<Float> operation, FocusStateContext focusContext, boolean autoFocusInterruptedFlag)
	{
		super(callback, operation, focusContext);
		// Carries the caller's interrupted flag into manualLocked, so every NormalState created
		// here keeps it.
		this.manualLocked = autoFocusInterruptedFlag;
	}

	@Override
	public final boolean isActive()
	{
		Object object = this.focusState;
		if ((object == FocusState.FOCUSED_LOCKED) || (object == FocusState.TAF_DETECTING_FOCUSED))
		{
			this.stateController.onFocused(true, true);
		}

		object = this.focusState;
		// Only UNLOCKED or the initial null starts a new scan over the last unlocked region; true
		// means a scan began.
		if ((object != FocusState.ACTIVE_SCAN) &&
				(object != FocusState.FOCUSED_LOCKED) && 
				(object != FocusState.TAF_DETECTING) && 
				(object != FocusState.TAF_DETECTING_FOCUSED)) 
		{
			this.focusState = FocusState.ACTIVE_SCAN;
			this.stateController.onStart(null, false);
			this.locked = true;
			this.operation.lock(ManualOperation.FocusRegion.LastUnlockedRegion, null, null, false);
			return true;
		}
		return false;
	}

	@Override
	public final boolean onFocusRequest(boolean isTap, RectRegion region, boolean isInterruption) 
	{
		boolean cleared = false;
		// A null or all-zero region means the request clears the focus area.
		if((region == null) || (region.equals(new RectRegion(0, 0, 0, 0, 0))) ){
			cleared = true;
		}
		this.regionCleared = cleared;
		Object focusState = this.focusState;
		// Requests are refused with false while scanning or focused, while a capture waits, or
		// while a lock is held.
		if ((focusState != FocusState.ACTIVE_SCAN) && (focusState != FocusState.FOCUSED_LOCKED) && (!this.unlockPending)&&(!this.locked))
		{
			if (this.regionCleared) 
			{
				NormalState normalState = new NormalState(this.stateController, this.operation, this.focusContext, false);
				normalState.setManualLocked(this.manualLocked);
				this.stateController.onFocusStateChanged(normalState);
				// The new NormalState restarts focus on the all-zero region, which its startFocus
				// passes on as a specific-region unlock.
				normalState.startFocus(new RectRegion(0, 0, 0, 0, 0), 0L);
			}
			else
			{
				if (isTap) 
				{
					this.focusState = FocusState.TAF_DETECTING;
					ManualOperation<Float> ops = this.operation;
					ManualOperation.FocusRegion regionNew = ManualOperation.FocusRegion.SpecificRegion;
					Boolean isTapNew = true;
					ops.lock(regionNew, region, null, isTapNew);
					this.stateController.onFocusStarted();
				}
				else
				{
					this.operation.unlock(ManualOperation.FocusRegion.SpecificRegion, region, 0L);
				}
			}
			return true;
		}
		return false;
	}


	@Override
	public final void onFocusStarted()
	{ 
		Object object = this.focusState;
		// A capture that arrives mid-scan is deferred until the scan completes; otherwise focus is
		// reported stopped at once.
		if ((object == FocusState.ACTIVE_SCAN) || (object == FocusState.TAF_DETECTING))
		{
			this.unlockPending = true;
		}
		else
		{
			this.stateController.onFocusStopped();
		}
	}

	@Override
	public final void onResumed()
	{
		this.operation.cancelUnlock();
		this.focusState = FocusState.FOCUSED_LOCKED;
		this.locked = true;
		this.stateController.onFocused(true, true);
	}



	@Override
	public final void onFocusReset()
	{
	}

	@Override
	public final void onFocusEnd()
	{
		this.focusContext.getFocusIndicator().reset(0L);
	}

	@Override
	public final void onPaused()
	{
		this.focusState = FocusState.UNLOCKED;
		// A pause after a region-clearing request returns to NormalState, as onFocusRequest does.
		if (this.regionCleared) 
		{
			
			NormalState normalState = new NormalState(this.stateController, this.operation, this.focusContext, false);
			normalState.setManualLocked(this.manualLocked);
			this.stateController.onFocusStateChanged(normalState);
			normalState.startFocus(new RectRegion(0, 0, 0, 0, 0), 0L);
		}
	}


	@Override
	public final void onFocusLost()
	{
		this.locked = false;
		this.operation.unlock(ManualOperation.FocusRegion.LastUnlockedRegion, null, 0L);
	}


	@Override
	public final void onFocusUnlocked()
	{
		this.unlockPending = false;
	}

	@Override
	public final void onFocusCompleted(boolean success)
	{
		if (this.regionCleared) 
		{
			// unlockPending becomes the new state's captureRequested, so that state's
			// onFocusCompleted still releases the deferred capture.
			NormalState normalState = new NormalState(this.stateController, this.operation, this.focusContext, this.unlockPending);
			normalState.setManualLocked(this.manualLocked);
			this.stateController.onFocusStateChanged(normalState);
			normalState.onFocusCompleted(success);
		}
		else
		{
			Object object = this.focusState;
			// Example: a scan started by a tap (TAF_DETECTING) ends in TAF_DETECTING_FOCUSED, and
			// any other scan ends in FOCUSED_LOCKED.
			FocusState focusState2 = FocusState.FOCUSED_LOCKED;
			if (object == FocusState.TAF_DETECTING)
			{
				focusState2 = FocusState.TAF_DETECTING_FOCUSED;
			}
			this.focusState = focusState2;
			if (this.unlockPending)
			{
				this.stateController.onFocusStopped();
				this.unlockPending = false;
			}
			this.stateController.onFocused(success, this.locked);
		}
	}



	@Override
	public final boolean handleTouch(Point touchPoint, boolean isTaf)
	{
		// Touches are ignored while a capture waits for focus; otherwise the touch is replayed on
		// a new NormalState.
		if (this.unlockPending)
		{
			return false;
		}
		NormalState normalState = new NormalState(this.stateController, this.operation, this.focusContext, false);
		normalState.setManualLocked(this.manualLocked);
		this.stateController.onFocusStateChanged(normalState);
		return normalState.handleTouch(touchPoint, isTaf);
	}

	@Override
	public final void startFocus(RectRegion region, long default_unlock_delay)
	{
		// Keeps the lock while a capture is waiting on it.
		if (this.unlockPending)
		{
			return;
		}
		this.locked = false;
		this.operation.unlock(ManualOperation.FocusRegion.LastUnlockedRegion, null, default_unlock_delay);
	}
}
