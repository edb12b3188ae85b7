/*
 * Animation update listener that forwards each frame, with its stored preview area, integer offset
 * and float fraction, to a static preview-area translation routine.
 */
package app.ui.container;

import android.animation.ValueAnimator;

import com.huawei.camera2.uiservice.container.PreviewArea;

/**
 * animation intercept
 */
public final class PreviewAreaAnimator implements ValueAnimator.AnimatorUpdateListener {
    public final PreviewArea previewArea;

    public final int offset;

    public final float fraction;

    /**
     * The first float argument is stored in fraction and the height argument in offset, so callers
     * pass (fraction, height, area).
     */
    public PreviewAreaAnimator(float offset, int height, PreviewArea previewArea) {
        this.previewArea = previewArea;
        this.offset = height;
        this.fraction = offset;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        PreviewArea.updateTranslationForAlt(this.previewArea, this.offset, this.fraction, animator);
    }
}
