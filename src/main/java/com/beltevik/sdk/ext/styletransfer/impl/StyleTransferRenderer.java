package com.beltevik.sdk.ext.styletransfer.impl;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLES30;
import android.opengl.GLUtils;
import android.util.Log;

import com.beltevik.sdk.common.OpenGLUtils;
import com.beltevik.sdk.common.ext.Size;
import com.beltevik.sdk.ext.styletransfer.Style;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.security.InvalidParameterException;

/**
 * Call the StyleNet and copy its output to the screen
 *
 */
public class StyleTransferRenderer<NETWORK extends StyleNet> {
    /**
     * Vertex arrays and buffers for the plain and the vertically flipped full-screen quad. A zero
     * quadVertexArray means the arrays have not been created yet, which initializeContextData
     * checks.
     */
    public static class ContextData {
        int quadVertexArray;
        int flippedQuadVertexArray;
        int quadVertexObject;
        int flippedQuadVertexObject;

        public ContextData() {
            quadVertexArray = 0;
            flippedQuadVertexArray = 0;
            quadVertexObject = 0;
            flippedQuadVertexObject = 0;
        }
    }

    /**
     * Logcat tag for errors raised while allocating the output buffer.
     */
    private static final String TAG = "STR";

    private NETWORK network;

    private boolean initialized = false;
    private boolean lastFrameFlip = false;

    // Blit internals
    private int blitProgram = -1;
    /**
     * The location of the "vertex" attribute in blitProgram. It must be read before
     * initializeContextData, because the quad arrays bind to it.
     */
    private int blitVertexAttribute = -1;

    // FBO for our final output
    private int finalFBO = 0;
    /**
     * Renderbuffer that is the colour attachment of finalFBO. It is attached once, while fboWidth
     * is still zero, and later reallocations reuse the same object.
     */
    private int finalRBO = 0;
    // Size of the last image rendered into the frame buffer
    private int fboWidth = 0, fboHeight = 0;
    // Size of the image
    private int inputWidth = 0, inputHeight = 0;

    // Has the style changed
    private boolean reloadStyleWeights = true;
    /**
     * Compared by reference in setStyle. Passing an equal but separate Style object still triggers
     * a reload of the weights.
     */
    private Style currentStyle = null;

    // Current OpenGL Context data
    private ContextData ctxData = null;

    /**
     * The constructor does no GL work and clears the reload flag. It must be followed by
     * initialize() on a thread that has a current GL context.
     */
    public StyleTransferRenderer(NETWORK network, int inWidth, int inHeight, ContextData data) throws IOException {
        this.network = network;
        this.ctxData = data;
        this.inputWidth = inWidth;
        this.inputHeight = inHeight;

        reloadStyleWeights = false;
    }

    /**
     * Draws the texture as a full-screen triangle fan into whatever framebuffer and viewport are
     * currently bound. Only the 2x2 scale/rotation part of the android.graphics.Matrix is copied
     * into the MVP, and translation is dropped. A horizontal mirror of (-1,0,0,1) becomes
     * matrix[0]=-1 and matrix[5]=1. Depth and w are set to 1 explicitly.
     */
    private void finalRender(int program, int texture, Matrix transform, boolean invertVertically, ContextData context) {
        float matrix[] = new float[16];

        GLES30.glClearColor(0, 0, 0, 1);
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT);
        GLES30.glDisable(GLES30.GL_BLEND);
        GLES30.glDisable(GLES30.GL_DEPTH_TEST);
        GLES30.glDisable(GLES30.GL_CULL_FACE);

        GLES30.glUseProgram(program);

        int mvp_location = GLES30.glGetUniformLocation(program, "MVP");
        // Just render a full screen quad
        android.opengl.Matrix.setIdentityM(matrix, 0);
        if (transform != null) {
            float vals[] = new float[9];
            transform.getValues(vals);

            int i, j;
            for (i = 0 ; i < 2 ; i++) {
                for (j = 0 ; j < 2 ; j++) {
                    matrix[4*i+j] = vals[3*i+j];
                }
            }

            matrix[10] = matrix[15] = 1;
        }
        GLES30.glUniformMatrix4fv(mvp_location, 1, false, matrix, 0);

        GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, texture);
        GLES30.glBindVertexArray(invertVertically ? context.flippedQuadVertexArray : context.quadVertexArray);
        GLES30.glDrawArrays(GLES30.GL_TRIANGLE_FAN, 0, 4);
    }

    /**
     * Throws on a zero width or height. On allocation or completeness failure it logs and returns
     * without drawing.
     */
    private void renderToBuffer(int width, int height, int program, int texture, Matrix transform, boolean invertVertically) {
        if (width == 0 || height == 0) {
            throw new InvalidParameterException("Invalid image dimensions supplied");
        }

        // Round the buffer size up to a multiple of 4
        int fw = (width & 0x3) != 0 ? (4 - (width & 0x3) + width) : width;
        // Rounds the size up to a multiple of 4. For example, 1081 gives 1081 & 3 = 1, so 4 - 1 +
        // 1081 = 1084, while 1080 stays 1080.
        int fh = (height & 0x3) != 0 ? (4 - (height & 0x3) + height) : height;

        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, finalFBO);

        if ((fboWidth < fw) || (fboHeight < fh)) {
            // Reading the error first clears any pending GL error, so the check after
            // glRenderbufferStorage sees only that call's result.
            GLES30.glGetError();
            GLES30.glBindRenderbuffer(GLES30.GL_RENDERBUFFER, finalRBO);
            GLES30.glRenderbufferStorage(GLES30.GL_RENDERBUFFER, GLES30.GL_RGBA8, fw, fh);
            if (GLES30.glGetError() != GLES30.GL_NO_ERROR) {
                Log.e(TAG, "Unable to allocate output buffer for " + width + "x" + height + " size image");
                return;
            }

            if (fboWidth == 0) {
                GLES30.glFramebufferRenderbuffer(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT0, GLES30.GL_RENDERBUFFER, finalRBO);
            }
            if (GLES30.glCheckFramebufferStatus(GLES30.GL_FRAMEBUFFER) != GLES30.GL_FRAMEBUFFER_COMPLETE) {
                Log.e(TAG, "Unable to create output FBO for image buffer target");
                return;
            }
        }

        // This stores the requested size, not the rounded one, on every render, so a smaller
        // image after a larger one is read back at its own size. getOutput reads back exactly
        // fboWidth by fboHeight pixels, so target must hold at least width*height*4 bytes.
        fboWidth = width;
        fboHeight = height;

        // Configure the scaling and viewport for the output
        GLES30.glViewport(0, 0, width, height);

        // Render out at any scale possible
        finalRender(program, texture, transform, invertVertically, ctxData);
    }

    /**
     * Draws to the default framebuffer (zero) and then checks for GL errors.
     */
    private void renderToScreen(int width, int height, int program, int texture, Matrix transform, boolean invertVertically) {
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);
        GLES30.glViewport(0, 0, width, height);

        finalRender(program, texture, transform, invertVertically, ctxData);
        OpenGLUtils.checkErrors();
    }

    /**
     * currentStyle must not be null when the reload flag is set. setStyle(null) after a real style
     * would set the flag and make this throw.
     */
    private void updateStyle() {
        network.updateWeights(currentStyle.getWeights());
        reloadStyleWeights = false;
    }

    Size getInputSize() { return new Size(inputWidth, inputHeight); }

    /**
     * Reads the last buffer render back as tightly packed RGBA bytes. The target is rewound before
     * and after, so the caller gets it at position zero.
     */
    public ByteBuffer getOutput(ByteBuffer target) {
        if (!initialized) {
            throw new IllegalStateException("Renderer is not initialized");
        }

        target.rewind();
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, finalFBO);
        GLES30.glReadPixels(0, 0, fboWidth, fboHeight, GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE, target);
        target.rewind();

        return target;
    }

    /**
     * Must run on the GL thread. Order matters: the blit program and its attribute location must
     * exist before initializeContextData builds the quad arrays, and the network gets its input
     * size before its own initialize().
     */
    void initialize() throws IOException {
        network.inputWidth = inputWidth;
        network.inputHeight = inputHeight;

        String vertex_shader =
                        "#version 300 es\n" +
                        "in vec4 vertex;\n" +
                        "out vec2 texture_coordinate;\n" +
                        "uniform mat4 MVP;\n" +
                        "void main() {\n" +
                        "  gl_Position = MVP*vec4(vertex.xy, 0, 1);\n" +
                        "  texture_coordinate = vertex.zw;\n" +
                        "}";
        String fragment_shader =
                        "#version 300 es\n" +
                        "uniform sampler2D image;\n" +
                        "in mediump vec2 texture_coordinate;\n" +
                        "out mediump vec4 frag_color;\n" +
                        "void main() {\n" +
                        "  frag_color.rgb = texture(image, texture_coordinate).rgb;\n" +
                        "  frag_color.a = 1.0;\n" +
                        "}";
        blitProgram = OpenGLUtils.createProgram(vertex_shader, fragment_shader);

        blitVertexAttribute = GLES30.glGetAttribLocation(blitProgram, "vertex");
        int blit_image_uniform = GLES30.glGetUniformLocation(blitProgram, "image");
        GLES30.glUseProgram(blitProgram);
        // Binds the sampler "image" to texture unit 0, which matches the
        // glActiveTexture(GL_TEXTURE0) call in finalRender.
        GLES30.glUniform1i(blit_image_uniform, 0);
        OpenGLUtils.checkErrors();
        GLES30.glUseProgram(0);

        // Prepare OpenGL state to render into memory
        initializeContextData(ctxData);
        int fbos[] = { 0 };
        GLES30.glGenFramebuffers(1, fbos, 0);
        finalFBO = fbos[0];

        int rbos[] = { 0 };
        GLES30.glGenRenderbuffers(1, rbos, 0);
        finalRBO = rbos[0];

        // Initialize the network from the OpenGL side
        network.initialize();
        initialized = true;
    }

    public void initializeContextData(ContextData ctxData) {
        // Locks the renderer's own ContextData even when another instance is passed in. Arrays are
        // created only when quadVertexArray is zero, so repeated calls are no-ops.
        synchronized (this.ctxData) {
            // Initialize VAO/VBO for blitting/flipping the image
            if (ctxData.quadVertexArray == 0) {
                int vbos[] = {0, 0};
                GLES30.glGenBuffers(2, vbos, 0);
                ctxData.quadVertexObject = vbos[0];
                ctxData.flippedQuadVertexObject = vbos[1];

                int vaos[] = {0, 0};
                GLES30.glGenVertexArrays(2, vaos, 0);
                ctxData.quadVertexArray = vaos[0];
                ctxData.flippedQuadVertexArray = vaos[1];

                // Each vertex is x, y, u, v, matching the vec4 "vertex" that the shader splits
                // into position and texture coordinate.
                float vertices[] = {
                        -1, -1, 0, 0,
                        1, -1, 1, 0,
                        1, 1, 1, 1,
                        -1, 1, 0, 1,
                };
                ByteBuffer bb = ByteBuffer.allocateDirect(vertices.length * (Float.SIZE/8));
                bb.order(ByteOrder.nativeOrder());
                FloatBuffer fv = bb.asFloatBuffer();
                fv.put(vertices);
                fv.position(0);

                GLES30.glBindVertexArray(ctxData.quadVertexArray);
                GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, ctxData.quadVertexObject);
                GLES30.glBufferData(GLES30.GL_ARRAY_BUFFER, vertices.length*(Float.SIZE/8), fv, GLES30.GL_STATIC_DRAW);
                GLES30.glEnableVertexAttribArray(blitVertexAttribute);
                GLES30.glVertexAttribPointer(blitVertexAttribute, 4, GLES30.GL_FLOAT, false, 0, 0);

                GLES30.glBindVertexArray(0);
                OpenGLUtils.checkErrors();

                // Same positions as the plain quad with v swapped (0 becomes 1), which flips the
                // image vertically.
                float flip_vertices[] = {
                        -1, -1, 0, 1,
                        1, -1, 1, 1,
                        1, 1, 1, 0,
                        -1, 1, 0, 0,
                };
                bb = ByteBuffer.allocateDirect(flip_vertices.length * (Float.SIZE/8));
                bb.order(ByteOrder.nativeOrder());
                fv = bb.asFloatBuffer();
                fv.put(flip_vertices);
                fv.position(0);

                GLES30.glBindVertexArray(ctxData.flippedQuadVertexArray);
                GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, ctxData.flippedQuadVertexObject);
                GLES30.glBufferData(GLES30.GL_ARRAY_BUFFER, flip_vertices.length*(Float.SIZE/8), fv, GLES30.GL_STATIC_DRAW);
                GLES30.glEnableVertexAttribArray(blitVertexAttribute);
                GLES30.glVertexAttribPointer(blitVertexAttribute, 4, GLES30.GL_FLOAT, false, 0, 0);

                GLES30.glBindVertexArray(0);
                OpenGLUtils.checkErrors();
            }
        }
    }

    boolean isInitialized() {
        return initialized;
    }

    /**
     * Process the current image frame.  The input image must have been uploaded into the network registered image textures
     * @param renderWidth Width to render to
     * @param renderHeight Height to render to
     * @param transform Transform matrix to apply
     * @param lastFrameFlip Should the frame be flipped
     * @param renderIntoBuffer Should the frame get output to a bytebuffer or to the screen
     * @return How long to wait (in ms) before the next frame would be required
     */
    public int processFrame(int renderWidth, int renderHeight, Matrix transform, boolean lastFrameFlip, boolean renderIntoBuffer) {
        if (!initialized) {
            throw new IllegalStateException("Renderer is not initialized");
        }

        // The flip flag is stored so that rerenderFrame can redraw the last output with the same
        // orientation.
        this.lastFrameFlip = lastFrameFlip;
        if (reloadStyleWeights) {
            updateStyle();
        }

        // The returned delay is passed straight back to the queue as the batch delay.
        int delay = network.render(network.getImageTexture(), null);
        if (!renderIntoBuffer) {
            renderToScreen(renderWidth, renderHeight, blitProgram, network.getOutputTexture(), transform, lastFrameFlip);
        }
        else {
            renderToBuffer(renderWidth, renderHeight, blitProgram, network.getOutputTexture(), transform, lastFrameFlip);
        }

        return delay;
    }

    /**
     * Process an image frame taken from an external (OES) texture
     * @param oesTexture Texture ID for the external image
     * @param texDecode Decoder matrix for the surface texture
     * @param renderWidth Width to render to
     * @param renderHeight Height to render to
     * @param transform Transform matrix to apply
     * @param lastFrameFlip Should the frame be flipped
     * @param renderIntoBuffer Should the frame get output to a bytebuffer or to the screen
     * @return How long to wait (in ms) before the next frame would be required
     */
    public int processFrameOES(int oesTexture, float[] texDecode, int renderWidth, int renderHeight, Matrix transform, boolean lastFrameFlip, boolean renderIntoBuffer) {
        if (!initialized) {
            throw new IllegalStateException("Renderer is not initialized");
        }

        this.lastFrameFlip = lastFrameFlip;
        if (reloadStyleWeights) {
            updateStyle();
        }

        int delay = network.renderOES(oesTexture, texDecode);
        if (!renderIntoBuffer) {
            renderToScreen(renderWidth, renderHeight, blitProgram, network.getOutputTexture(), transform, lastFrameFlip);
        }
        else {
            renderToBuffer(renderWidth, renderHeight, blitProgram, network.getOutputTexture(), transform, lastFrameFlip);
        }

        return delay;
    }

    /**
     * Deletes the network and GL objects and then zeroes their handles, so a second call skips the
     * GL deletes. The shared ContextData arrays are left untouched.
     */
    public void release() {
        initialized = false;

        if (network != null) {
            network.release();
        }
        network = null;
        if (blitProgram > 0) {
            GLES30.glDeleteProgram(blitProgram);
        }

        if (finalFBO > 0) {
            int fbos[] = { finalFBO };

            GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);
            GLES30.glDeleteFramebuffers(1, fbos, 0);
            finalFBO = 0;
        }

        if (finalRBO > 0) {
            int rbos[] = { finalRBO };

            GLES30.glBindRenderbuffer(GLES30.GL_RENDERBUFFER, 0);
            GLES30.glDeleteRenderbuffers(1, rbos, 0);
            finalRBO = 0;
        }
    }

    /**
     * Redraws the last network output to the screen without running the network again. The
     * transform is not kept, so the redraw is always untransformed. A null ctxData falls back to
     * the renderer's own.
     */
    public void rerenderFrame(int renderWidth, int renderHeight, ContextData ctxData) {
        if (!initialized) {
            throw new IllegalStateException("Renderer is not initialized");
        }

        if (ctxData == null)
            ctxData = this.ctxData;

        // Initialize the context on the fly, in case this was
        //  not initialized before
        if (ctxData.quadVertexArray == 0) {
            initializeContextData(ctxData);
        }

        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);
        GLES30.glViewport(0, 0, renderWidth, renderHeight);
        finalRender(blitProgram, network.getOutputTexture(), null, lastFrameFlip, ctxData);
    }

    public void setImage(Bitmap image) {
        if (!initialized) {
            throw new IllegalStateException("Renderer is not initialized");
        }

        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, network.getImageTexture());
        // Uploads the bitmap with its own size and format into the network's image texture.
        // processFrame then renders from that texture.
        GLUtils.texImage2D(GLES30.GL_TEXTURE_2D, 0, image, 0);
    }

    public void setImage(ByteBuffer image, int width, int height) {
        if (!initialized) {
            throw new IllegalStateException("Renderer is not initialized");
        }

        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, network.getImageTexture());
        // Width and height here set the texture size. The buffer must hold at least width*height*4
        // RGBA bytes.
        GLES30.glTexImage2D(GLES30.GL_TEXTURE_2D, 0, GLES30.GL_RGBA8, width, height, 0, GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE, image);
    }

    public void setStyle(Style style) throws IOException {
        if (currentStyle != style) {
            currentStyle = style;
            reloadStyleWeights = true;
        }
    }
}
