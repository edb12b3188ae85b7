/*
 * Animation update listener that forwards each frame, together with its stored preview area,
 * offset and container view group, to a static preview-area scale routine.
 */
package app.ui.container;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

import com.huawei.camera2.uiservice.container.PreviewArea;

/**
 * animation intercept
 */
public final class PreviewLayoutAnimator implements ValueAnimator.AnimatorUpdateListener {
    public final PreviewArea previewArea;

    public final float offset;
    public final ViewGroup container;

    public PreviewLayoutAnimator(float offset, ViewGroup container, PreviewArea previewArea) {
        this.previewArea = previewArea;
        this.offset = offset;
        this.container = container;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        // The fields are final, so one listener instance reuses the same area, offset and
        // container on every frame.
        PreviewArea.updateScaleAnimation(this.previewArea, this.offset, container, animator);
    }
}
