package com.huawei.camera2.ui.element;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import com.huawei.camera2.ui.utils.UiUtil;

/**
 * Disable Image View
 * <br>
 * this class is used to support a Image View.<br>
 * it will be change Image's Alpha Value to 0.2 when is disable, and animates the alpha gradient
 * when the enabled state changes.<br>
 */
public class MoreMenuDisableImageView extends RotateImageView {

    /**
     * Fade duration in milliseconds.
     */
    private static final int DEF_DURATION = 200;

    /**
     * 51 out of 255 is about 0.2, which matches FLOAT_ALPHA_VALUE.
     */
    protected final static int DISABLED_ALPHA_VALUE = 51;
    private static final float FLOAT_ALPHA_VALUE = 0.2f;

    public MoreMenuDisableImageView(Context context) {
        super(context);
    }

    public MoreMenuDisableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MoreMenuDisableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MoreMenuDisableImageView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    protected int getDisableAlphaValue() {
        return DISABLED_ALPHA_VALUE;
    }

    /**
     * change the image alpha to 0.2 when disable<br>
     */
    @Override
    public void setEnabled(boolean enabled) {
        // the same status
        if (isEnabled() == enabled) {
            // Returning early avoids restarting the fade when the state has not changed.
            return;
        }
        // The filter is turned off while the alpha animates, and each animation frame turns it
        // back on after setting the alpha.
        enableFilter(false);

        super.setEnabled(enabled);
        // Fades from 0.2 to 1 when enabling and from 1 to 0.2 when disabling.
        UiUtil.startValueAnimator(
                enabled ? FLOAT_ALPHA_VALUE : 1,
                enabled ? 1 : FLOAT_ALPHA_VALUE,
                DEF_DURATION,
                new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                        float progres = (float) animation.getAnimatedValue();
                        setAlpha(progres);
                        enableFilter(true);
                    }
                });
    }
}
