/*
 * Drives footer views from one ValueAnimator listener class that picks its work by type. Type 0
 * passes each frame to RecordingControlBar's camera-switch rotation, and any other type offsets
 * the view vertically by the animated fraction of 12dp.
 */
package com.huawei.camera2.ui.container.footer;

import android.animation.ValueAnimator;
import android.view.View;

import com.huawei.camera2.utils.AppUtil;

/**
 * Animation listener for footer.
 */
public final class FooterAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final int type;
    public final View view;

    public FooterAnimationListener(View view, int type) {
        this.type = type;
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        switch (this.type) {
            case 0:
                ((RecordingControlBar) this.view).onCameraSwitchRotationUpdate(animation);
                return;
            default: {
                // The animated value must be a Float. For example, 0.5 gives an offset of half of
                // 12dp in pixels, and 0 returns the view to its rest position.
                this.view.setTranslationY(AppUtil.dpToPixel(12) * ((Float) animation.getAnimatedValue()).floatValue());
                return;
            }
        }
    }
}
