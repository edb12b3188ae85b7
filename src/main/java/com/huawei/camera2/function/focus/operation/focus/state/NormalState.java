/*
 * Default focus state machine for continuous and touch focus. handleTouch and isActive start an
 * ACTIVE_SCAN lock. onFocusCompleted moves to FOCUSED_LOCKED and, when touch is enabled and
 * nothing holds the lock, unlocks after 3000 ms; focus-move callbacks drive PASSIVE_SCAN and
 * PASSIVE_FOCUSED. A capture that arrives during a scan sets captureRequested, and the next
 * completion releases it. Interrupting requests are remembered and replayed into a DetectingState
 * on pause, and touches that want an indicator hand over to a LockedFocusState.
 */
package com.huawei.camera2.function.focus.operation.focus.state;

import app.focus.FocusCallbackBase;

import app.focus2.AbstractFocusState;
import app.focus2.FocusStateContext;
import app.focus2.LockedFocusState;

import focusutil.CurrentModeHolder;

import android.graphics.Point;

import com.huawei.camera2.api.platform.RectRegion;
import com.huawei.camera2.function.focus.operation.ManualOperation;
import com.huawei.camera2.function.focus.operation.focus.FocusOperationImpl;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.Util;

public class NormalState extends AbstractFocusState
{
	/**
	 * The PASSIVE_ values come from focus-move callbacks; UNLOCKED is the starting value.
	 */
	public static enum FocusState
	{
		ACTIVE_SCAN, FOCUSED_LOCKED, PASSIVE_SCAN, PASSIVE_FOCUSED, UNLOCKED
	}

	/**
	 * Set when a capture arrives mid-scan. It blocks new requests, unlocks and the move indicator
	 * until a completion or onFocusUnlocked clears it.
	 */
	protected boolean captureRequested;
	protected boolean locked;
	protected boolean moveIndicatorShown;
	protected boolean unlockPending = false;

	/**
	 * The region of the last touch, reused by isActive when exposure is locked.
	 */
	private RectRegion specificRegion;
	protected FocusState focusState = FocusState.UNLOCKED;
	/**
	 * A request saved by onFocusRequest for replay on pause; passiveFlag holds its tap flag.
	 */
	private RectRegion pendingRegion;
	private boolean passiveFlag;
	private Point touchPoint;

	public NormalState(FocusCallbackBase callback, ManualOperation<Float> operation, FocusStateContext focusContext, boolean captureRequested)
	{
		super(callback, operation, focusContext);
		this.captureRequested = captureRequested;
	}

	@Override
	public boolean isActive()
	{
		FocusState focusState = this.focusState;
		FocusState lockState = FocusState.FOCUSED_LOCKED;
		if (focusState == lockState)
		{
			this.stateController.onFocused(true, true);
		}
		if (this.locked)
		{
			return false;
		}
		// Idle states start a lock on the touched region when exposure is locked, and on the
		// default region otherwise.
		if (this.focusState != lockState && this.focusState != FocusState.ACTIVE_SCAN)
		{

			boolean isExpoLock = this.focusContext.isExposureLocked();

			int lockId = isExpoLock ? this.operation.lock(ManualOperation.FocusRegion.SpecificRegion, this.specificRegion, null, false) : this.operation.lock(ManualOperation.FocusRegion.DefaultRegion, null, null, false);
			// A lock id of -1 leaves locked false and skips starting the scan, yet true is still
			// returned.
			this.locked = (lockId != -1);
			if (this.locked)
			{
				this.focusState = FocusState.ACTIVE_SCAN;
				this.stateController.onStart(null, false);
			}
			return true;
		}
		// When already scanning or focused, locked is marked so later calls return early.
		this.locked = true;
		return false;
	}

	@Override
	public boolean onFocusRequest(boolean isTap, RectRegion region, boolean isInterruption)
	{
		// Interrupting requests, and every request on Qualcomm platforms, are kept for onPaused to
		// replay.
		if (isInterruption || CustomConfigurationUtil.isQualcommPlatform())
		{
			this.pendingRegion = region;
			this.passiveFlag = isTap;
		}
		else
		{
			this.pendingRegion = null;
			this.passiveFlag = false;
		}

		if ((this.focusState != FocusState.ACTIVE_SCAN) && (this.focusState != FocusState.FOCUSED_LOCKED) && 
				(!this.captureRequested) && (!this.locked))
		{
			// Only an interrupting request hands over to DetectingState; a plain request is
			// accepted and nothing else happens.
			if (isInterruption)
			{
				DetectingState detectingState = new DetectingState(this.stateController, this.operation, this.focusContext, this.manualLocked);
				this.stateController.onFocusStateChanged(detectingState);
				detectingState.onFocusRequest(isTap, region, isInterruption);
			}
			return true;
		}
		return false;
	}

