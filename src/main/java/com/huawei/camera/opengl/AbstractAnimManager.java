/*
 * Forwards start, draw and review-size calls to the AbstractPreviewAnimation held in
 * mCurrentPreviewAnimation, so callers drive one animation through the manager. Every forwarding
 * method dereferences that field, so a subclass must assign it before any of them is called.
 */
package com.huawei.camera.opengl;

/**
 * animation manager class
 *
 */
public abstract class AbstractAnimManager implements PreviewAnimationAction {

    protected AbstractPreviewAnimation mCurrentPreviewAnimation;

    /**
     * Package-private, so only classes in this package can subclass the manager.
     */
    AbstractAnimManager() {
    }

    public void startAnimation(int currentX, int currentY) {
        mCurrentPreviewAnimation.startAnimation(currentX, currentY);
    }

    @Override
    public boolean drawAnimation(GLCanvas canvas, int x, int y, int width, int height,
            CameraScreenNail screenNail, RawTexture reviewTexture) {
        return mCurrentPreviewAnimation.drawAnimation(canvas, x, y, width, height, screenNail,
                reviewTexture);

    }

    public void setReviewDrawingSize(int reviewDrawingWidth, int reviewDrawingHeight) {
        mCurrentPreviewAnimation.setReviewDrawingSize(reviewDrawingWidth, reviewDrawingHeight);
    }

    public int getReviewDrawingHeight() {
        return mCurrentPreviewAnimation.getReviewDrawingHeight();
    }

    @Override
    public AbstractPreviewAnimation getCurrentAnimation() {
        return mCurrentPreviewAnimation;
    }

    public void setCurrentPreviewAnimation(int animationId) {
    }
}
