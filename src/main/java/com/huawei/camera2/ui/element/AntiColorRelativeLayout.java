/*
 * A RelativeLayout that adds one extra drawable state while the latest anti-color background event
 * reports an anti-colored background, so state-list backgrounds can switch appearance. The bus
 * comes from the context when it is a BusController. The listener is registered on attach and
 * unregistered on detach. Each event stores the flag and calls refreshDrawableState, which
 * re-enters onCreateDrawableState to read it.
 */
package com.huawei.camera2.ui.element;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.huawei.camera.controller.LogHelper;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.BusController;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.utils.Log;

import org.greenrobot.eventbus.Subscribe;

public class AntiColorRelativeLayout extends RelativeLayout {
    private static final String TAG = "AntiColorRelativeLayout";

    /**
     * Holds exactly one state attribute, which is why onCreateDrawableState asks the parent for
     * exactly one extra slot.
     */
    private static final int[] STATE_ANTI_COLOR_BACKGROUNDS = {2130969873};
    private Bus bus = null;
    private boolean isAntiBackgrounds = false;
    private boolean isBgRegistered = false;
    /**
     * One instance for the view's whole lifetime, so the object unregistered on detach is the same
     * one that was registered on attach.
     */
    private AntiColorBackgroundEventListener antiColorBackgroundEventListener = new AntiColorBackgroundEventListener();

    public class AntiColorBackgroundEventListener {
        @Subscribe(sticky = true)
        public void onMainViewBackgroundChanged(@NonNull final GlobalChangeEvent.AntiColorBackgroundEvent event) {
            Log.debug(TAG, "onMainViewBackgroundChanged: " + event);
            // The flag must be set before refreshing, because refreshDrawableState calls back into
            // onCreateDrawableState, which reads it.
            isAntiBackgrounds = event.isAntiBackground();
            refreshDrawableState();
        }
    }

    public AntiColorRelativeLayout(Context context) {
        this(context, null);
    }

    public AntiColorRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBus();
    }

    /**
     * Get the bus
     */
    private void initBus() {
        Context activityContext = getContext();
        // Without a BusController context the bus stays null, and register and unregister quietly
        // do nothing; busRegister repeats this lookup before each registration.
        if (bus == null && activityContext instanceof BusController) {
            bus = ((BusController) activityContext).getBus();
        }
    }

    protected void busRegister(Object object) {
        initBus();
        if (bus != null) {
            bus.register(object);
        }
    }

    protected void busUnregister(Object object) {
        if (bus != null) {
            bus.unregister(object);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Prevents a second registration of the same listener if attach happens again without a
        // detach; onDetachedFromWindow clears the flag.
        if (!isBgRegistered) {
            busRegister(antiColorBackgroundEventListener);
            isBgRegistered = true;
        }
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        if (isAntiBackgrounds) {
            // Reserves one spare slot so mergeDrawableStates has room to write the single extra
            // state; with only extraSpace the state would not fit in the array.
            final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
            mergeDrawableStates(drawableState, STATE_ANTI_COLOR_BACKGROUNDS);
            LogHelper.logDebugWithBuilder(
                    new StringBuilder("onCreateDrawableState update backgrounds, isAntiBackgrounds: "),
                    isAntiBackgrounds, TAG);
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
