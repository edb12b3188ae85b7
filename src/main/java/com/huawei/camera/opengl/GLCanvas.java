/*
 * Renders solid and textured rectangles through three shader programs that share one vertex shader
 * and one unit-square vertex buffer. Each draw stretches that square to the rectangle, applies the
 * current matrix and then the orthographic projection. Texture names come from a static counter
 * under ID_LOCK. Names recycled from any thread are deleted on the GL thread by
 * deleteRecycledResources. beginRenderTarget and endRenderTarget keep their own stack, apart from
 * save and restore, and redirect draws into a texture through one framebuffer.
 */
package com.huawei.camera.opengl;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.huawei.camera.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * Draws rectangles and textures with OpenGL ES 2.0 on the GL thread of a GLRootView. Coordinates
 * are pixels with the origin at the top left; the canvas keeps a current matrix and alpha that
 * save and restore push and pop.
 */
public class GLCanvas {
    private static final String TAG = "GLCanvas";

    /** save() flag: the alpha is restored by restore(). */
    public static final int SAVE_FLAG_ALPHA = 1;

    /** save() flag: the matrix is restored by restore(). */
    public static final int SAVE_FLAG_MATRIX = 2;

    /**
     * UNIT_SQUARE holds the corners (0,0), (1,0), (0,1) and (1,1) in triangle-strip order, two
     * floats each. drawQuad stretches it to the target rectangle, so one buffer serves every draw.
     */
    private static final int COORDS_PER_VERTEX = 2;
    private static final int FLOAT_SIZE = 4;
    private static final int MATRIX_SIZE = 16;
    private static final float[] UNIT_SQUARE = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    /**
     * The unit-square position goes through uMatrix for placement and through uTexMatrix for
     * texture coordinates. With an identity uTexMatrix, each unit corner maps straight to the same
     * texture corner.
     */
    private static final String VERTEX_SHADER = "uniform mat4 uMatrix;\n"
            + "uniform mat4 uTexMatrix;\n"
            + "attribute vec2 aPosition;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "  vec4 pos = vec4(aPosition, 0.0, 1.0);\n"
            + "  gl_Position = uMatrix * pos;\n"
            + "  vTexCoord = (uTexMatrix * pos).xy;\n"
            + "}\n";
    private static final String FILL_SHADER = "precision mediump float;\n"
            + "uniform vec4 uColor;\n"
            + "void main() {\n"
            + "  gl_FragColor = uColor;\n"
            + "}\n";
    /**
     * All four channels are multiplied by uAlpha, which matches the premultiplied blend GL_ONE,
     * GL_ONE_MINUS_SRC_ALPHA set in the constructor.
     */
    private static final String TEXTURE_SHADER = "precision mediump float;\n"
            + "varying vec2 vTexCoord;\n"
            + "uniform float uAlpha;\n"
            + "uniform sampler2D uTexture;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(uTexture, vTexCoord) * uAlpha;\n"
            + "}\n";
    /**
     * Same as TEXTURE_SHADER but with a samplerExternalOES. drawTexture picks it for textures
     * whose target is GL_TEXTURE_EXTERNAL_OES.
     */
    private static final String OES_TEXTURE_SHADER = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 vTexCoord;\n"
            + "uniform float uAlpha;\n"
            + "uniform samplerExternalOES uTexture;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(uTexture, vTexCoord) * uAlpha;\n"
            + "}\n";

    /**
     * Guards the three static fields below, which generateTexture and recycleTexture may touch
     * from any thread.
     */
    private static final Object ID_LOCK = new Object();
    /**
     * Names start at 1 and only increase, so 0, which GL reserves for no texture, is not handed
     * out.
     */
    private static int sNextTextureId = 1;
    private static final List<Integer> RECYCLED_TEXTURE_IDS = new ArrayList<Integer>();
    /**
     * Bumped once per new canvas. recycleTexture drops ids tagged with any other value, because
     * the queue is cleared for each new canvas.
     */
    private static int sContextGeneration = 0;

    private final int mGeneration;
    private final FloatBuffer mVertices;
    private final int mFillProgram;
    private final int mTextureProgram;
    private final int mOesTextureProgram;
    /**
     * Single framebuffer name, generated on the first beginRenderTarget and reused for nested
     * targets by reattaching textures.
     */
    private final int[] mFrameBuffer = new int[1];

    /**
     * Not final, because restore and endRenderTarget swap in saved arrays instead of copying
     * values back.
     */
    private float[] mMatrix = new float[MATRIX_SIZE];
    private float[] mProjection = new float[MATRIX_SIZE];
    /**
     * Scratch arrays for drawQuad, kept as fields so a draw allocates no matrices.
     */
    private final float[] mTempMatrix = new float[MATRIX_SIZE];
    private final float[] mFinalMatrix = new float[MATRIX_SIZE];
    private final float[] mIdentity = new float[MATRIX_SIZE];
    private float mAlpha = 1f;
    /**
     * Size of the current target, either the surface or a render texture.
     */
    private int mWidth;
    private int mHeight;

