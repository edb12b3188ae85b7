/*
 * A more-menu item that turns with the device orientation. While it is attached to a window, an
 * inner Otto subscriber is on the bus, and each orientation event rotates the item through
 * setOrientation. hasRegister stops a second registration if attach repeats before detach. Detach
 * unregisters the subscriber and clears the flag.
 */
package com.huawei.camera2.ui.container.modeswitch.view;

import android.content.Context;
import android.util.AttributeSet;

import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.ui.element.RotateRelativeLayout;
import com.huawei.camera2.utils.CustomLandScapeProductUtil;
import com.squareup.otto.Subscribe;

/**
 * Menu item for more menu as a different orientation don't match the menu orientation
 *
 */
public class ModeMenuItem extends RotateRelativeLayout {
    private static final String TAG = "MoreMenuLayoutItem";
    protected int orientation = 0;
    private boolean hasRegister = false;
    private OrientationChangeListener orientationChangeListener = new OrientationChangeListener();

    public ModeMenuItem(Context context) {
        super(context);
    }

    public ModeMenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!hasRegister) {
            busRegister(orientationChangeListener);
            hasRegister = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        busUnregister(orientationChangeListener);
        hasRegister = false;
    }


    public class OrientationChangeListener {
        @Subscribe
        public void onOrientationChanged(GlobalChangeEvent.OrientationChanged event) {
            // Events carrying -1 are ignored, so the item keeps its last orientation.
            if (event == null || event.getOrientationChanged() == -1) {
                return;
            }
            orientation = event.getOrientationChanged();

            // The raw degree is adapted by CustomLandScapeProductUtil for landscape or portrait
            // products before it is applied.
            orientation = CustomLandScapeProductUtil.getDegreeForLandscapeOrPortrait(orientation);

            // The second argument is false for events flagged as produced by the register call, so
            // the state delivered at registration is applied differently from a live change.
            setOrientation(ModeMenuItem.this.orientation, !event.isProducedByRegisterCall());
        }
    }
}
