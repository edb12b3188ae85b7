package com.huawei.camera2.function.ixdezo;

import android.opengl.GLES20;
import android.util.Size;

import com.huawei.camera2.utils.Log;

/**
 * An off-screen render target: a framebuffer with an RGBA texture of a given size as its colour
 * attachment. Draws between bind and unbind land in the texture, which later passes sample.
 * It must be created and used on the thread that owns the current GL context.
 */
public class RenderBuffer {
    private static final String TAG = "RenderBuffer";

    private final int[] textureIds = new int[1];
    private final int[] frameBufferIds = new int[1];

    /**
     * Creates the texture and the framebuffer.
     *
     * @param size        the size of the texture
     * @param textureUnit the texture unit the texture is created on, such as GLES20.GL_TEXTURE0
     */
    public RenderBuffer(Size size, int textureUnit) {
        // The given texture unit stays active after the constructor returns.
        GLES20.glActiveTexture(textureUnit);
        GLES20.glGenTextures(1, textureIds, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0]);
        // OpenGL ES 2.0 can only sample a texture whose size is not a power of two if it uses a
        // filter without mipmaps and CLAMP_TO_EDGE wrapping. Otherwise the texture is incomplete.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // Passing null allocates the storage without filling it, so the contents are undefined
        // until something is drawn.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, size.getWidth(), size.getHeight(), 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glGenFramebuffers(1, frameBufferIds, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferIds[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D,
                textureIds[0], 0);
        int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        // An incomplete framebuffer is only logged. The object is still built and its ids are
        // still returned.
        if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            Log.error(TAG, "framebuffer incomplete, status = " + status);
        }
        // Both bindings are reset, so later draws go to the window surface and the texture is left
        // unbound.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        Log.debug(TAG, "created " + size + " texture = " + textureIds[0] + ", frameBuffer = " + frameBufferIds[0]);
    }

    /**
     * The texture that holds what was drawn.
     *
     * @return the texture id
     */
    public int getTexId() {
        return textureIds[0];
    }

    /**
     * Directs the next draws into this buffer.
     */
    public void bind() {
        // The viewport is not set here. The caller must set it to the texture's size.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferIds[0]);
    }

    /**
     * Directs the next draws back to the window surface.
     */
    public void unbind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }
}
