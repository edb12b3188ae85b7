package com.huawei.himie.vision.watermark.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.huawei.himie.vision.watermark.interfaces.IRotatable;

/**
 * Icon of the watermark screens that turns with the device orientation.
 */
public class WmBaseIconView extends AppCompatImageView implements IRotatable {
    private static final long ROTATE_DURATION = 300L;

    public WmBaseIconView(Context context) {
        super(context);
    }

    public WmBaseIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Turns the icon to the orientation, animated when asked.
     *
     * @param orientation the rotation in degrees
     * @param withAnimation whether the turn is animated
     */
    @Override
    public void setOrientation(int orientation, boolean withAnimation) {
        // Cancels any running turn first, so an animation still in progress can not overwrite the
        // new rotation.
        animate().cancel();
        if (withAnimation) {
            // Animates to an absolute angle from the current one; going from 0 to 270 passes
            // through 90 and 180.
            animate().rotation(orientation).setDuration(ROTATE_DURATION).start();
        } else {
            setRotation(orientation);
        }
    }
}
