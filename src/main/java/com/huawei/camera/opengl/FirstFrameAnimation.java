/*
 * Fades the live preview in over the review snapshot: each frame draws the snapshot over black,
 * then the preview at an alpha rising linearly to the canvas alpha, and returns false once
 * mDuration elapses.
 */
package com.huawei.camera.opengl;

import android.graphics.Color;
import android.os.SystemClock;

/**
 * Fade-in animation for the first preview frame.
 */
public class FirstFrameAnimation extends AbstractPreviewAnimation {

    @Override
    public boolean drawAnimation(GLCanvas canvas, int x, int y, int width, int height,
            CameraScreenNail preview, RawTexture review) {
        long currentAnimTime = SystemClock.uptimeMillis() - mAnimStartTime;
        if (currentAnimTime > mDuration) {
            return false;
        }

        float fraction = (float) currentAnimTime / mDuration;
        float oldAlpha = canvas.getAlpha();
        review.draw(canvas, 0, 0, preview.mLayoutWidth, preview.mLayoutHeight, Color.BLACK);
        // Example: with mDuration 100 ms, 25 ms in and canvas alpha 1, the preview is drawn at
        // 0.25.
        canvas.setAlpha(fraction * oldAlpha);
        preview.directDraw(canvas, x, y, width, height);
        canvas.setAlpha(oldAlpha);
        return true;
    }

}
