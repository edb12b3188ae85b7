/*
 * Relays each FocusService focus-state event to the callback stored in the owning FocusFunction's
 * focusStateCallback field. The field is read again on every event, so a callback that is set or
 * cleared later takes effect on the next event without re-registering this forwarder. When the
 * field is null, the void events are dropped and onFocused reports false. Each method forwards its
 * arguments unchanged, so the owner's callback sees exactly what the focus service delivered.
 */
package app.focus;

import android.graphics.Point;

import com.huawei.camera2.api.platform.service.FocusService;

// Forwards every focus state callback to the owner's callback when one is set
    final class FocusCallbackForwarder extends FocusService.FocusStateCallback
    {
        final FocusFunction owner;

        FocusCallbackForwarder(FocusFunction owner)
        {
            super();
            this.owner = owner;
        }

        @Override
        public boolean onFocused(boolean fail, boolean locked)
        {
            // The short-circuit returns false without calling anything when no callback is set;
            // otherwise the callback's own result is returned.
            return owner.focusStateCallback != null && owner.focusStateCallback.onFocused(fail, locked);
        }

        @Override
        public void onUnLocked()
        {
            // The same null guard is repeated in every void event below, so those events are
            // silently dropped while no callback is set.
            if (owner.focusStateCallback != null)
            {
                owner.focusStateCallback.onUnLocked();
            }
        }

        @Override
        public void onEnterMeteringSeparate(boolean enter)
        {
            if (owner.focusStateCallback != null)
            {
                owner.focusStateCallback.onEnterMeteringSeparate(enter);
            }
        }

        @Override
        public void onStart(Point point, boolean lockFocus)
        {
            if (owner.focusStateCallback != null)
            {
                owner.focusStateCallback.onStart(point, lockFocus);
            }
        }

        @Override
        public void onFocusModeChanged(FocusService.FocusMode focusMode)
        {
            if (owner.focusStateCallback != null)
            {
                owner.focusStateCallback.onFocusModeChanged(focusMode);
            }
        }

        @Override
        public void onFocusPositionChanged(Point point)
        {
            if (owner.focusStateCallback != null)
            {
                owner.focusStateCallback.onFocusPositionChanged(point);
            }
        }

        @Override
        public void onManualFocusDistanceChanged(float distance)
        {
            if (owner.focusStateCallback != null)
            {
                owner.focusStateCallback.onManualFocusDistanceChanged(distance);
            }
        }

        @Override
        public void onCancelled()
        {
            if (owner.focusStateCallback != null)
            {
                owner.focusStateCallback.onCancelled();
            }
        }
    }