	@Override
	public void onFocusStarted()
	{
		if (this.focusState == FocusState.ACTIVE_SCAN)
		{
			Log builder = Log.begin("NormalState", "onHandleCapture");
			this.captureRequested = true;
			builder.end();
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

		this.locked = true;
		this.focusState = FocusState.FOCUSED_LOCKED;

		this.stateController.onFocused(true, true);
	}


	@Override
	public void onFocusReset()
	{
	}

	@Override
	public void onFocusEnd()
	{
		FocusStateContext focusStateContext = this.focusContext;
		focusStateContext.getFocusIndicator().reset(0L);
		focusStateContext.getFocusIndicator().setTouchable(false);
	}

	@Override
	public final void onPaused()
	{
		RectRegion region = this.pendingRegion;
		// Example: a stored region that is absent or equals RectRegion(0,0,0,0,0) just leads to
		// UNLOCKED, while any other region replays the interrupting request in a new
		// DetectingState.
		boolean isClean = (region == null) || (region.equals(new RectRegion(0, 0, 0, 0, 0)));

		if (!isClean)
		{
			DetectingState detectingState = new DetectingState(this.stateController, this.operation, this.focusContext,
					this.manualLocked);
			this.stateController.onFocusStateChanged(detectingState);
			detectingState.onFocusRequest(this.passiveFlag, this.pendingRegion, true);
		}
		else
		{
			this.focusState = FocusState.UNLOCKED;
		}
	}

	@Override
	public void onFocusLost()
	{
		this.locked = false;
		// Returns to the default region and forgets the touch, so onFocusCompleted does not treat
		// the next result as a touch.
		this.operation.unlock(ManualOperation.FocusRegion.DefaultRegion, null, 0L);
		this.touchPoint = null;
	}

	@Override
	public final void onFocusUnlocked()
	{
		this.captureRequested = false;
	}

	@Override
	public void onFocusCompleted(boolean success)
	{
		// Repeated completions are ignored once the state is focused while unlockPending or
		// manualLocked is set.
		if ((this.unlockPending || this.manualLocked) && (this.focusState == FocusState.FOCUSED_LOCKED))
		{
			return;
		}
		this.focusState = FocusState.FOCUSED_LOCKED;
		if (this.captureRequested)
		{
			Log builder = Log.begin("NormalState", "onFocusCompleted");
			this.captureRequested = false;
			builder.end();
			this.stateController.onFocusStopped();
		}

		// Touch focus is released 3000 ms later onto the last locked region. MTK or Qualcomm
		// platforms with FocusOperationImpl instead schedule an unlock to the default region.
		if ((!this.locked) && (this.focusContext.isTouchEnabled()))
		{
			boolean isMtkPlatform = Util.isMtkPlatform();
			if ((!isMtkPlatform && !CustomConfigurationUtil.isQualcommPlatform()) || !(this.operation instanceof FocusOperationImpl))
			{
				this.operation.unlock(ManualOperation.FocusRegion.LastLockedRegion, null, 3000L);
			}
			else
			{
				((FocusOperationImpl) this.operation).scheduleUnlock(ManualOperation.FocusRegion.DefaultRegion, null, 3000L, false);
			}
		}
		// The value onFocused returns decides whether the touch indicator is hidden with its
		// second flag set.
		boolean shouldDraw = this.stateController.onFocused(success, this.locked);
		// With a manual or pending lock, assist persistence is turned on and the indicator is
		// hidden, kept and switched on. Otherwise the touch indicator is hidden, or failing that
		// the move indicator.
		if ((this.unlockPending) || (this.manualLocked))
		{
			this.focusContext.getIndicator().setAssistPersist(true);
			this.focusContext.getFocusIndicator().hide(success, true);

			this.focusContext.getFocusIndicator().keep();
			this.focusContext.getFocusIndicator().hideOn();
		}
		else if (this.touchPoint != null)
		{
			this.focusContext.getFocusIndicator().hide(success, (!this.locked) && (!shouldDraw));
			this.touchPoint = null;
		}
		else if (this.moveIndicatorShown)
		{
			this.focusContext.getFocusIndicator().hide(success, false);
			this.moveIndicatorShown = false;
		}
		else
		{
			Log.debug("NormalState", "onFocusCompleted: Ignore this case.");
		}
	}

	@Override
	public void onFocusMoveStart(RectRegion region)
	{
		// The move indicator is shown once per passive scan, and only when AE is enabled and no
		// capture is waiting.
		if ((!this.moveIndicatorShown) && (this.focusContext.isAeEnabled()) && (!this.captureRequested))
		{
			this.moveIndicatorShown = true;
			this.focusContext.getFocusIndicator().show(CurrentModeHolder.regionToPoint(region), false, true);
		}
		Point point = CurrentModeHolder.regionToPoint(region);
		this.stateController.onStart(point, false);
		this.focusState = FocusState.PASSIVE_SCAN;
	}

	@Override
	public void onFocusMoveStop(boolean success)
	{
		if ((this.moveIndicatorShown) && (this.focusContext.isAeEnabled()) && (!this.captureRequested))
		{
			this.focusContext.getFocusIndicator().hide(true, false);
			this.moveIndicatorShown = false;
		}
		// Only a passive scan reports focus, as unlocked, so a stop after a touch scan changes
		// nothing.
		if (this.focusState == FocusState.PASSIVE_SCAN)
		{
			this.focusState = FocusState.PASSIVE_FOCUSED;
			this.stateController.onFocused(true, false);
		}
	}

	@Override
	public void setManualFocusDistance(float focusDistance)
	{
		super.setManualFocusDistance(focusDistance);

		// A manual distance counts as a finished focus, so isActive marks the state locked and
		// does not start a scan.
		this.focusState = FocusState.FOCUSED_LOCKED;
	}

	@Override
	public void setAeEnabled(boolean enabled)
	{
		super.setAeEnabled(enabled);
		if (!enabled)
		{
			// Turning AE off during passive focus drops the move indicator, to match the AE check
			// in the move callbacks.
			if ((this.focusState == FocusState.PASSIVE_SCAN) || (this.focusState == FocusState.PASSIVE_FOCUSED))
			{
				this.moveIndicatorShown = false;
				this.focusContext.getFocusIndicator().reset(0L);
			}
		}
	}

	@Override
	public boolean handleTouch(Point touchPoint, boolean showIndicator)
	{
		Log.debug("NormalState", "The focusState is " + this.focusState + ", and properties.isInterruptTafSupported is " + this.focusContext.isFaceEnabled());
		if (showIndicator)
		{
			this.stateController.onFocusStateChanged(new LockedFocusState(this.stateController, this.operation, this.focusContext));
		}
		// A touch during a scan is refused unless face detection is enabled.
		if ((this.focusState == FocusState.ACTIVE_SCAN) && (!this.focusContext.isFaceEnabled()))
		{
			return false;
		}
		this.touchPoint = touchPoint;

		if (this.focusContext.isAfEnabled())
		{
			Log.debug("NormalState", "isShowTafIndicator");
			this.focusContext.getFocusIndicator().show(touchPoint, true, !showIndicator);
		}

		// Mirror the x coordinate in back-for-front capture
		if (AppUtil.isBackForFrontCaptureState())
		{
			// Example: with a screen width of 1080, a touch at x=100 locks on x=980, while the
			// indicator above still uses the unmirrored point.
			touchPoint = new Point(AppUtil.getScreenWidth() - touchPoint.x, touchPoint.y);
		}
		this.specificRegion = CurrentModeHolder.pointToRegion(touchPoint, 1.0F);
		this.operation.lock(ManualOperation.FocusRegion.SpecificRegion, this.specificRegion, null, null);
		this.focusState = FocusState.ACTIVE_SCAN;
		this.stateController.onStart(touchPoint, true);
		return true;
	}

	@Override
	public void startFocus(RectRegion region, long delay)
	{
		if (this.captureRequested)
		{
			return;
		}
		this.locked = false;

		if (region == null)
		{
			// Without a region, focus unlocks onto the last locked region. MTK or Qualcomm
			// platforms with FocusOperationImpl instead schedule a default-region unlock and then
			// call unlockAfWithTrigger and clearBinderLockPending.
			if ((!Util.isMtkPlatform() && !CustomConfigurationUtil.isQualcommPlatform())
					|| !(this.operation instanceof FocusOperationImpl))
			{
				this.operation.unlock(ManualOperation.FocusRegion.LastLockedRegion, null, delay);
			}
			else
			{
				((FocusOperationImpl) this.operation).scheduleUnlock(ManualOperation.FocusRegion.DefaultRegion, null, delay, false);
				((FocusOperationImpl) this.operation).unlockAfWithTrigger();
				((FocusOperationImpl) this.operation).clearBinderLockPending();
			}
		}
		else
		{
			this.operation.unlock(ManualOperation.FocusRegion.SpecificRegion, region, delay);
		}
	}
}
