/*
 * Stands between focus clients and whichever FocusExecutor is currently bound, and also relays
 * focus state events outward. Command and query calls from the FocusService interface are
 * forwarded to the executor field. bindExecutor sets that field and unbindExecutor clears it.
 * While it is null, these calls return false or null instead of throwing. Event calls arriving
 * through the inherited FocusStateCallback methods go the other way: they are fanned out to every
 * callback registered with addStateCallback. The two paths share no state, so callbacks can be
 * registered before any executor is bound and stay registered across rebinding.
 */
package camera.service;

import android.graphics.Point;

import com.huawei.camera2.api.platform.RectRegion;
import com.huawei.camera2.api.platform.service.ExecutorBinder;
import com.huawei.camera2.api.platform.service.FocusExecutor;
import com.huawei.camera2.api.platform.service.FocusService;
import com.huawei.camera2.api.platform.service.FocusService.ExitType;
import com.huawei.camera2.api.platform.service.FocusService.FocusMode;
import com.huawei.camera2.api.platform.service.FocusService.FocusStateCallback;
import com.huawei.camera2.api.platform.service.FocusService.OnExitListener;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FocusServiceProxy extends FocusStateCallback implements FocusService, ExecutorBinder {
    /**
     * Holds state listeners in registration order. Copy-on-write iteration walks a snapshot, so a
     * listener added or removed while an event is being delivered does not change the delivery in
     * progress. The change takes effect from the next event.
     */
    private CopyOnWriteArrayList<FocusStateCallback> callbacks = new CopyOnWriteArrayList();
    /**
     * Null until bindExecutor runs, and null again after unbindExecutor; every forwarding method
     * checks it first.
     */
    private FocusExecutor executor = null;

    @Override
    public boolean setFocusMode(FocusMode mode, ExitType exitType, OnExitListener listener) {
        // The same guard appears in each forwarding method: with no executor bound, the request is
        // reported as not accepted rather than dereferencing null.
        if (this.executor == null) {
            return false;
        }
        return this.executor.setFocusMode(mode, exitType, listener);
    }

    @Override
    public boolean exitCurrentFocusMode() {
        if (this.executor == null) {
            return false;
        }
        return this.executor.exitCurrentFocusMode();
    }

    @Override
    public FocusMode getFocusMode() {
        // Callers must handle null here, which means no executor is bound rather than any
        // particular mode.
        if (this.executor == null) {
            return null;
        }
        return this.executor.getFocusMode();
    }

    @Override
    public boolean lockFocus() {
        if (this.executor == null) {
            return false;
        }
        return this.executor.lockFocus();
    }

    @Override
    public boolean unlockFocus(long delay) {
        if (this.executor == null) {
            return false;
        }
        return this.executor.unlockFocus(delay);
    }

    /**
     * The given callback goes straight to the executor and is not added to the callbacks list. The
     * fan-out methods below do not reach it unless it was also registered with addStateCallback.
     */
    @Override
    public boolean autoFocus(Point focusPoint, FocusStateCallback autoFocusCallback) {
        if (this.executor == null) {
            return false;
        }
        return this.executor.autoFocus(focusPoint, autoFocusCallback);
    }

    @Override
    public boolean setTouchFocusable(boolean enable) {
        if (this.executor == null) {
            return false;
        }
        return this.executor.setTouchFocusable(enable);
    }

    @Override
    public boolean setUnlockable(boolean enable) {
        if (this.executor == null) {
            return false;
        }
        return this.executor.setUnlockable(enable);
    }

    @Override
    public boolean enableUnlockAfterTouchFocus(boolean enable) {
        if (this.executor == null) {
            return false;
        }
        return this.executor.enableUnlockAfterTouchFocus(enable);
    }

    @Override
    public boolean enableDetectingWhenNotUnlockable(boolean enable) {
        if (this.executor == null) {
            return false;
        }
        return this.executor.enableDetectingWhenNotUnlockable(enable);
    }

    /**
     * Skips a callback already present, judged by equals, so registering twice does not produce
     * duplicate notifications.
     */
    @Override
    public void addStateCallback(FocusStateCallback callback) {
        if (!this.callbacks.contains(callback)) {
            this.callbacks.add(callback);
        }
    }

    /**
     * Removing a callback that was never registered leaves the list unchanged.
     */
    @Override
    public void removeStateCallback(FocusStateCallback callback) {
        this.callbacks.remove(callback);
    }

    @Override
    public boolean isFocusLockedOnLongPress() {
        if (this.executor == null) {
            return false;
        }
        return this.executor.isFocusLockedOnLongPress();
    }

    @Override
    public boolean setFocusDistance(float distance) {
        if (this.executor == null) {
            return false;
        }
        return this.executor.setFocusDistance(distance);
    }

    @Override
    public boolean setCafRegion(RectRegion cafRegion, boolean showIndicator) {
        // Unlike the other forwarding methods, this one reports true when no executor is bound.
        if (this.executor == null) {
            return true;
        }
        return this.executor.setCafRegion(cafRegion, showIndicator);
    }

    @Override
    public boolean showCafIndicator(boolean showIndicator) {
        if (this.executor == null) {
            return false;
        }
        return this.executor.showCafIndicator(showIndicator);
    }

    @Override
    public boolean unlockFocusAsTaf(long delay) {
        if (this.executor == null) {
            return false;
        }
        return this.executor.unlockFocusAsTaf(delay);
    }

    @Override
    public boolean showIndicatorAt(Point position, boolean isHuaweiGallerySupported) {
        if (this.executor == null) {
            return false;
        }
        return this.executor.showIndicatorAt(position, isHuaweiGallerySupported);
    }

    @Override
    public boolean hideIndicator() {
        if (this.executor == null) {
            return false;
        }
        return this.executor.hideIndicator();
    }

    @Override
    public boolean setTafRegion(RectRegion tafRegion) {
        if (this.executor == null) {
            return false;
        }
        return this.executor.setTafRegion(tafRegion);
    }

    @Override
    public boolean showTafIndicator(boolean showIndicator) {
        if (this.executor == null) {
            return false;
        }
        return this.executor.showTafIndicator(showIndicator);
    }

    @Override
    public boolean isCameraAeWithoutAf() {
        if (this.executor == null) {
            return false;
        }
        return this.executor.isCameraAeWithoutAf();
    }

    @Override
    public boolean isNeedPreAeTrigger() {
        if (this.executor == null) {
            return false;
        }
        return this.executor.isNeedPreAeTrigger();
    }

    @Override
    public boolean setPersist(boolean persist) {
        if (this.executor == null) {
            return false;
        }
        return this.executor.setPersist(persist);
    }

    @Override
    public boolean isFastFocusLock() {
        if (this.executor == null) {
            return false;
        }
        return this.executor.isFastFocusLock();
    }

    // Notifies every callback; true if any of them handled it.
    @Override
    public boolean onFocused(boolean focused, boolean aeLockProperly) {
        // Every callback is called even after one returns true. With callbacks returning false,
        // true, false the result is true; with none registered it is false.
        boolean handled = false;
        Iterator it = this.callbacks.iterator();
        while (it.hasNext()) {
            if (((FocusStateCallback) it.next()).onFocused(focused, aeLockProperly)) {
                handled = true;
            }
        }
        return handled;
    }

    @Override
    public void onCancelled() {
        // Each void event is passed unchanged to all registered callbacks in registration order.
        // Nothing is recorded, so a callback added later does not see earlier events.
        Iterator it = this.callbacks.iterator();
        while (it.hasNext()) {
            ((FocusStateCallback) it.next()).onCancelled();
        }
    }

    @Override
    public void onStart(Point point, boolean trigerAeAf) {
        Iterator it = this.callbacks.iterator();
        while (it.hasNext()) {
            ((FocusStateCallback) it.next()).onStart(point, trigerAeAf);
        }
    }

    @Override
    public void onFocusModeChanged(FocusMode mode) {
        Iterator it = this.callbacks.iterator();
        while (it.hasNext()) {
            ((FocusStateCallback) it.next()).onFocusModeChanged(mode);
        }
    }

    @Override
    public void onFocusPositionChanged(Point position) {
        Iterator it = this.callbacks.iterator();
        while (it.hasNext()) {
            ((FocusStateCallback) it.next()).onFocusPositionChanged(position);
        }
    }

    @Override
    public void onManualFocusDistanceChanged(float distance) {
        Iterator it = this.callbacks.iterator();
        while (it.hasNext()) {
            ((FocusStateCallback) it.next()).onManualFocusDistanceChanged(distance);
        }
    }

    @Override
    public void onUnLocked() {
        Iterator it = this.callbacks.iterator();
        while (it.hasNext()) {
            ((FocusStateCallback) it.next()).onUnLocked();
        }
    }

    @Override
    public void onEnterMeteringSeparate(boolean isEnter) {
        Iterator it = this.callbacks.iterator();
        while (it.hasNext()) {
            ((FocusStateCallback) it.next()).onEnterMeteringSeparate(isEnter);
        }
    }

    @Override
    public void bindExecutor(Object tTarget) {
        // The cast throws ClassCastException if the target is not a FocusExecutor, and the
        // previous executor then stays bound. A successful call replaces any earlier executor.
        this.executor = (FocusExecutor) tTarget;
    }

    @Override
    public void unbindExecutor() {
        // After this, commands fall back to their defaults, while registered state callbacks are
        // kept.
        this.executor = null;
    }
}
