/*
 * Shows a timer indicator that inflates its content into itself and forces itself visible while
 * the stored save-resume flag reads "true". It passes each applied visibility to an optional
 * listener. It listens on the bus taken from its Context for orientation events and rotates itself
 * on landscape products. It registers on attach and unregisters on detach, and a flag keeps each
 * attach paired with at most one unregister.
 */
package com.huawei.camera2.ui.element;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.BusController;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.squareup.otto.Subscribe;

/**
 * View displays the timer indicator.
 */
public class TimerIndicatorLayout extends ConflictableLayout implements OverlappedView {
    private Bus mBus;
    private SetVisibilityListener mSetVisibilityListener;
    private boolean mBusRegistered = false;

    /**
     * Constructor
     *
     * @param context the context
     */
    public TimerIndicatorLayout(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(2130968869, this);
    }

    @Override
    public int getPriority() {
        return 1;
    }

    @Override
    public void setVisibility(int visibility) {
        // The stored flag is compared with the exact string "true", so any other value leaves the
        // requested visibility unchanged.
        String inSaveResumeState = PreferencesUtil.readInSaveResumeState();
        Log.d("TimerIndicatorLayout", "in Save-Resume state is " + inSaveResumeState);
        if (inSaveResumeState.equals("true")) {
            visibility = View.VISIBLE;
        }
        super.setVisibility(visibility);
        if (this.mSetVisibilityListener != null) {
            // The listener receives the visibility actually applied, which may be VISIBLE even
            // when the caller asked for GONE or INVISIBLE.
            mSetVisibilityListener.onSetVisibility(visibility);
        }
    }

    @Override
    public void setOnSetVisibilityListener(SetVisibilityListener listener) {
        mSetVisibilityListener = listener;
    }

    /**
     * The bus is fetched only once and only when the Context is a BusController; otherwise mBus
     * stays null and registration is skipped.
     */
    public void initTheBus() {
        if (mBus == null) {
            if (getContext() instanceof BusController) {
                mBus = ((BusController) getContext()).getBus();
            }
        }
    }

    @Subscribe
    public void onOrientationChanged(GlobalChangeEvent.OrientationChanged event) {
        if (event != null && event.getOrientationChanged() != -1) {
            if (CustomConfigurationUtil.isLandScapeProduct()) {
                // Orientations that are multiples of 180 get 270 added and the others get 90
                // added; for example 0 becomes 270 and 90 becomes 180.
                int oriParameters = event.getOrientationChanged() % 180 == 0 ? event.getOrientationChanged() + 270 : event.getOrientationChanged() + 90;
                setRotation(oriParameters);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!mBusRegistered) {
            initTheBus();
            if (mBus != null) {
                mBus.register(this);
            }
            // The flag is set even if no bus was found, so the detach branch runs once and skips
            // unregister while mBus is null.
            mBusRegistered = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mBusRegistered) {
            if (mBus != null) {
                mBus.unregister(this);
            }
            mBusRegistered = false;
        }
    }
}
