/*
 * Per-frame drawing contract for preview animations, plus access to the current animation.
 */
package com.huawei.camera.opengl;

public interface PreviewAnimationAction {

    public boolean drawAnimation(GLCanvas canvas, int x, int y, int width, int height,
            CameraScreenNail preview, RawTexture review);

    public AbstractPreviewAnimation getCurrentAnimation();

}
