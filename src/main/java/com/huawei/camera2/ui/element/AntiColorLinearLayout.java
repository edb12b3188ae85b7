/*
 * Linear layout that adds an anti-colour drawable state while the last AntiColorBackgroundEvent
 * says so, so its own and its children's selector backgrounds can react. It uses a bus only when
 * the context itself is a BusController, registers its listener on attach guarded by
 * isBgRegistered, and unregisters on detach. An event only stores the flag and refreshes the
 * drawable state; it does no fade handling.
 */
package com.huawei.camera2.ui.element;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera.controller.RulerTitleConvertor;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.BusController;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.utils.Log;

import org.greenrobot.eventbus.Subscribe;

public class AntiColorLinearLayout extends LinearLayout {
    private static final int[] STATE_ANTI_COLOR_BACKGROUNDS = new int[]{R.attr.state_anti_color_background};
    private static final String TAG = "AntiColorLinearLayout";
    private AntiColorBackgroundEventListener mAntiColorBackgroundEventListener = new AntiColorBackgroundEventListener();
    private Bus bus;
    /**
     * Read by onCreateDrawableState; written only by the listener.
     */
    private boolean isAntiBackgrounds = false;
    private boolean isBgRegistered;

    public class AntiColorBackgroundEventListener {
        @Subscribe(sticky = true)
        public void onMainViewBackgroundChanged(@NonNull GlobalChangeEvent.AntiColorBackgroundEvent event) {
            Log.debug(AntiColorLinearLayout.TAG, "onMainViewBackgroundsChanged: " + event);
            AntiColorLinearLayout.this.isAntiBackgrounds = event.isAntiBackground();
            // Forces onCreateDrawableState to run again so the new flag shows up in the drawable
            // state.
            AntiColorLinearLayout.this.refreshDrawableState();
        }
    }

    public AntiColorLinearLayout(Context context) {
        // Delegates so the bus lookup happens in a single constructor.
        this(context, null);
    }

    public AntiColorLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTheBus();
    }

    private void initTheBus() {
        // Does not unwrap a ContextWrapper, so a wrapped context leaves the bus null and
        // registration does nothing.
        if (this.bus == null && (getContext() instanceof BusController)) {
            this.bus = ((BusController) getContext()).getBus();
        }
    }

    protected void busRegister(Object object) {
        initTheBus();
        if (this.bus != null) {
            this.bus.register(object);
        }
    }

    protected void busUnregister(Object object) {
        if (this.bus != null) {
            this.bus.unregister(object);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!this.isBgRegistered) {
            busRegister(this.mAntiColorBackgroundEventListener);
            this.isBgRegistered = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Runs unconditionally and resets the flag so a later attach registers again.
        busUnregister(this.mAntiColorBackgroundEventListener);
        this.isBgRegistered = false;
    }

    public int[] onCreateDrawableState(int extraSpace) {
        if (!this.isAntiBackgrounds) {
            return super.onCreateDrawableState(extraSpace);
        }
        // The extra slot holds the single merged anti-colour state.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        mergeDrawableStates(state, STATE_ANTI_COLOR_BACKGROUNDS);
        RulerTitleConvertor.logDebugWithBuilder(new StringBuilder("onCreateDrawableState update background, isAntiBackgrounds: "), this.isAntiBackgrounds, TAG);
        return state;
    }
}
