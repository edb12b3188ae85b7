package com.huawei.camera.opengl;

import android.graphics.Bitmap;
import android.opengl.GLES20;

/**
 * A texture holding a bitmap, uploaded on the GL thread when first drawn. Its draw size (the size
 * callers draw it at) may differ from the bitmap's size.
 */
public class BitmapTexture extends BasicTexture {
    private Bitmap mBitmap;
    private int mDrawWidth;
    private int mDrawHeight;

    /**
     * Creates a texture of the bitmap; the draw size starts as the bitmap's size.
     */
    public BitmapTexture(Bitmap bitmap) {
        setBitmap(bitmap);
    }

    /**
     * Replaces the content; the texture is uploaded again at the next draw.
     */
    protected void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        // A null bitmap gives a 0x0 size; onBind then returns false, so nothing is drawn.
        int width = bitmap == null ? 0 : bitmap.getWidth();
        int height = bitmap == null ? 0 : bitmap.getHeight();
        setSize(width, height);
        // The draw size resets to the new bitmap's size, dropping any earlier setDrawSize().
        mDrawWidth = width;
        mDrawHeight = height;
        // The old GL texture is queued for deletion so the next bind uploads the new bitmap.
        if (mId != -1) {
            recycle();
        }
    }

    /**
     * Sets the size the texture is drawn at.
     */
    public void setDrawSize(int width, int height) {
        mDrawWidth = width;
        mDrawHeight = height;
    }

    /**
     * Returns the width the texture is drawn at.
     */
    public int getDrawWidth() {
        return mDrawWidth;
    }

    /**
     * Returns the height the texture is drawn at.
     */
    public int getDrawHeight() {
        return mDrawHeight;
    }

    @Override
    public boolean isOpaque() {
        return mBitmap != null && !mBitmap.hasAlpha();
    }

    @Override
    protected boolean onBind(GLCanvas canvas) {
        if (isLoaded(canvas)) {
            return true;
        }
        // A recycled bitmap has no pixels to upload.
        if (mBitmap == null || mBitmap.isRecycled()) {
            return false;
        }
        int id = canvas.generateTexture();
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id);
        setTextureParameters(GLES20.GL_TEXTURE_2D);
        android.opengl.GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, mBitmap, 0);
        // Unbinding after the upload keeps later GL calls from changing this texture.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        setLoaded(canvas, id);
        return true;
    }
}
