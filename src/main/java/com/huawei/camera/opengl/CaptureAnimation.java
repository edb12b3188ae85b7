package com.huawei.camera.opengl;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * The Animation, when take a picture.
 */
public class CaptureAnimation extends AbstractPreviewAnimation {

    private Interpolator mInterpolator = new AccelerateInterpolator();

    /**
     * Draws one frame of the animation. Returns true while the animation is
     * going on, false once it has finished.
     */
    @Override
    public boolean drawAnimation(GLCanvas canvas, int x, int y, int width, int height,
            CameraScreenNail preview, RawTexture review) {
        // Fades from 0.1 to 1 alpha over 100 ms, drawn over the frozen capture frame.
        long currentAnimTime = SystemClock.uptimeMillis() - mAnimStartTime;
        final float duration = 100f;

        // The animation ends on the first frame after 100 ms; the caller then draws the live
        // preview.
        if (currentAnimTime > duration) {
            return false;
        }
        float fraction = (float) currentAnimTime / duration;
        fraction = mInterpolator.getInterpolation(fraction);
        float alpha = fraction * 0.9f + 0.1f;
        float oldAlpha = canvas.getAlpha();
        review.draw(canvas, 0, 0, preview.mLayoutWidth, preview.mLayoutHeight, Color.BLACK);
        canvas.setAlpha(alpha);
        preview.directDraw(canvas, x, y, width, height);
        canvas.setAlpha(oldAlpha);
        return true;
    }

}
