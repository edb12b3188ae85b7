/*
 * A plain View that carries an extra drawable state while the latest anti-color background event
 * reports an anti-colored background. It also controls how a StateListDrawable background fades
 * between states. The bus is taken from a BusController context and the listener is tied to attach
 * and detach. Each event goes through onAntiColorEvent, which updates the flag, sets the fade
 * timing from the event's end marker, and refreshes the drawable state read back by
 * onCreateDrawableState.
 */
package com.huawei.camera2.ui.element;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.controller.LogHelper;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.BusController;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.utils.Log;

import org.greenrobot.eventbus.Subscribe;

public class AntiColorView extends View {
    private static final String TAG = "AntiColorView";

    private static final int DIVIDE_HALF = 2;
    /**
     * A single state attribute; onCreateDrawableState reserves exactly one extra slot for it.
     */
    private static final int[] STATE_ANTI_COLOR_BACKGROUNDS = {2130969873};
    private Bus bus;
    /**
     * Protected so subclasses overriding onAntiColorEvent can read or set the flag.
     */
    protected boolean isAntiBackground = false;
    private boolean isBgRegistered;
    /**
     * Kept as a single instance so unregistering on detach removes the exact object registered on
     * attach.
     */
    private AntiColorBackgroundEventListener antiColorBackgroundEventListener = new AntiColorBackgroundEventListener();

    public class AntiColorBackgroundEventListener {
        @Subscribe(sticky = true)
        public void onMainViewBackgroundChanged(@NonNull final GlobalChangeEvent.AntiColorBackgroundEvent event) {
            Log.debug(TAG, "onMainViewBackgroundChanged: " + event);
            // Delegates to a protected method so subclasses can change how the event is handled.
            onAntiColorEvent(event);
        }
    }

    public AntiColorView(Context context) {
        super(context);
        initTheBus();
    }

    public AntiColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTheBus();
    }

    public AntiColorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTheBus();
    }

    public AntiColorView(Context context, @Nullable AttributeSet attrs,
            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initTheBus();
    }

    private void initTheBus() {
        Context activityContext = getContext();
        if (bus == null && activityContext instanceof BusController) {
            bus = ((BusController) activityContext).getBus();
        }
    }

    protected void busRegister(Object object) {
        if (bus != null) {
            bus.register(object);
        }
    }

    protected void busUnregister(Object object) {
        if (bus != null) {
            bus.unregister(object);
        }
    }

    /**
     * Sets the flag, picks the background's fade timing, then refreshes the drawable state. The
     * fade setting must be applied before refreshDrawableState so the state change uses it.
     * Backgrounds that are not StateListDrawable change state with no fade handling here.
     */
    protected void onAntiColorEvent(@NonNull final GlobalChangeEvent.AntiColorBackgroundEvent event) {
        // get the isAntiBackground value from the event
        Log.debug(TAG, "onAntiColorEvent: " + event);
        isAntiBackground = event.isAntiBackground();
        Drawable drawable;
        drawable = this.getBackground();
        // While the event is not marked as ended, state changes cross-fade over 250 ms in each
        // direction.
        if (!event.isEnd()) {
            if (drawable instanceof StateListDrawable) {
                StateListDrawable bg = (StateListDrawable) drawable;
                bg.setEnterFadeDuration(250);
                bg.setExitFadeDuration(250);
            }
        } else {
            // On an ended event the fades are set to zero and jumpToCurrentState finishes any fade
            // still running, so the background lands on its state at once.
            if (drawable instanceof StateListDrawable) {
                StateListDrawable bg = (StateListDrawable) drawable;
                bg.setEnterFadeDuration(0);
                bg.setExitFadeDuration(0);
                bg.jumpToCurrentState();
            }
        }
        // set refresh from the DrawableState
        refreshDrawableState();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Stops the listener from being registered twice on a repeated attach; detach resets this
        // flag.
        if (!isBgRegistered) {
            busRegister(antiColorBackgroundEventListener);
            isBgRegistered = true;
        }
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        if (isAntiBackground) {
            // Requests one spare slot, which mergeDrawableStates fills with the anti-color state.
            final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
            mergeDrawableStates(drawableState, STATE_ANTI_COLOR_BACKGROUNDS);
            LogHelper.logDebugWithBuilder(
                    new StringBuilder("onCreateDrawableState update background, isAntiBackground: "),
                    isAntiBackground, TAG);
            return drawableState;
        } else {
            return super.onCreateDrawableState(extraSpace);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        busUnregister(antiColorBackgroundEventListener);
        isBgRegistered = false;
    }
}
