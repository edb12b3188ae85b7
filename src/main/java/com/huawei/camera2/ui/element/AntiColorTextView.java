/*
 * A TextView that carries an extra drawable state while the latest anti-color background event
 * says the background is anti-colored, letting its state-list drawables and text colors switch.
 * The bus is looked up once from the context, or from the base context of a wrapping
 * ContextWrapper. The listener registers when attached and unregisters when detached. Each event
 * updates isAntiBackground and then refreshes the drawable state, which onCreateDrawableState
 * builds from that flag.
 */
package com.huawei.camera2.ui.element;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.controller.LogHelper;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.BusController;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.utils.Log;

import org.greenrobot.eventbus.Subscribe;

public class AntiColorTextView extends TextView {
    private static final String TAG = "AntiColorTextView";

    /**
     * One state attribute, matching the single extra slot requested in onCreateDrawableState.
     */
    private static final int[] STATE_ANTI_COLOR_BACKGROUNDS = {2130969873};
    /**
     * Protected so subclasses can read the current anti-color flag; it is written only by the
     * event listener.
     */
    protected boolean isAntiBackground = false;
    private Bus bus;
    private AntiColorBackgroundEventListener antiColorBackgroundEventListener =
            new AntiColorBackgroundEventListener();
    /**
     * True between registration on attach and unregistration on detach, so a repeated attach does
     * not register the listener twice.
     */
    private boolean isHasRegister = false;

    public AntiColorTextView(Context context) {
        super(context);
        initTheBus();
    }

    public AntiColorTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initTheBus();
    }

    public AntiColorTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTheBus();
    }

    public AntiColorTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initTheBus();
    }

    public class AntiColorBackgroundEventListener {
        @Subscribe(sticky = true)
        public void onMainViewBackgroundChanged(@NonNull final GlobalChangeEvent.AntiColorBackgroundEvent event) {
            Log.debug(TAG, "onMainViewBackgroundChanged: " + event);
            // Assign first, then refresh: onCreateDrawableState reads this field while rebuilding
            // the state.
            isAntiBackground = event.isAntiBackground();
            refreshDrawableState();
        }
    }

    /**
     * Resolves the bus only once, and only while it is still null. It checks the view's context
     * first, then just one level of ContextWrapper base context; deeper wrappers are not searched.
     */
    private void initTheBus() {
        if (bus == null) {
            Context busContext = null;
            if (getContext() instanceof BusController) {
                busContext = getContext();
            } else if (getContext() instanceof ContextWrapper) {
                Context context = ((ContextWrapper) getContext()).getBaseContext();
                if (context instanceof BusController) {
                    busContext = context;
                } else {
                    // A wrapper whose base is not a BusController leaves the bus null with no log,
                    // so the listener is never registered. busRegister does not retry this lookup.
                    return;
                }
            } else {
                Log.debug(TAG, "Please check the type of context");
                return;
            }
            // busContext is non-null here because every path that leaves it null has already
            // returned.
            bus = ((BusController) busContext).getBus();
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

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isHasRegister) {
            busRegister(antiColorBackgroundEventListener);
            isHasRegister = true;
        }
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        if (isAntiBackground) {
            // One more slot than requested so mergeDrawableStates can append the single anti-color
            // state.
            final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
            mergeDrawableStates(drawableState, STATE_ANTI_COLOR_BACKGROUNDS);
            LogHelper.logDebugWithBuilder(
                    new StringBuilder("onCreateDrawableState update backgrounds, isAntiBackground: "),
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
        isHasRegister = false;
    }
}
