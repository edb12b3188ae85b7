package com.huawei.camera.opengl;

/**
 * A texture of an outside target (GL_TEXTURE_EXTERNAL_OES) whose content a SurfaceTexture
 * fills: its name is taken from the canvas at once, so a SurfaceTexture can be made on it.
 */
public class ExtTexture extends BasicTexture {
    private final int mTarget;
    private boolean mParametersSet;

    /**
     * Creates the texture for target with a new name of the canvas.
     */
    public ExtTexture(GLCanvas canvas, int target) {
        mTarget = target;
        // The name is taken at once so a SurfaceTexture can be made on it before any draw. It is
        // loaded only for this canvas's generation.
        setLoaded(canvas, canvas.generateTexture());
    }

    @Override
    protected int getTarget() {
        return mTarget;
    }

    @Override
    public boolean isOpaque() {
        return true;
    }

    @Override
    protected boolean onBind(GLCanvas canvas) {
        // After a GL context change this texture never loads again; it stays unbindable.
        if (!isLoaded(canvas)) {
            return false;
        }
        // The filters are set once, on the first bind, which runs on the GL thread.
        if (!mParametersSet) {
            android.opengl.GLES20.glBindTexture(mTarget, mId);
            setTextureParameters(mTarget);
            android.opengl.GLES20.glBindTexture(mTarget, 0);
            mParametersSet = true;
        }
        return true;
    }
}
