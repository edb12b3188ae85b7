package com.huawei.camera.opengl;

import android.opengl.GLES20;

/**
 * A texture of the GL layer: it has a name (id), a size, and is loaded on the GL thread when a
 * GLCanvas first binds it. recycle() may be called from any thread; the GL object is freed at
 * the next frame.
 */
public abstract class BasicTexture implements Texture {
    /**
     * -1 means both "no name" and "no generation". Names start at 1 and generations start at 1, so
     * -1 never matches a real value.
     */
    private static final int UNLOADED = -1;

    protected int mId = UNLOADED;
    protected int mWidth;
    protected int mHeight;
    private int mGeneration = UNLOADED;

    /**
     * Returns the texture name, or -1 while it is not loaded.
     */
    public int getId() {
        return mId;
    }

    /**
     * Returns the width of the content in pixels.
     */
    public int getWidth() {
        return mWidth;
    }

    /**
     * Returns the height of the content in pixels.
     */
    public int getHeight() {
        return mHeight;
    }

    /**
     * Sets the size of the content in pixels.
     */
    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    /**
     * Draws the whole texture into the rectangle (x, y, width, height) of the canvas.
     */
    public void draw(GLCanvas canvas, int x, int y, int width, int height) {
        canvas.drawTexture(this, x, y, width, height);
    }

    /**
     * Frees the GL texture; the texture is loaded again if it is drawn later.
     */
    public void recycle() {
        // Only a loaded name is queued. It is deleted on the GL thread at the next frame, and only
        // if it belongs to the current context.
        if (mId != UNLOADED) {
            GLCanvas.recycleTexture(mId, mGeneration);
        }
        // Both fields are reset even when nothing was loaded, so the next bind loads the texture
        // afresh.
        mId = UNLOADED;
        mGeneration = UNLOADED;
    }

    /**
     * Returns whether the texture is loaded in the GL context of the canvas.
     */
    protected boolean isLoaded(GLCanvas canvas) {
        // A name kept from an earlier GL context is stale once a new canvas raises the generation,
        // even though mId is still set.
        return mId != UNLOADED && mGeneration == canvas.getGeneration();
    }

    /**
     * Marks the texture as loaded under name id in the GL context of the canvas.
     */
    protected void setLoaded(GLCanvas canvas, int id) {
        mId = id;
        mGeneration = canvas.getGeneration();
    }

    /**
     * Returns the GL target the texture binds to.
     */
    protected int getTarget() {
        return GLES20.GL_TEXTURE_2D;
    }

    /**
     * Binds the texture on the GL thread, loading it first when needed; returns false when it
     * cannot be drawn.
     */
    protected abstract boolean onBind(GLCanvas canvas);

    /**
     * Sets the filters and wrapping of the texture that is bound to target.
     */
    protected static void setTextureParameters(int target) {
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }
}