    /**
     * setSize clears mSaveStack but leaves mTargetStack alone.
     */
    private final ArrayDeque<SaveState> mSaveStack = new ArrayDeque<SaveState>();
    private final ArrayDeque<TargetState> mTargetStack = new ArrayDeque<TargetState>();

    /** Saved alpha and matrix of one save() call. */
    private static final class SaveState {
        int flags;
        float alpha;
        float[] matrix;
    }

    /** Saved drawing state of one beginRenderTarget() call. */
    private static final class TargetState {
        float[] matrix;
        float[] projection;
        float alpha;
        int width;
        int height;
        RawTexture texture;
    }

    /**
     * Creates the canvas for the GL context that is current on the calling thread: textures of an
     * earlier context count as unloaded from now on.
     */
    public GLCanvas() {
        // The generation bump and the queue clear happen together under the lock, so from then on
        // a recycle call with an older generation is refused.
        synchronized (ID_LOCK) {
            sContextGeneration++;
            mGeneration = sContextGeneration;
            RECYCLED_TEXTURE_IDS.clear();
        }
        // glVertexAttribPointer reads client memory from a direct, native-order buffer; 8 floats
        // times 4 bytes give 32 bytes.
        mVertices = ByteBuffer.allocateDirect(UNIT_SQUARE.length * FLOAT_SIZE)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        // put leaves the position at the end, so it is reset to 0 before GL reads the buffer.
        mVertices.put(UNIT_SQUARE).position(0);
        mFillProgram = createProgram(VERTEX_SHADER, FILL_SHADER);
        mTextureProgram = createProgram(VERTEX_SHADER, TEXTURE_SHADER);
        mOesTextureProgram = createProgram(VERTEX_SHADER, OES_TEXTURE_SHADER);
        Matrix.setIdentityM(mIdentity, 0);
        Matrix.setIdentityM(mMatrix, 0);
        Matrix.setIdentityM(mProjection, 0);
        // The source factor is GL_ONE because fillRect and the texture shaders already premultiply
        // color by alpha.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
    }

    /**
     * Sets the size of the surface: the origin goes to the top left, y grows downwards.
     */
    public void setSize(int width, int height) {
        // The ortho projection has y growing upwards. The translate by height and the scale by -1
        // flip it: for height 800, a point at y 0 lands at 800, the top edge.
        mWidth = width;
        mHeight = height;
        GLES20.glViewport(0, 0, width, height);
        setOrtho(mProjection, width, height);
        Matrix.setIdentityM(mMatrix, 0);
        Matrix.translateM(mMatrix, 0, 0, height, 0);
        Matrix.scaleM(mMatrix, 0, 1, -1, 1);
        // Any save left without a restore is discarded here.
        mSaveStack.clear();
    }

