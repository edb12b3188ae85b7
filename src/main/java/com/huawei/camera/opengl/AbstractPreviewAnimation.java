/*
 * Cross-fades a live preview with a captured review texture over 400 ms, timed from the uptime
 * stamp taken in startAnimation, which must run first. Each drawAnimation call derives progress
 * from elapsed time. It draws the preview fading in while growing toward full size and the review
 * fading out while enlarging, and returns false once the window has passed.
 */
package com.huawei.camera.opengl;

import android.os.SystemClock;

public abstract class AbstractPreviewAnimation implements PreviewAnimationAction {

    protected long mAnimStartTime;
    private int mReviewDrawingWidth;
    private int mReviewDrawingHeight;

    protected int mStartX;
    protected int mStartY;

    protected long mDuration;

    public void startAnimation(int currentX, int currentY) {
        // Uptime is monotonic, so wall-clock changes cannot distort the elapsed time measured
        // against this stamp.
        mAnimStartTime = SystemClock.uptimeMillis();
        mStartX = currentX;
        mStartY = currentY;
    }

    @Override
    public boolean drawAnimation(GLCanvas canvas, int x, int y, int width, int height,
            CameraScreenNail screenNail, RawTexture reviewTexture) {
        long diff = SystemClock.uptimeMillis() - mAnimStartTime;
        // the transition always lasts 400 ms
        if (diff > 400f) {
            return false;
        }

        // Progress runs from 0 to 1; after 100 ms it is 0.25, giving preview alpha 0.25 and review
        // alpha 0.75.
        float progress = diff / 400f;

        float cx = x + width / 2f;
        float cy = y + height / 2f;

        // preview: grows from 80% to full size
        float previewAnimScale = 1f - 0.2f * (1f - progress);
        float previewW = width * previewAnimScale;
        float previewH = height * previewAnimScale;
        // With x = 0 and width = 1000, cx = 500 and previewX = round(500 - 450) = 50.
        int previewX = Math.round(cx - previewW / 2f);
        int previewY = Math.round(cy - previewH / 2f);

        // review: scale up 50%
        float reviewAnimScale = 1f + 0.5f * progress;
        float reviewW = width * reviewAnimScale;
        float reviewH = height * reviewAnimScale;

        // At progress 0.5 with x = 0 and width = 1000, reviewW is 1250 and reviewX = round(500 -
        // 625) = -125, so the review overflows the draw area.
        int reviewX = Math.round(cx - reviewW / 2f);
        int reviewY = Math.round(cy - reviewH / 2f);

        float originAlpha = canvas.getAlpha();

        // preview
        canvas.setAlpha(progress);
        screenNail.directDraw(canvas, previewX, previewY, Math.round(previewW), Math.round(previewH));

        // review
        canvas.setAlpha(1f - progress);

        // Drawn at the scaled size, centred on the draw area.
        reviewTexture.draw(canvas, reviewX, reviewY, Math.round(reviewW), Math.round(reviewH));

        // Restoring the saved alpha keeps these fades from affecting later drawing on the same
        // canvas.
        canvas.setAlpha(originAlpha);

        return true;
    }

    @Override
    public AbstractPreviewAnimation getCurrentAnimation() {
        return this;
    }

    public void setReviewDrawingSize(int reviewDrawingWidth, int reviewDrawingHeight) {
        mReviewDrawingWidth = reviewDrawingWidth;
        mReviewDrawingHeight = reviewDrawingHeight;
    }

    public int getReviewDrawingHeight() {
        return mReviewDrawingHeight;
    }

    public void setAnimationDuration(long duration) {
        mDuration = duration;
    }
}
