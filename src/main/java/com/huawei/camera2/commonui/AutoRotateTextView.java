/*
 * TextView that turns itself to the orientation carried by bus events while it is attached to a
 * window. Attaching creates a RotateHelper once and posts attachBus to the main thread, which
 * applies the current sticky orientation and registers for further events. Detaching posts the
 * matching unregistration. Each orientation event goes to the helper, which writes the view's own
 * rotation property.
 */
package com.huawei.camera2.commonui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.BusController;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.RotateHelper;
import com.huawei.camera2.utils.RotationUtil;

import org.greenrobot.eventbus.Subscribe;

/**
 * TextView that rotates with the orientation
 *
 */
public class AutoRotateTextView extends TextView {
    private RotateHelper rotateHelper;
    /**
     * Guards attachBus and detachBus, so the view is registered with the bus at most once and is
     * unregistered only when registered.
     */
    private boolean isBusRegistered = false;
    private boolean isRotateEnabled = true;

    public AutoRotateTextView(Context context) {
        super(context);
    }

    public AutoRotateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoRotateTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void attachBus() {
        if (!isBusRegistered) {
            Context context = getContext();
            // Without a BusController context nothing is registered and the flag stays false, so a
            // later attach tries again.
            if (context instanceof BusController) {
                Bus bus = ((BusController) context).getBus();
                // The sticky event is applied before registering, so the view starts at the
                // current angle instead of waiting for the next change.
                GlobalChangeEvent.OrientationChanged event = RotationUtil.getStickerOrientationEvent(bus);
                onOrientationChanged(event);
                bus.register(this);
                isBusRegistered = true;
            }
        }
    }

    private void detachBus() {
        if (isBusRegistered) {
            Context context = getContext();
            if (context instanceof BusController) {
                Bus bus = ((BusController) context).getBus();
                bus.unregister(this);
                isBusRegistered = false;
            }
        }
    }

    /**
     * Enable the rotate function
     * @param enableRotate whether enable the rotate function
     */
    public void enableRotate(boolean enableRotate) {
        // Turning rotation off only makes later events be ignored; the angle already applied stays
        // in place.
        isRotateEnabled = enableRotate;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Created only once, so reattaching the view keeps the same helper.
        if (rotateHelper == null) {
            rotateHelper = new RotateHelper(new RotateHelper.OnSetRotationListener() {
                @Override
                public void setRotation(int degrees) {
                    AutoRotateTextView.super.setRotation(degrees);
                }

                public int getRotation() {
                    return (int) AutoRotateTextView.super.getRotation();
                }

                public void setRotatable(boolean rotatable) {}

                public boolean getRotatable() {
                    return true;
                }
            });
        }
        // Posted after the helper exists, so the sticky event applied in attachBus reaches it
        // instead of failing the null check.
        HandlerThreadUtil.runOnMainThread(true, () -> attachBus());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        HandlerThreadUtil.runOnMainThread(true, () -> detachBus());
    }

    /**
     * on orientation changed event
     * @param orientationEvent the orientation changed event info
     */
    @Subscribe(sticky = false)
    public final void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged orientationEvent) {
        if (isRotateEnabled && orientationEvent.getOrientationChanged() != -1
                && rotateHelper != null) {
            // Unlike AutoRotateAdapter, the reported degree is passed through without swapping 90
            // and 270. The event produced by the registration call is applied without animation.
            rotateHelper.setRotation(orientationEvent.getOrientationChanged(), ! orientationEvent.isProducedByRegisterCall());
        }
    }
}
