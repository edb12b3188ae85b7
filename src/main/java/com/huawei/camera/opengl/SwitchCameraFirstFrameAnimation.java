/*
 * Crossfades over 300 ms from the blurred capture to the live preview on a black background. Eased
 * progress sets the preview's alpha and its complement sets the blur's, each drawn between a save
 * and restore of the canvas. After 300 ms it draws nothing and returns false, which makes the
 * manager free its textures.
 */
package com.huawei.camera.opengl;

import android.os.SystemClock;
import android.view.animation.Interpolator;

import com.huawei.camera.util.AppUtil;

public class SwitchCameraFirstFrameAnimation extends AbstractPreviewAnimation {
    private Interpolator mInterpolator;

    public SwitchCameraFirstFrameAnimation() {
        mInterpolator = AppUtil.getInterpolator(2130968579);
    }

    public boolean drawAnimation(GLCanvas canvas, int x, int y, int width, int height,
            CameraScreenNail preview, BitmapTexture blurTexture) {
        long timeDiff = SystemClock.uptimeMillis() - mAnimStartTime;
        if (timeDiff > 300.0f) {
            return false;
        }
        float progress = (float) timeDiff / 300.0f;
        float alpha = canvas.getAlpha();
        progress = mInterpolator.getInterpolation(progress);
        canvas.fillRect(0f, 0f, preview.mLayoutWidth, preview.mLayoutHeight, 0xFF000000);
        canvas.save(1);
        canvas.setAlpha(progress * alpha);
        preview.directDraw(canvas, x, y, width, height);
        canvas.restore();
        canvas.save(1);
        canvas.setAlpha((1.0f - progress) * alpha);
        blurTexture.draw(canvas, mStartX, mStartY, blurTexture.getDrawWidth(),
                blurTexture.getDrawHeight());
        canvas.restore();
        return true;
    }
}
