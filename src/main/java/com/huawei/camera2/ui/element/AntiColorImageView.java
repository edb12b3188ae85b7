/*
 * Image view that adds an extra anti-colour drawable state while the last AntiColorBackgroundEvent
 * says so, and controls fade timing on its state-list drawables around that change. The bus is
 * looked up from the context at construction and again before each registration. The listener is
 * registered on attach and unregistered on detach, with both calls handed to
 * HandlerThreadUtil.runOnMainThread, and isBgRegistered prevents a second registration. For each
 * event, the view stores the flag, sets fade durations on the current drawable and calls
 * refreshDrawableState. That call rebuilds the state through onCreateDrawableState, which merges
 * in the extra state when the flag is set.
 */
package com.huawei.camera2.ui.element;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import app.belmetra.CameraLogHelper;

import com.huawei.camera.R;
import com.huawei.camera.controller.RulerTitleConvertor;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.BusController;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;

import org.greenrobot.eventbus.Subscribe;

public class AntiColorImageView extends ImageView {
    private static final int DIVIDE_HALF = 2;
    /**
     * The one extra state merged in while isAntiBackground is true, so selector drawables keyed on
     * this attribute switch to their anti-colour item.
     */
    private static final int[] STATE_ANTI_COLOR_BACKGROUNDS = new int[]{R.attr.state_anti_color_background};
    private static final String TAG = "AntiColorImageView";
    /**
     * One listener per view, so the object passed to unregister is the same one that was
     * registered.
     */
    private AntiColorBackgroundEventListener antiColorBackgroundEventListener = new AntiColorBackgroundEventListener();
    private Bus bus;
    private boolean isAntiBackground = false;
    /**
     * Set on registration and cleared on every unregister, so repeated attach calls without a
     * detach between them register only once.
     */
    private boolean isBgRegistered;

    public class AntiColorBackgroundEventListener {
        /**
         * Marked sticky, so a bus that honours greenrobot sticky delivery hands this listener the
         * last posted event when it registers, and a view attached after the change still picks up
         * the current state.
         */
        @Subscribe(sticky = true)
        public void onMainViewBackgroundChanged(@NonNull GlobalChangeEvent.AntiColorBackgroundEvent event) {
            Log.debug(AntiColorImageView.TAG, "onMainViewBackgroundChanged: " + event);
            AntiColorImageView.this.onAntiColorEvent(event);
        }
    }

    /**
     * Accepts a context that is a BusController itself, or a ContextWrapper whose immediate base
     * context is one. Only one level is unwrapped. If no bus is found, the field stays null and
     * register and unregister do nothing.
     */
    private void initTheBus() {
        Context context = getContext();
        if (this.bus == null) {
            if (!(context instanceof BusController)) {
                if (!(context instanceof ContextWrapper)) {
                    Log.debug(TAG, "Please check the type of context");
                    return;
                }
                context = ((ContextWrapper) context).getBaseContext();
                if (!(context instanceof BusController)) {
                    return;
                }
            }
            // Cached after the first successful lookup, so later calls skip the context checks.
            this.bus = ((BusController) context).getBus();
        }
    }

    private void doRegisterBackgroundListener() {
        if (!this.isBgRegistered) {
            busRegister(this.antiColorBackgroundEventListener);
            this.isBgRegistered = true;
        }
    }

    /**
     * Runs even when nothing is registered, and it resets the flag so the next attach registers
     * again.
     */
    private void doUnregisterBackgroundListener() {
        busUnregister(this.antiColorBackgroundEventListener);
        this.isBgRegistered = false;
    }

    /**
     * Uses 250 ms. The drawable is tried first as a StateListDrawable; otherwise, if it is a
     * LayerDrawable, each layer that is a StateListDrawable is set. Any other drawable type is
     * left as it is.
     */
    private void setDrawableAnimation(Drawable drawable, boolean isStart) {
        if (drawable != null) {
            int duration = 250;
            if (!setStateListDrawableAnimation(drawable, isStart, duration)) {
                setLayerDrawableAnimation(drawable, isStart, duration);
            }
        }
    }

