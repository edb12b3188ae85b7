package com.huawei.camera.opengl;

import android.opengl.GLES20;

/**
 * A texture without content of its own that a GLCanvas renders into (beginRenderTarget) and
 * draws from afterwards. Its storage is (re)allocated on the GL thread at the current size.
 */
public class RawTexture extends BasicTexture {
    private final boolean mOpaque;
    /**
     * The size the storage was last allocated at; a later setSize that differs makes onBind
     * allocate again.
     */
    private int mAllocatedWidth;
    private int mAllocatedHeight;

    /**
     * Creates a texture of the given size; opaque tells whether it has no transparent pixels.
     */
    public RawTexture(int width, int height, boolean opaque) {
        mOpaque = opaque;
        setSize(width, height);
    }

    /**
     * Fills the rectangle (x, y, width, height) with backgroundColor and draws the texture
     * stretched over it.
     */
    public void draw(GLCanvas canvas, float x, float y, float width, float height,
            int backgroundColor) {
        canvas.fillRect(x, y, width, height, backgroundColor);
        canvas.drawTexture(this, x, y, width, height);
    }

    @Override
    public boolean isOpaque() {
        return mOpaque;
    }

    @Override
    protected boolean onBind(GLCanvas canvas) {
        // A texture with zero or negative size cannot be bound.
        if (mWidth <= 0 || mHeight <= 0) {
            return false;
        }
        boolean loaded = isLoaded(canvas);
        // The storage already matches the current size, so there is nothing to do.
        if (loaded && mAllocatedWidth == mWidth && mAllocatedHeight == mHeight) {
            return true;
        }
        // A loaded texture keeps its id and only gets new storage when its size has changed.
        int id = loaded ? mId : canvas.generateTexture();
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id);
        setTextureParameters(GLES20.GL_TEXTURE_2D);
        // With null data GL only reserves the storage; its content is undefined until something
        // renders into it.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, mWidth, mHeight, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        mAllocatedWidth = mWidth;
        mAllocatedHeight = mHeight;
        setLoaded(canvas, id);
        return true;
    }
}
