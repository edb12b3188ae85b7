/*
 * Creates an offscreen render target with the GLES20 API: a texture of the given size with no
 * initial pixel data, a framebuffer and a renderbuffer of matching size. The constructor attaches
 * them, clears the target to transparent black, then binds framebuffer 0 again, which restores the
 * default target. attachFramebuffer re-binds the target and sets the viewport to its size before
 * drawing into it. getTexture exposes the texture name so the drawn result can be sampled. Every
 * call needs a current GL context on the calling thread.
 */
package app.ixdezo;

import android.opengl.GLES20;
import android.util.Size;

import androidx.annotation.NonNull;

public final class TextureFramebuffer {
    /**
     * Zero until the constructor generates the real GL names.
     */
    private int frameBuffer = 0;
    private int height;
    private int renderBuffer = 0;
    private int texture = 0;
    private int width;

    public TextureFramebuffer(@NonNull Size size) {
        this.width = size.getWidth();
        this.height = size.getHeight();
        GLES20.glActiveTexture(33984);
        int[] iArr = new int[1];
        GLES20.glGenTextures(1, iArr, 0);
        GLES20.glBindTexture(3553, iArr[0]);
        GLES20.glTexParameterf(3553, 10241, 9729.0f);
        GLES20.glTexParameterf(3553, 10240, 9729.0f);
        GLES20.glTexParameteri(3553, 10242, 33071);
        GLES20.glTexParameteri(3553, 10243, 33071);
        this.texture = iArr[0];
        // Null pixel data allocates storage for width by height without uploading any content.
        GLES20.glTexImage2D(3553, 0, 6408, this.width, this.height, 0, 6408, 5121, null);
        GLES20.glTexParameterf(3553, 10241, 9729.0f);
        GLES20.glTexParameterf(3553, 10240, 9729.0f);
        GLES20.glTexParameteri(3553, 10242, 33071);
        GLES20.glTexParameteri(3553, 10243, 33071);
        // A fresh one-element array is reused for the framebuffer and then the renderbuffer; each
        // name is read out before the next call overwrites it.
        iArr = new int[1];
        GLES20.glGenFramebuffers(1, iArr, 0);
        this.frameBuffer = iArr[0];
        GLES20.glGenRenderbuffers(1, iArr, 0);
        this.renderBuffer = iArr[0];
        GLES20.glBindRenderbuffer(36161, this.renderBuffer);
        GLES20.glRenderbufferStorage(36161, 33189, this.width, this.height);
        GLES20.glBindRenderbuffer(36161, 0);
        // attachFramebuffer leaves the new framebuffer bound, so the clear below applies to it.
        attachFramebuffer();
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(16384);
        GLES20.glBindFramebuffer(36160, 0);
    }

    public final void attachFramebuffer() {
        // The viewport is reset on every bind because drawing elsewhere may have changed it to
        // another size.
        GLES20.glViewport(0, 0, this.width, this.height);
        GLES20.glBindFramebuffer(36160, this.frameBuffer);
        GLES20.glFramebufferTexture2D(36160, 36064, 3553, this.texture, 0);
        GLES20.glFramebufferRenderbuffer(36160, 36096, 36161, this.renderBuffer);
    }

    public final int getTexture() {
        return this.texture;
    }
}