    private boolean setLayerDrawableAnimation(Drawable drawable, boolean isStart, int duration) {
        if (!(drawable instanceof LayerDrawable)) {
            return false;
        }
        CameraLogHelper.logDebugWithFlag("setLayerDrawableAnimation begin start:", isStart, TAG);
        LayerDrawable ld = (LayerDrawable) drawable;
        int numberOfLayers = ld.getNumberOfLayers();
        for (int i = 0; i < numberOfLayers; i++) {
            try {
                Drawable d = ld.getDrawable(i);
                if (d != null) {
                    setStateListDrawableAnimation(d, isStart, duration);
                }
            } catch (IndexOutOfBoundsException e) {
                Log.error(TAG, "setLayerDrawableAnimation exception:" + e);
                break;
            }
        }
        CameraLogHelper.logDebugWithFlag("setLayerDrawableAnimation end start:", isStart, TAG);
        return true;
    }

    /**
     * Returns true only for a StateListDrawable. Starting sets both enter and exit fades to the
     * duration, so state changes cross-fade; stopping sets both to 0, so state changes switch at
     * once.
     */
    private boolean setStateListDrawableAnimation(Drawable drawable, boolean isStart, int duration) {
        if (!(drawable instanceof StateListDrawable)) {
            return false;
        }
        CameraLogHelper.logDebugWithFlag("setStateListDrawableAnimation end start:", isStart, TAG);
        StateListDrawable stateListDrawable = (StateListDrawable) drawable;
        if (isStart) {
            stateListDrawable.setEnterFadeDuration(duration);
            stateListDrawable.setExitFadeDuration(duration);
        } else {
            stateListDrawable.setEnterFadeDuration(0);
            stateListDrawable.setExitFadeDuration(0);
        }
        CameraLogHelper.logDebugWithFlag("setStateListDrawableAnimation end start:", isStart, TAG);
        return true;
    }

    protected void busRegister(Object object) {
        // Looked up again here because the lookup in the constructor may have found no bus.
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

    /**
     * Static entry points that the attach and detach lambdas call with this view.
     */
    public static void unregisterBackgroundListener(AntiColorImageView imageView) {
        imageView.doUnregisterBackgroundListener();
    }

    public static void registerBackgroundListener(AntiColorImageView imageView) {
        imageView.doRegisterBackgroundListener();
    }

    public AntiColorImageView(Context context) {
        super(context);
        initTheBus();
    }

    public AntiColorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTheBus();
    }

    public AntiColorImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTheBus();
    }

    public AntiColorImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initTheBus();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        HandlerThreadUtil.runOnMainThread(true, () -> registerBackgroundListener(this));
    }

    /**
     * While an event is not marked as the end, fades are set to 250 ms so the state change
     * animates. On the end event, fades drop to 0 and jumpToCurrentState skips any running fade to
     * the final image. refreshDrawableState runs in both cases so the new flag takes effect.
     */
    protected void onAntiColorEvent(@NonNull GlobalChangeEvent.AntiColorBackgroundEvent event) {
        this.isAntiBackground = event.isAntiBackground();
        Drawable drawable = getDrawable();
        if (!event.isEnd()) {
            setDrawableAnimation(drawable, true);
        } else {
            setDrawableAnimation(drawable, false);
            if (drawable != null) {
                drawable.jumpToCurrentState();
            }
        }
        refreshDrawableState();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        HandlerThreadUtil.runOnMainThread(true, () -> unregisterBackgroundListener(this));
    }

    public int[] onCreateDrawableState(int extraSpace) {
        if (!this.isAntiBackground) {
            return super.onCreateDrawableState(extraSpace);
        }
        // Asks for one more slot than requested so mergeDrawableStates has room to copy the single
        // anti-colour state into the array.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        mergeDrawableStates(state, STATE_ANTI_COLOR_BACKGROUNDS);
        RulerTitleConvertor.logDebugWithBuilder(new StringBuilder("onCreateDrawableState update backgrounds, isAntiBackground: "), this.isAntiBackground, TAG);
        return state;
    }
}
