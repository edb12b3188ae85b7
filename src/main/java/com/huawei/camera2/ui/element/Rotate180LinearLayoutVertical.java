/*
 * Follows orientation events like Rotate180LinearLayout, applying 0 and 180 as view rotations and
 * resetting any other angle to 0. On the folded Alta product it then overrides that with a quarter
 * turn: 90 and 270 are applied and any other angle becomes 270. The listener is passed to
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

public class Rotate180LinearLayoutVertical extends AntiColorLinearLayout {
    private boolean isHasRegister = false;

    private OrientationChangeListener orientationChangeListener = new OrientationChangeListener();

    public Rotate180LinearLayoutVertical(Context context) { super(context); }

    public Rotate180LinearLayoutVertical(Context context, @Nullable AttributeSet attrs) {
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
            // Compared with the rotation left by the previous event, so while folded at 270 an
            // event of 270 is skipped.
            if (orientation == (int) getRotation()) {
                return;
            }
            if (orientation == 180 || orientation == 0) {
                Rotate180LinearLayoutVertical.this.setRotation(orientation);
            } else {
                Rotate180LinearLayoutVertical.this.setRotation(0);
            }

            // Runs after the 0/180 step, so on a folded device the rotation is set twice; e.g. an
            // event of 0 sets 0 and then 270.
            if (AltProductUtil.isAltaFolded()) {
                if (orientation == 270 || orientation == 90) {
                    Rotate180LinearLayoutVertical.this.setRotation(orientation);
                } else {
                    Rotate180LinearLayoutVertical.this.setRotation(270);
                }
            }
        }
    }
}
