/*
 * Acts as the focus service facade: it forwards each focus command to one bound FocusExecutor and,
 * being itself a FocusStateCallback, relays each focus state event to a list of registered
 * callbacks. The executor comes and goes through bindExecutor and unbindExecutor. While none is
 * bound, commands return a fixed fallback instead of failing: false for most, null for
 * getFocusMode and true for setCafRegion. Event callbacks do not depend on the executor, so
 * listeners can be added before any executor is bound and keep receiving whatever events are
 * delivered to this object. Events arrive only through callers of the on... methods; executor
 * results are not routed into them here.
 */
package com.huawei.camera2.platform;

import android.graphics.Point;

import com.huawei.camera2.api.platform.RectRegion;
import com.huawei.camera2.api.platform.service.ExecutorBinder;
import com.huawei.camera2.api.platform.service.FocusExecutor;
import com.huawei.camera2.api.platform.service.FocusService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DefaultFocusService extends FocusService.FocusStateCallback implements FocusService, ExecutorBinder<FocusExecutor> {
    /**
     * Copy-on-write list, so a callback can add or remove callbacks from inside a dispatched event
     * without disturbing the loop in progress; each loop walks a snapshot taken when it starts.
     */
    private List<FocusStateCallback> stateCallbacks;
    /**
     * Null until bindExecutor is called, and null again after unbindExecutor; every command method
     * checks it before delegating.
     */
    private FocusExecutor focusExecutor;

    public DefaultFocusService() {
        this.stateCallbacks = new CopyOnWriteArrayList();
        this.focusExecutor = null;
    }

    @Override
    public void addStateCallback(FocusStateCallback callback) {
        // A callback already present (by equals) is not added again, so registering twice still
        // gives one notification per event and one removal is enough.
        if (!this.stateCallbacks.contains(callback)) {
            this.stateCallbacks.add(callback);
        }
    }

    @Override
    public boolean autoFocus(Point point, FocusStateCallback callback) {
        // The given callback goes straight to the executor for this one request and is not added
        // to stateCallbacks; with no executor, false is returned and the callback is never
        // invoked.
        if (this.focusExecutor == null) {
            return false;
        }
        return this.focusExecutor.autoFocus(point, callback);
    }

    @Override
    public boolean enableDetectingWhenNotUnlockable(boolean isEnabled) {
        if (this.focusExecutor == null) {
            return false;
        }
        return this.focusExecutor.enableDetectingWhenNotUnlockable(isEnabled);
    }

    @Override
    public boolean enableUnlockAfterTouchFocus(boolean isEnabled) {
        if (this.focusExecutor == null) {
            return false;
        }
        return this.focusExecutor.enableUnlockAfterTouchFocus(isEnabled);
    }

    @Override
    public boolean exitCurrentFocusMode() {
        if (this.focusExecutor == null) {
            return false;
        }
        return this.focusExecutor.exitCurrentFocusMode();
    }

    @Override
    public FocusMode getFocusMode() {
        // Unlike the boolean commands, the fallback here is null, so callers must handle a missing
        // mode.
        if (this.focusExecutor == null) {
            return null;
        }
        return this.focusExecutor.getFocusMode();
    }

    @Override
    public boolean hideIndicator() {
        if (this.focusExecutor == null) {
            return false;
        }
        return this.focusExecutor.hideIndicator();
    }

    @Override
    public boolean isFastFocusLock() {
        if (this.focusExecutor == null) {
            return false;
        }
        return this.focusExecutor.isFastFocusLock();
    }

    @Override
    public boolean isCameraAeWithoutAf() {
        if (this.focusExecutor == null) {
            return false;
        }
        return this.focusExecutor.isCameraAeWithoutAf();
    }

    @Override
    public boolean isFocusLockedOnLongPress() {
        if (this.focusExecutor == null) {
            return false;
        }
        return this.focusExecutor.isFocusLockedOnLongPress();
    }

    @Override
    public boolean isNeedPreAeTrigger() {
        if (this.focusExecutor == null) {
            return false;
        }
        return this.focusExecutor.isNeedPreAeTrigger();
    }

    @Override
    public boolean lockFocus() {
        if (this.focusExecutor == null) {
            return false;
        }
        return this.focusExecutor.lockFocus();
    }

    @Override
    public void onCancelled() {
        // Callbacks are called in registration order; an exception thrown by one stops the rest
        // from being notified.
        for (FocusStateCallback stateCallback : this.stateCallbacks) {
            stateCallback.onCancelled();
        }
    }

    @Override
    public void onEnterMeteringSeparate(boolean isEnter) {
        for (FocusStateCallback stateCallback : this.stateCallbacks) {
            stateCallback.onEnterMeteringSeparate(isEnter);
        }
    }

    @Override
    public void onFocusModeChanged(FocusMode mode) {
        for (FocusStateCallback stateCallback : this.stateCallbacks) {
            stateCallback.onFocusModeChanged(mode);
        }
    }

    @Override
    public void onFocusPositionChanged(Point point) {
        for (FocusStateCallback stateCallback : this.stateCallbacks) {
            stateCallback.onFocusPositionChanged(point);
        }
    }

    @Override
    public boolean onFocused(boolean isTapAf, boolean isAutoFocus) {
        // Every callback is called, without stopping at the first true, and the result is true if
        // any of them returned true. Example: callbacks answering false, true, false are all
        // invoked and the method returns true; with no callbacks it returns false.
        boolean res = false;
        for (FocusStateCallback stateCallback : this.stateCallbacks) {
            if (stateCallback.onFocused(isTapAf, isAutoFocus)) {
                res = true;
            }
        }
        return res;
    }

    @Override
    public void onManualFocusDistanceChanged(float distance) {
        for (FocusStateCallback stateCallback : this.stateCallbacks) {
            stateCallback.onManualFocusDistanceChanged(distance);
        }
    }

    @Override
    public void onStart(Point point, boolean isTapAf) {
        for (FocusStateCallback stateCallback : this.stateCallbacks) {
            stateCallback.onStart(point, isTapAf);
        }
    }

    @Override
    public void onUnLocked() {
        for (FocusStateCallback stateCallback : this.stateCallbacks) {
            stateCallback.onUnLocked();
        }
    }

    @Override
    public void removeStateCallback(FocusStateCallback callback) {
        this.stateCallbacks.remove(callback);
    }

    @Override
    public boolean setCafRegion(RectRegion region, boolean isEnabled) {
        // Unlike the other commands, the fallback when no executor is bound is true.
        if (this.focusExecutor == null) {
            return true;
        }
        return this.focusExecutor.setCafRegion(region, isEnabled);
    }

    @Override
    public boolean setFocusDistance(float distance) {
        if (this.focusExecutor == null) {
            return false;
        }
        return this.focusExecutor.setFocusDistance(distance);
    }

    @Override
    public boolean setFocusMode(FocusMode focusMode, ExitType exitType, OnExitListener listener) {
        // exitType and listener are passed through unchanged; with no executor the listener is not
        // called here.
        if (this.focusExecutor == null) {
            return false;
        }
        return this.focusExecutor.setFocusMode(focusMode, exitType, listener);
    }

    @Override
    public boolean setPersist(boolean enablePersist) {
        if (this.focusExecutor == null) {
            return false;
        }
        return this.focusExecutor.setPersist(enablePersist);
    }

    @Override
    public boolean setTafRegion(RectRegion region) {
        if (this.focusExecutor == null) {
            return false;
        }
        return this.focusExecutor.setTafRegion(region);
    }

    @Override
    public boolean setTouchFocusable(boolean touchFocusable) {
        if (this.focusExecutor == null) {
            return false;
        }
        return this.focusExecutor.setTouchFocusable(touchFocusable);
    }

    @Override
    public boolean setUnlockable(boolean unlockable) {
        if (this.focusExecutor == null) {
            return false;
        }
        return this.focusExecutor.setUnlockable(unlockable);
    }

    @Override
    public boolean showCafIndicator(boolean isEnabled) {
        if (this.focusExecutor == null) {
            return false;
        }
        return this.focusExecutor.showCafIndicator(isEnabled);
    }

    @Override
    public boolean showIndicatorAt(Point point, boolean isEnabled) {
        if (this.focusExecutor == null) {
            return false;
        }
        return this.focusExecutor.showIndicatorAt(point, isEnabled);
    }

    @Override
    public boolean showTafIndicator(boolean isEnabled) {
        if (this.focusExecutor == null) {
            return false;
        }
        return this.focusExecutor.showTafIndicator(isEnabled);
    }

    @Override
    public void unbindExecutor() {
        // Registered state callbacks are kept, so events still reach them after unbinding; only
        // commands fall back.
        this.focusExecutor = null;
    }

    @Override
    public boolean unlockFocus(long time) {
        if (this.focusExecutor == null) {
            return false;
        }
        return this.focusExecutor.unlockFocus(time);
    }

    @Override
    public boolean unlockFocusAsTaf(long time) {
        if (this.focusExecutor == null) {
            return false;
        }
        return this.focusExecutor.unlockFocusAsTaf(time);
    }

    @Override
    public void bindExecutor(FocusExecutor executor) {
        // Replaces any previously bound executor without notice; passing null has the same effect
        // as unbindExecutor.
        this.focusExecutor = executor;
    }
}
