/*
 * For 500 ms, draws the review across the layout with an opaque black color argument. It then
 * draws the review again at the start position with alpha falling linearly to zero, half at 250
 * ms. After that it draws only the full-layout pass and returns false.
 */
package com.huawei.camera.opengl;

import android.os.SystemClock;

public class SwitchCameraBackgroundAnimation extends AbstractPreviewAnimation {
    @Override
    public boolean drawAnimation(GLCanvas canvas, int x, int y, int width, int height,
            CameraScreenNail preview, RawTexture review) {
        long timeDiff = SystemClock.uptimeMillis() - mAnimStartTime;
        if (timeDiff > 500.0f) {
            float alpha = canvas.getAlpha();
            review.draw(canvas, 0f, 0f, preview.mLayoutWidth, preview.mLayoutHeight, 0xFF000000);
            // Leaves the canvas alpha as it was after the final frame.
            canvas.setAlpha(alpha);
            return false;
        }
        float progress = 1.0f - (float) timeDiff / 500.0f;
        float alpha = canvas.getAlpha();
        review.draw(canvas, 0f, 0f, preview.mLayoutWidth, preview.mLayoutHeight, 0xFF000000);
        canvas.setAlpha(progress * alpha);
        review.draw(canvas, mStartX, mStartY, review.getWidth(), review.getHeight());
        canvas.setAlpha(alpha);
        return true;
    }
}
