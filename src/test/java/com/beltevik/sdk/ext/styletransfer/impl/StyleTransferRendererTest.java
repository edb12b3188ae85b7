/*
 * Runs StyleTransferRenderer with a stub network and a shadowed GLES20. In the shadow the
 * framebuffer is always complete, and a pixel read writes width * height * 4 zero bytes into the
 * buffer it is given. The test renders and reads an 8x8 frame, then renders a 4x4 frame and reads
 * it into a buffer sized for 4x4. It expects exactly that many bytes back.
 */
package com.beltevik.sdk.ext.styletransfer.impl;

import static org.junit.Assert.assertEquals;

import android.opengl.GLES20;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * The style transfer renderer reading a frame rendered into its buffer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = StyleTransferRendererTest.ShadowFramebufferGles.class)
public class StyleTransferRendererTest {
    /**
     * A complete framebuffer whose read fills width * height RGBA pixels into the target, as GL does.
     */
    @Implements(GLES20.class)
    public static class ShadowFramebufferGles {
        @Implementation
        protected static int glCheckFramebufferStatus(int target) {
            return GLES20.GL_FRAMEBUFFER_COMPLETE;
        }

        @Implementation
        protected static void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels) {
            ((ByteBuffer) pixels).put(new byte[width * height * 4]);
        }
    }

    /**
     * A network that needs no native library.
     */
    static class PlainNet extends StyleNet {
        PlainNet() {
            super(8, 8);
        }

        @Override
        String getName() {
            // getName, initialize and both render methods do no native work: the name is fixed,
            // initialize is empty and render returns 0.
            return "plain";
        }

        @Override
        void initialize() {
        }

        @Override
        protected int getOutputTexture() {
            return 1;
        }

        @Override
        int render(int fbo, float[] weights) {
            return 0;
        }

        @Override
        int renderOES(int fbo, float[] weights) {
            return 0;
        }
    }

    @Test
    public void aSmallerFrameAfterALargerOneIsReadAtItsOwnSize() throws Exception {
        StyleTransferRenderer<PlainNet> renderer =
                new StyleTransferRenderer<>(new PlainNet(), 8, 8, new StyleTransferRenderer.ContextData());
        renderer.initialize();
        renderer.processFrame(8, 8, null, false, true);
        renderer.getOutput(ByteBuffer.allocate(8 * 8 * 4));

        // A 4x4 read needs 64 bytes. If the renderer kept the earlier 8x8 size, the shadow would
        // try to put 256 bytes into this 64-byte buffer and overflow.
        renderer.processFrame(4, 4, null, false, true);
        ByteBuffer output = renderer.getOutput(ByteBuffer.allocate(4 * 4 * 4));

        // 64 remaining means the returned buffer offers all 4 * 4 * 4 bytes of the small frame to
        // its reader.
        assertEquals(4 * 4 * 4, output.remaining());
    }
}
