/*
 * Keeps one GLES20 texture id and one framebuffer id, each in a one-element array so that the gen
 * and delete calls fill and clear it in place. allocate gives the texture storage of the given
 * width and height and generates the framebuffer id. release deletes each id that is nonzero and
 * resets it to 0, so a second release deletes nothing. Every call needs a current GL context on
 * the calling thread.
 */
package com.huawei.camera2.function.ixdezo.encoder;

import android.opengl.GLES20;

import com.huawei.camera.controller.FeatureConflictUtil;

final class TextureFrameBuffer {
    private int[] frameBufferIds = new int[1];
    private int[] textureIds = new int[1];

    TextureFrameBuffer() {
    }

    final void allocate(int width, int height) {
        int[] textures = this.textureIds;
        GLES20.glGenTextures(textures.length, textures, 0);
        GLES20.glBindTexture(3553, this.textureIds[0]);
        GLES20.glTexParameteri(3553, 10241, 9729);
        GLES20.glTexParameteri(3553, 10240, 9729);
        // The data pointer is null, so storage of width by height is reserved but its contents
        // stay undefined until something renders into it.
        GLES20.glTexImage2D(3553, 0, 6408, width, height, 0, 6408, 5121, null);
        GLES20.glBindTexture(3553, 0);
        int[] frameBuffers = this.frameBufferIds;
        GLES20.glGenFramebuffers(frameBuffers.length, frameBuffers, 0);
        FeatureConflictUtil.appendAndDebugLog(new StringBuilder("generate videoTexture = ").append(this.textureIds[0]).append(", frameBuffer = "), this.frameBufferIds[0], "j");
    }

    final int getFrameBufferId() {
        return this.frameBufferIds[0];
    }

    final int getTextureId() {
        return this.textureIds[0];
    }

    /**
     * Only the texture id is checked, so a framebuffer id alone does not count as allocated.
     */
    final boolean isAllocated() {
        return this.textureIds[0] != 0;
    }

    final void release() {
        FeatureConflictUtil.appendAndDebugLog(new StringBuilder("delete videoTexture = ").append(this.textureIds[0]).append(", frameBuffer = "), this.frameBufferIds[0], "j");
        int[] textures = this.textureIds;
        if (textures[0] != 0) {
            GLES20.glDeleteTextures(textures.length, textures, 0);
            this.textureIds[0] = 0;
        }
        int[] frameBuffers = this.frameBufferIds;
        if (frameBuffers[0] != 0) {
            GLES20.glDeleteFramebuffers(frameBuffers.length, frameBuffers, 0);
            this.frameBufferIds[0] = 0;
        }
    }
}
