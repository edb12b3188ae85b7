/*
 * Relative layout that follows the device orientation using the rotation animation of
 * RotateRelativeLayout. It reads the current orientation once on attach, then listens for
 * non-sticky orientation events while attached. On folded products each orientation is shifted
 * back by 180 degrees before it is applied.
 */
package com.huawei.camera2.ui.element;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import app.shortcut.AltProductUtil;

import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.RotationUtil;

import org.greenrobot.eventbus.Subscribe;

public class RotateMenuItem extends RotateRelativeLayout {
    private static final String TAG = "MoreMenuLayoutItem";
    private boolean isNeedRotate = true;
    private boolean isRegistered = false;
    private OrientationChangeListener orientationChangeListener = new OrientationChangeListener();

    public RotateMenuItem(Context context) {
        super(context);
    }

    public RotateMenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override // android.view.View
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!this.isRegistered) {
            // The current orientation is applied before registering. The subscription is not
            // sticky, so without this the item would stay unrotated until the next change.
            this.orientationChangeListener.onOrientationChanged(RotationUtil.getStickerOrientationEvent(ActivityUtil.getBus(getContext())));
            busRegister(this.orientationChangeListener);
            this.isRegistered = true;
        }
    }

    @Override // android.view.View
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        busUnregister(this.orientationChangeListener);
        this.isRegistered = false;
    }

    public void setNeedRotate(boolean isNeedRotate2) {
        // When set to false, later events are dropped and the current rotation is kept.
        this.isNeedRotate = isNeedRotate2;
    }

    public class OrientationChangeListener {
        @Subscribe(sticky = false)
        public final void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged event) {
            if (!RotateMenuItem.this.isNeedRotate || event.getOrientationChanged() == -1) {
                Log.warn(RotateMenuItem.TAG, "onOrientationChanged, event is null or unknown");
                return;
            }
            int orientation = event.getOrientationChanged();
            if (AltProductUtil.isAltaFolded()) {
                // For example, 90 becomes -90, which setOrientation normalizes to 270.
                orientation -= 180;
            }
            // Events produced by a register call skip the animation, so the first placement is
            // immediate.
            RotateMenuItem.this.setOrientation(orientation, !event.isProducedByRegisterCall());
        }
    }
}
