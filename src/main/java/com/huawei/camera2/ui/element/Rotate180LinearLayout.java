/*
 * Keeps a linear layout upright or upside down by following orientation events: 0 and 180 are
 * applied as view rotations and any other angle resets it to 0. Its listener is passed to
 * busRegister on attach and to busUnregister on detach, with isHasRegister stopping a second
 * registration.
 */
package com.huawei.camera2.ui.element;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.shortcut.AltProductUtil;

import com.huawei.camera2.event.GlobalChangeEvent;

import org.greenrobot.eventbus.Subscribe;

public class Rotate180LinearLayout extends AntiColorLinearLayout {
    private boolean isHasRegister = false;

    private OrientationChangeListener orientationChangeListener = new OrientationChangeListener();

    public Rotate180LinearLayout(Context context) { super(context); }

    public Rotate180LinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isHasRegister) {
            busRegister(orientationChangeListener);
            isHasRegister = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        busUnregister(orientationChangeListener);
        isHasRegister = false;
    }

    public class OrientationChangeListener {

        /**
         * Marked sticky; -1 means no orientation and is ignored.
         */
        @Subscribe(sticky = true)
        public void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged event) {
            if (event.getOrientationChanged() == -1) {
                return;
            }
            int orientation = event.getOrientationChanged();
            // Skips an event equal to the current rotation; e.g. with rotation 180 an event of 180
            // does nothing, while an event of 90 sets 0.
            if (orientation == (int) getRotation()) {
                return;
            }
            // The folded Alta product forces 180 whatever the event says.
            if (AltProductUtil.isAltaFolded()) {
                orientation = 180;
            }
            if (orientation == 180 || orientation == 0) {
                Rotate180LinearLayout.this.setRotation(orientation);
            } else {
                Rotate180LinearLayout.this.setRotation(0);
            }
        }
    }
}