    /**
     * Clears the whole surface to opaque black at the start of a frame.
     */
    public void clearBuffer() {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    /**
     * Returns the alpha that draws are multiplied with.
     */
    public float getAlpha() {
        return mAlpha;
    }

    /**
     * Sets the alpha that draws are multiplied with, from 0 to 1.
     */
    public void setAlpha(float alpha) {
        // Out-of-range values are clamped, so 1.5 becomes 1 and -0.2 becomes 0.
        mAlpha = Math.max(0f, Math.min(1f, alpha));
    }

    /**
     * Saves the parts of the state named by saveFlags (SAVE_FLAG_ALPHA, SAVE_FLAG_MATRIX) for the
     * next restore().
     */
    public void save(int saveFlags) {
        // The flags combine: SAVE_FLAG_ALPHA | SAVE_FLAG_MATRIX, value 3, saves both. Flag 0
        // pushes an entry that restore pops without changing anything.
        SaveState state = new SaveState();
        state.flags = saveFlags;
        if ((saveFlags & SAVE_FLAG_ALPHA) != 0) {
            state.alpha = mAlpha;
        }
        if ((saveFlags & SAVE_FLAG_MATRIX) != 0) {
            // Cloned because translate, scale and rotate later change mMatrix in place.
            state.matrix = mMatrix.clone();
        }
        mSaveStack.push(state);
    }

    /**
     * Restores the state that the matching save() kept.
     */
    public void restore() {
        // An unmatched restore only logs and leaves the state untouched.
        if (mSaveStack.isEmpty()) {
            Log.w(TAG, "restore without save");
            return;
        }
        SaveState state = mSaveStack.pop();
        if ((state.flags & SAVE_FLAG_ALPHA) != 0) {
            mAlpha = state.alpha;
        }
        if ((state.flags & SAVE_FLAG_MATRIX) != 0) {
            // The saved clone itself becomes the current matrix. It has already left the stack, so
            // nothing else shares it.
            mMatrix = state.matrix;
        }
    }

    /**
     * Moves the origin of the following draws.
     */
    public void translate(float x, float y) {
        // Matrix.translateM multiplies on the right, so later draws are moved in the current local
        // space.
        Matrix.translateM(mMatrix, 0, x, y, 0);
    }

    /**
     * Scales the following draws.
     */
    public void scale(float sx, float sy, float sz) {
        Matrix.scaleM(mMatrix, 0, sx, sy, sz);
    }

    /**
     * Rotates the following draws by angle degrees about the axis (x, y, z).
     */
    public void rotate(float angle, float x, float y, float z) {
        // A zero angle skips the call, since it would not change the matrix.
        if (angle != 0f) {
            Matrix.rotateM(mMatrix, 0, angle, x, y, z);
        }
    }

    /**
     * Fills a rectangle with an ARGB color.
     */
    public void fillRect(float x, float y, float width, float height, int color) {
        fillRect(x, y, width, height, color, 1f);
    }

    /**
     * Fills a rectangle with an ARGB color whose alpha is further multiplied by alpha.
     */
    public void fillRect(float x, float y, float width, float height, int color, float alpha) {
        // color >>> 24 takes the top byte without sign. For 0x80FF0000 with both alphas at 1, a =
        // 128/255 ≈ 0.502; r becomes 1 × 0.502 because the color is premultiplied, and g and b are
        // 0.
        float a = ((color >>> 24) / 255f) * alpha * mAlpha;
        // A fully transparent result skips all GL calls.
        if (a <= 0f) {
            return;
        }
        float r = ((color >> 16) & 0xFF) / 255f * a;
        float g = ((color >> 8) & 0xFF) / 255f * a;
        float b = (color & 0xFF) / 255f * a;
        GLES20.glUseProgram(mFillProgram);
        GLES20.glUniform4f(GLES20.glGetUniformLocation(mFillProgram, "uColor"), r, g, b, a);
        // The identity texture matrix is passed only to fill uTexMatrix; the fill shader samples
        // no texture.
        drawQuad(mFillProgram, x, y, width, height, mIdentity);
    }

    /**
     * Draws a texture into the rectangle (x, y, width, height).
     */
    public void drawTexture(BasicTexture texture, float x, float y, float width, float height) {
        drawTexture(texture, mIdentity, x, y, width, height);
    }

    /**
     * Draws a texture into the rectangle (x, y, width, height), with textureTransform applied to
     * its texture coordinates (as a SurfaceTexture's transform matrix is).
     */
    public void drawTexture(BasicTexture texture, float[] textureTransform, float x, float y,
            float width, float height) {
        // Empty rectangles, zero alpha and a texture whose onBind fails are skipped. onBind is
        // tested last, so it is not called for a draw that would be invisible.
        if (width <= 0 || height <= 0 || mAlpha <= 0f || !texture.onBind(this)) {
            return;
        }
        // The program follows the texture's GL target, so an external texture is sampled through
        // samplerExternalOES.
        int program = texture.getTarget() == GLES11Ext.GL_TEXTURE_EXTERNAL_OES
                ? mOesTextureProgram : mTextureProgram;
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(texture.getTarget(), texture.getId());
        // Sampler unit 0 matches the glActiveTexture call above.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTexture"), 0);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uAlpha"), mAlpha);
        drawQuad(program, x, y, width, height, textureTransform);
        // Unbinding leaves no texture on that target for the next draw.
        GLES20.glBindTexture(texture.getTarget(), 0);
    }

    /**
     * Sends the following draws into texture instead of the surface, until endRenderTarget().
     * Inside, the origin is the bottom left of the texture and the matrix starts as identity.
     */
    public void beginRenderTarget(RawTexture texture) {
        // A failed bind only logs; the state is still pushed so that the matching endRenderTarget
        // stays balanced.
        if (!texture.onBind(this)) {
            Log.w(TAG, "beginRenderTarget: texture not allocated");
        }
        TargetState state = new TargetState();
        // The matrix and projection are cloned because both are rewritten in place below.
        state.matrix = mMatrix.clone();
        state.projection = mProjection.clone();
        state.alpha = mAlpha;
        state.width = mWidth;
        state.height = mHeight;
        state.texture = texture;
        mTargetStack.push(state);

        // 0 is GL's default framebuffer, so here it means no framebuffer has been generated yet.
        if (mFrameBuffer[0] == 0) {
            GLES20.glGenFramebuffers(1, mFrameBuffer, 0);
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffer[0]);
        // The attachment uses GL_TEXTURE_2D, so the target texture must be an ordinary 2D texture.
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, texture.getId(), 0);
        int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            Log.e(TAG, "render target incomplete: " + status);
        }
        // From here on, the viewport and projection use the texture's size, and the matrix is
        // identity rather than the y flip that setSize applies.
        mWidth = texture.getWidth();
        mHeight = texture.getHeight();
        GLES20.glViewport(0, 0, mWidth, mHeight);
        setOrtho(mProjection, mWidth, mHeight);
        Matrix.setIdentityM(mMatrix, 0);
    }

    /**
     * Ends the render target that the last beginRenderTarget() started and draws to the surface
     * (or the outer target) again.
     */
    public void endRenderTarget() {
        if (mTargetStack.isEmpty()) {
            Log.w(TAG, "endRenderTarget without beginRenderTarget");
            return;
        }
        TargetState state = mTargetStack.pop();
        // When the outermost target ends, framebuffer 0, the surface, is bound again. With
        // nesting, the outer target's texture is reattached to the one shared framebuffer.
        if (mTargetStack.isEmpty()) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        } else {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffer[0]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, mTargetStack.peek().texture.getId(), 0);
        }
        // The saved arrays go back as they are, undoing any transform made inside the target.
        mMatrix = state.matrix;
        mProjection = state.projection;
        mAlpha = state.alpha;
        mWidth = state.width;
        mHeight = state.height;
        // No new ortho projection is built, because the saved projection came back with the
        // matrix.
        GLES20.glViewport(0, 0, mWidth, mHeight);
    }

    /**
     * Frees on the GL thread the textures that were recycled since the last frame.
     */
    public void deleteRecycledResources() {
        int[] ids;
        // Ids are copied out under the lock and deleted outside it, so threads queuing names never
        // wait on GL calls.
        synchronized (ID_LOCK) {
            if (RECYCLED_TEXTURE_IDS.isEmpty()) {
                return;
            }
            ids = new int[RECYCLED_TEXTURE_IDS.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = RECYCLED_TEXTURE_IDS.get(i);
            }
            RECYCLED_TEXTURE_IDS.clear();
        }
        GLES20.glDeleteTextures(ids.length, ids, 0);
    }

    /**
     * Returns a new texture name; any thread may call it, the texture object is made when it is
     * first bound on the GL thread.
     */
    public int generateTexture() {
        synchronized (ID_LOCK) {
            // The post-increment returns the current value: the first call gives 1, the next 2.
            return sNextTextureId++;
        }
    }

    /**
     * Returns the context generation of this canvas: a texture loaded under another generation
     * must be loaded again.
     */
    int getGeneration() {
        return mGeneration;
    }

    /**
     * Queues a texture name for deletion on the GL thread at the next frame.
     */
    static void recycleTexture(int id, int generation) {
        synchronized (ID_LOCK) {
            // An id from an older generation is ignored, since the queue was cleared when the
            // newer canvas was made.
            if (generation == sContextGeneration) {
                RECYCLED_TEXTURE_IDS.add(id);
            }
        }
    }

    private void drawQuad(int program, float x, float y, float width, float height,
            float[] textureTransform) {
        // The current matrix is copied so the per-draw translate and scale leave it unchanged. For
        // a 100 by 50 rectangle at (10, 20), the unit corner (1, 1) maps to (110, 70) before
        // projection.
        System.arraycopy(mMatrix, 0, mTempMatrix, 0, MATRIX_SIZE);
        Matrix.translateM(mTempMatrix, 0, x, y, 0);
        Matrix.scaleM(mTempMatrix, 0, width, height, 1);
        // Projection times model, so the model transforms apply first.
        Matrix.multiplyMM(mFinalMatrix, 0, mProjection, 0, mTempMatrix, 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMatrix"), 1, false,
                mFinalMatrix, 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false,
                textureTransform, 0);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        mVertices.position(0);
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, COORDS_PER_VERTEX, GLES20.GL_FLOAT, false,
                COORDS_PER_VERTEX * FLOAT_SIZE, mVertices);
        // UNIT_SQUARE has 8 floats; 8 / 2 = 4 vertices form the strip's two triangles.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, UNIT_SQUARE.length / COORDS_PER_VERTEX);
        GLES20.glDisableVertexAttribArray(position);
    }

    private static void setOrtho(float[] projection, int width, int height) {
        // The depth range is wide enough that a rotation about the y axis is never clipped.
        float depth = Math.max(1, Math.max(width, height)) * 2f;
        Matrix.orthoM(projection, 0, 0, width, 0, height, -depth, depth);
    }

    private static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // A failed link is only logged, and the program name is still returned and used.
        if (status[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "link failed: " + GLES20.glGetProgramInfoLog(program));
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        // Compile errors are only logged and the shader is attached anyway; createProgram's link
        // status check then reports the outcome.
        if (status[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "compile failed: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }
}
