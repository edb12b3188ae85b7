/*
 * Re-lays itself out for each sticky orientation event from the activity's event bus. At 0 or 180
 * it wraps its content at the top start; at 90 or 270 it takes the height of the strip below the
 * preview placeholder as its width, padded by 16 dp on the left or right. The bus is taken from
 * the context or its base context and registered at construction through busRegister. It is
 * unregistered on detach and registered again on attach, where the stored orientation is
 * reapplied.
 */
package com.huawei.camera2.ui.container;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.BusController;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.ui.model.BaseUiModel;
import com.huawei.camera2.ui.model.UiInfo;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.RotationUtil;

import org.greenrobot.eventbus.Subscribe;

public class RotateAlignLayout extends RelativeLayout {
    private static final String TAG = RotateAlignLayout.class.getSimpleName();
    private static final int ALIGN_BOTTOM_PADDING = AppUtil.dpToPixel(16);
    private Bus bus;
    private boolean isBusRegistered;
    /**
     * Field initializers run after the super constructor, so getContext is already set here; the
     * value comes from the current sticky orientation event and is used until an event arrives.
     */
    private int orientation = RotationUtil.getStickerOrientationEvent(ActivityUtil.getBus(getContext())).getOrientationChanged();

    public RotateAlignLayout(Context context) {
        super(context);
        busRegister(this);
    }

    public RotateAlignLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        busRegister(this);
    }

    public RotateAlignLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        busRegister(this);
    }

    public RotateAlignLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Registration is recorded only when a bus was found; without one, no events reach this view.
     */
    private void busRegister(Object view) {
        initTheBus();
        if (bus != null) {
            bus.register(view);
            isBusRegistered = true;
        }
    }

    private void initTheBus() {
        Context context = this.getContext();
        if (bus != null) {
            return;
        }
        // Only one level of ContextWrapper is unwrapped; a context wrapped more deeply, or one
        // that is not a wrapper, leaves bus null.
        if (!(context instanceof BusController)) {
            if (context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
                if (!(context instanceof BusController)) {
                    return;
                }
            } else {
                Log.debug(TAG, "Please check the type of context");
                return;
            }
        }
        bus = ((BusController) context).getBus();
    }

    private void setOrientation(int orientation) {
        RelativeLayout.LayoutParams layoutParams;
        // Bottom strip height: e.g. a main view height of 2400 with a placeholder bottom of 1800
        // gives 600. Both Optionals must hold values, because get() throws NoSuchElementException
        // otherwise.
        int realHeight = BaseUiModel.from(getContext()).getUiInfo().get().mainViewHeight - BaseUiModel.from(getContext()).getDynamicPreviewPlaceHolderRect().get().bottom;
        this.orientation = orientation;
        int gravity;
        switch (orientation) {
            // 0 and 180 set the same params, zero padding and top-start gravity.
            case 0:
                layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                setPadding(0, 0, 0, 0);
                gravity = Gravity.START | Gravity.TOP;
                setGravity(gravity);
                break;
            case 180:
                layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                setPadding(0, 0, 0, 0);
                gravity = Gravity.START | Gravity.TOP;
                setGravity(gravity);
                break;
            case 90:
                // At 90 and 270 the strip height becomes the width, with the 16 dp padding on the
                // left at 90 and on the right at 270, and gravity on the same side.
                layoutParams = new RelativeLayout.LayoutParams(realHeight, LayoutParams.WRAP_CONTENT);
                setPadding(ALIGN_BOTTOM_PADDING, 0, 0, 0);
                gravity = Gravity.LEFT;
                setGravity(gravity);
                break;
            case 270:
                layoutParams = new RelativeLayout.LayoutParams(realHeight, LayoutParams.WRAP_CONTENT);
                setPadding(0, 0, ALIGN_BOTTOM_PADDING, 0);
                gravity = Gravity.RIGHT;
                setGravity(gravity);
                break;
            // Other values only change the params; padding and gravity from the previous
            // orientation stay.
            default:
                layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                break;
        }
        // The view is made invisible while the new params are set and layout is requested, then
        // shown again.
        setVisibility(View.INVISIBLE);
        setLayoutParams(layoutParams);
        requestLayout();
        setVisibility(View.VISIBLE);
    }

    @Override
    protected void onAttachedToWindow() {
        // Re-registers after a detach unregistered it; the flag prevents a second registration
        // when construction already registered.
        if (bus != null && !isBusRegistered) {
            bus.register(this);
            isBusRegistered = true;
        }
        // Reapplies the stored orientation, which may come from construction or from an event
        // received while registered.
        setOrientation(this.orientation);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (bus != null && isBusRegistered) {
            bus.unregister(this);
            isBusRegistered = false;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Called on orientation changed event.
     *
     * @param newOrientationEvent is the new orientation changed event.
     */
    @Subscribe(sticky = true)
    public final void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged newOrientationEvent) {
        // As a sticky subscriber it receives the last posted event as soon as it registers; -1 is
        // ignored and the previous orientation is kept.
        if (newOrientationEvent.getOrientationChanged() == -1) {
            Log.warn(TAG, "onOrientationChanged, event is null or unknown");
            return;
        }
        this.setOrientation(newOrientationEvent.getOrientationChanged());
    }
}
