/*
 * Flips the captured preview 180 degrees about the vertical axis over 400 ms on a black
 * background. The sharp capture shows while eased progress is at most 0.5, and the blurred one
 * after that. The picture shrinks to 90% at mid-turn and returns to full size.
 */
package com.huawei.camera.opengl;

import android.os.SystemClock;
import android.view.animation.Interpolator;

import com.huawei.camera.util.AppUtil;

public class SwitchCameraAnimation extends AbstractPreviewAnimation {

    private Interpolator mInterpolator;
    private int mFinish = 0;

    public SwitchCameraAnimation() {
        mInterpolator = AppUtil.getInterpolator(2130968579);
    }

    @Override
    public void startAnimation(int startX, int startY) {
        super.startAnimation(startX, startY);
        mFinish = 0;
    }

    public boolean drawAnimation(GLCanvas canvas, int x, int y, int width, int height,
            CameraScreenNail preview, BitmapTexture blurTexture, BitmapTexture orgTexture) {
        // The first frame past 400 ms is drawn at 180 degrees and full scale. After it, every call
        // returns false until startAnimation resets mFinish.
        if (mFinish >= 4) {
            return false;
        }
        float degree = 180.0f;
        float scale = 1.0f;
        long timeDiff = SystemClock.uptimeMillis() - mAnimStartTime;

        float progress = (float) timeDiff / 400.0f;
        progress = mInterpolator.getInterpolation(progress);
        if (timeDiff <= 400.0f) {
            degree = progress * 180f;
            // Example: eased progress 0.25 gives 45 degrees and scale 0.95.
            scale = 1.0f - (0.2f * ((progress < 0.5f) ? progress : (1.0f - progress)));
        } else {
            mFinish = 4;
        }

        canvas.fillRect(0f, 0f, preview.mLayoutWidth, preview.mLayoutHeight, 0xFF000000);

        // the degree between 90 and 270 the drawed bitmap will not be normal
        // state, so we should check the degree, change it with blurTexture when
        // it adapts to the condition to work flawlessly.

        BitmapTexture curr = (progress > 0.5f) ? blurTexture : orgTexture;
        // Rotates about the y axis through the layout center, not through x and y.
        rotateCanvas(canvas, degree, x, y, preview.mLayoutWidth, preview.mLayoutHeight, scale, scale);
        curr.draw(canvas, mStartX, mStartY, curr.getDrawWidth(), curr.getDrawHeight());
        return true;
    }

    private void rotateCanvas(GLCanvas canvas, float degrees, int x, int y, int width, int height,
            float scaleX, float scaleY) {
        if (degrees != 0) {
            int centerX = width / 2;
            int centerY = height / 2;
            canvas.translate(centerX, centerY);
            canvas.rotate(degrees, 0, 1, 0);
            canvas.scale(scaleX, scaleY, 1);
            canvas.translate(-centerX, -centerY);
        }
    }
}
