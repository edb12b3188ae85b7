/*
 * Stand-in for com.beltevik.sdk.ext.styletransfer.impl.StyleTransferBaseContext, part of the 3D capture SDK that no
 * registry serves: style transfer context that runs on its own thread with its own EGL context.
 */
package com.beltevik.sdk.ext.styletransfer.impl;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Surface;

import com.beltevik.sdk.common.DLog;
import com.beltevik.sdk.ext.styletransfer.Style;
import com.beltevik.sdk.ext.styletransfer.StyleTransfer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * Style transfer context that runs on its own thread with its own EGL context. It renders either
 * offscreen, on a small pbuffer surface, or onto a target surface given by setTargetSurface. A
 * context built from another context shares that context's GL objects and repaints the other
 * context's output onto its own target surface.
 */
public class StyleTransferBaseContext extends Thread
        implements StyleTransferContext, StyleTransferQueue.MessageHandler {
    private static final String TAG = "BaseCtx";
    private static final long RUNNING_AVERAGE = 30L;

    private final StyleTransferQueue messageQueue;
    private final StyleTransfer.RenderListener renderListener;
    private final boolean hasTargetSurface;
    private final StyleTransferContext parentContext;
    private final TiledBitmapHandler tiledBitmaps;
    private final StyleTransferRenderer.ContextData ctxData = new StyleTransferRenderer.ContextData();
    private final List<StyleTransferContext> sharedContexts = new ArrayList<>();

    private final Object readySync = new Object();
    private final Object mSync = new Object();
    private final Object mExit = new Object();
    private Boolean readyResult = null;
    private volatile boolean shutdownRequest = false;

    private Object targetSurface = null;
    private int displayWidth = 1;
    private int displayHeight = 1;

    private EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext glContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;

    private SurfaceTexture inputTexture = null;
    private int glInputTexture = 0;
    private volatile StyleTransferRenderer pendingRerender = null;

    private float maxFPS = 0f;
    private long lastRenderStamp = 0L;
    private long totalFrameCount = 0;
    private long fpsMeasureStart = 0L;
    private long fpsMeasureStamp = 0L;
    private float currentFPS = 0f;
    private int processingTime = 0;
    private int roundtripTime = 0;

    /**
     * Creates a context of its own.
     *
     * @param listener listener told about results, may be null
     * @param hasTargetSurface whether it renders onto a target surface that setTargetSurface gives,
     *     rather than offscreen
     */
    public StyleTransferBaseContext(StyleTransfer.RenderListener listener, boolean hasTargetSurface) {
        this.renderListener = listener;
        this.hasTargetSurface = hasTargetSurface;
        this.parentContext = null;
        this.messageQueue = new StyleTransferQueue(this);
        this.tiledBitmaps = new TiledBitmapHandler(listener);
    }

    /**
     * Creates a context that shares another context's GL objects and repaints its output onto the
     * target surface that setTargetSurface gives.
     *
     * @param parent the context whose output is repainted
     */
    public StyleTransferBaseContext(StyleTransferContext parent) {
        this.renderListener = null;
        this.hasTargetSurface = true;
        this.parentContext = parent;
        this.messageQueue = new StyleTransferQueue(this);
        this.tiledBitmaps = new TiledBitmapHandler(null);
    }

    /**
     * Sets the surface to render onto; must be called before start.
     *
     * @param surface the target surface
     * @param width its width in pixels
     * @param height its height in pixels
     */
    public void setTargetSurface(SurfaceTexture surface, int width, int height) {
        setTarget(surface, width, height);
    }

    /**
     * Sets the surface to render onto; must be called before start.
     *
     * @param surface the target surface
     * @param width its width in pixels
     * @param height its height in pixels
     */
    public void setTargetSurface(Surface surface, int width, int height) {
        setTarget(surface, width, height);
    }

    private void setTarget(Object surface, int width, int height) {
        this.targetSurface = surface;
        this.displayWidth = width;
        this.displayHeight = height;
    }

    /**
     * Gets the surface this context renders onto.
     *
     * @return the target surface (a SurfaceTexture or a Surface), or null for an offscreen context
     */
    public Object getTargetSurface() {
        return targetSurface;
    }

    /**
     * Blocks until the thread has set up its EGL context, or failed to.
     *
     * @return whether the context is ready
     */
    public boolean waitForReady() {
        synchronized (readySync) {
            while (readyResult == null) {
                try {
                    readySync.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
            return readyResult;
        }
    }

    private void signalReady(boolean ready) {
        synchronized (readySync) {
            readyResult = ready;
            readySync.notifyAll();
        }
    }

    private boolean setUpEgl() {
        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        if (eglDisplay == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) {
            DLog.e(TAG, "unable to initialize EGL");
            return false;
        }
        int surfaceType = hasTargetSurface ? EGL14.EGL_WINDOW_BIT : EGL14.EGL_PBUFFER_BIT;
        int[] configAttributes = {
            EGL14.EGL_RED_SIZE, 8,
            EGL14.EGL_GREEN_SIZE, 8,
            EGL14.EGL_BLUE_SIZE, 8,
            EGL14.EGL_ALPHA_SIZE, 8,
            EGL14.EGL_RENDERABLE_TYPE, EGLExt.EGL_OPENGL_ES3_BIT_KHR,
            EGL14.EGL_SURFACE_TYPE, surfaceType,
            EGL14.EGL_NONE,
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] configCount = new int[1];
        if (!EGL14.eglChooseConfig(eglDisplay, configAttributes, 0, configs, 0, 1, configCount, 0)
                || configCount[0] == 0) {
            DLog.e(TAG, "no EGL config for OpenGL ES 3");
            return false;
        }
        EGLContext shared = parentContext != null && parentContext.getGLContext() != null
                ? parentContext.getGLContext() : EGL14.EGL_NO_CONTEXT;
        int[] contextAttributes = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 3, EGL14.EGL_NONE};
        glContext = EGL14.eglCreateContext(eglDisplay, configs[0], shared, contextAttributes, 0);
        if (glContext == null || glContext == EGL14.EGL_NO_CONTEXT) {
            DLog.e(TAG, "unable to create EGL context, error " + EGL14.eglGetError());
            return false;
        }
        if (hasTargetSurface) {
            if (targetSurface == null) {
                DLog.e(TAG, "no target surface set");
                return false;
            }
            eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, configs[0], targetSurface,
                    new int[] {EGL14.EGL_NONE}, 0);
        } else {
            eglSurface = EGL14.eglCreatePbufferSurface(eglDisplay, configs[0],
                    new int[] {EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE}, 0);
        }
        if (eglSurface == null || eglSurface == EGL14.EGL_NO_SURFACE) {
            DLog.e(TAG, "unable to create EGL surface, error " + EGL14.eglGetError());
            return false;
        }
        if (!EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, glContext)) {
            DLog.e(TAG, "unable to make the EGL context current, error " + EGL14.eglGetError());
            return false;
        }
        return true;
    }

    private void tearDownEgl() {
        if (eglDisplay == EGL14.EGL_NO_DISPLAY) {
            return;
        }
        EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        if (eglSurface != EGL14.EGL_NO_SURFACE) {
            EGL14.eglDestroySurface(eglDisplay, eglSurface);
            eglSurface = EGL14.EGL_NO_SURFACE;
        }
        if (glContext != EGL14.EGL_NO_CONTEXT) {
            EGL14.eglDestroyContext(eglDisplay, glContext);
            glContext = EGL14.EGL_NO_CONTEXT;
        }
        EGL14.eglTerminate(eglDisplay);
        eglDisplay = EGL14.EGL_NO_DISPLAY;
    }

    private void releaseGlObjects() {
        if (inputTexture != null) {
            inputTexture.release();
            inputTexture = null;
        }
        if (glInputTexture != 0) {
            GLES20.glDeleteTextures(1, new int[] {glInputTexture}, 0);
            glInputTexture = 0;
        }
        synchronized (ctxData) {
            if (ctxData.quadVertexObject != 0) {
                GLES30.glDeleteBuffers(2, new int[] {ctxData.quadVertexObject, ctxData.flippedQuadVertexObject}, 0);
                ctxData.quadVertexObject = 0;
                ctxData.flippedQuadVertexObject = 0;
            }
            if (ctxData.quadVertexArray != 0) {
                GLES30.glDeleteVertexArrays(2, new int[] {ctxData.quadVertexArray, ctxData.flippedQuadVertexArray}, 0);
                ctxData.quadVertexArray = 0;
                ctxData.flippedQuadVertexArray = 0;
            }
        }
    }

    private void createInputSurfaceTexture(int width, int height) {
        int[] texture = {0};
        GLES20.glGenTextures(1, texture, 0);
        if (texture[0] <= 0) {
            DLog.e(TAG, "Cannot generate GL input surface texture, err=" + GLES20.glGetError());
            return;
        }
        glInputTexture = texture[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, glInputTexture);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S,
                GLES20.GL_MIRRORED_REPEAT);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T,
                GLES20.GL_MIRRORED_REPEAT);
        inputTexture = new SurfaceTexture(glInputTexture);
        inputTexture.setDefaultBufferSize(width, height);
    }

    @Override
    public void run() {
        boolean ready = setUpEgl();
        signalReady(ready);
        if (ready) {
            if (parentContext != null) {
                parentContext.addSharedStyleContext(this);
            }
            if (renderListener != null) {
                renderListener.onReady();
            }
            while (!shutdownRequest) {
                messageQueue.processQueue(false);
            }
            while (messageQueue.processQueue(true)) {
                // Drains the messages appended before the shutdown request.
            }
            releaseGlObjects();
        }
        tearDownEgl();
        synchronized (mExit) {
            shutdownRequest = true;
            mExit.notifyAll();
        }
        messageQueue.clear();
    }

    /**
     * Tells whether a render command must be skipped to keep to the maximum frame rate, and keeps
     * the frame rate measure.
     */
    private boolean isRateLimited(long startTimestamp) {
        boolean limited = false;
        if (maxFPS > 0f) {
            float frameLengthMS = 1000f / maxFPS;
            float frameTimeMS = 0.001f * ((startTimestamp - lastRenderStamp) / 1000L);
            if (lastRenderStamp == 0 || frameLengthMS <= frameTimeMS) {
                lastRenderStamp = startTimestamp;
            } else {
                limited = true;
            }
        }
        if (totalFrameCount > 0) {
            if (totalFrameCount < RUNNING_AVERAGE) {
                currentFPS = (float) ((1e9 * totalFrameCount) / (startTimestamp - fpsMeasureStamp));
            } else if (totalFrameCount % RUNNING_AVERAGE == 0) {
                currentFPS = (float) ((1e9 * (totalFrameCount - fpsMeasureStart)) / (startTimestamp - fpsMeasureStamp));
                fpsMeasureStart = totalFrameCount;
                fpsMeasureStamp = startTimestamp;
            }
        } else {
            fpsMeasureStamp = startTimestamp;
        }
        totalFrameCount++;
        return limited;
    }

    /**
     * Runs one message on this context's thread. Render commands that succeed report -1; any
     * other result means the frame was not rendered.
     */
    @Override
    public int processMessage(StyleTransferQueue.Message message, boolean cancel) {
        if (cancel) {
            if (renderListener != null) {
                renderListener.onExecuted(message.mTimestamp, true, true);
            }
            return 0;
        }
        boolean rendered = false;
        int renderProcessingTime = 0;
        boolean toTarget = message.mTarget != null;
        try {
            switch (message.mCmd) {
                case EMPTY:
                    StyleTransferRenderer rerenderer = pendingRerender;
                    pendingRerender = null;
                    if (rerenderer != null) {
                        rerenderer.rerenderFrame(displayWidth, displayHeight, ctxData);
                        EGL14.eglSwapBuffers(eglDisplay, eglSurface);
                    }
                    break;
                case RENDER_FROM_BITMAP:
                    if (!isRateLimited(System.nanoTime())) {
                        if (message.mStyle != null) {
                            message.mRenderer.setStyle(message.mStyle);
                        }
                        message.mRenderer.setImage(message.mBitmap);
                        renderProcessingTime = toTarget
                                ? message.mRenderer.processFrame(message.mTargetWidth, message.mTargetHeight,
                                        message.mTransform, false, true)
                                : message.mRenderer.processFrame(displayWidth, displayHeight,
                                        message.mTransform, false, false);
                        rendered = true;
                    }
                    break;
                case RENDER_FROM_RGBA:
                    if (!isRateLimited(System.nanoTime())) {
                        if (message.mStyle != null) {
                            message.mRenderer.setStyle(message.mStyle);
                        }
                        message.mRenderer.setImage(message.mRGBA, message.mInputWidth, message.mInputHeight);
                        renderProcessingTime = toTarget
                                ? message.mRenderer.processFrame(message.mTargetWidth, message.mTargetHeight,
                                        message.mTransform, false, true)
                                : message.mRenderer.processFrame(displayWidth, displayHeight,
                                        message.mTransform, false, false);
                        rendered = true;
                    }
                    break;
                case RENDER_FROM_TEXTURE:
                    if (message.mInputTexture > 0 && message.mSurfaceTexture != null) {
                        // The newest buffer is latched even when the frame is skipped, so the
                        // producer is not held back.
                        message.mSurfaceTexture.updateTexImage();
                        if (!isRateLimited(System.nanoTime())) {
                            float[] transform = new float[16];
                            message.mSurfaceTexture.getTransformMatrix(transform);
                            renderProcessingTime = toTarget
                                    ? message.mRenderer.processFrameOES(message.mInputTexture, transform,
                                            message.mTargetWidth, message.mTargetHeight, message.mTransform, false, true)
                                    : message.mRenderer.processFrameOES(message.mInputTexture, transform,
                                            displayWidth, displayHeight, message.mTransform, true, false);
                            rendered = true;
                        }
                    }
                    break;
                case INIT:
                    message.mRenderer.initialize();
                    break;
                case DEINIT:
                    message.mRenderer.release();
                    break;
                case GET_INPUT_SURFACE:
                    if (inputTexture != null) {
                        inputTexture.setDefaultBufferSize(message.mTargetWidth, message.mTargetHeight);
                    } else {
                        createInputSurfaceTexture(message.mTargetWidth, message.mTargetHeight);
                    }
                    message.mSurfaceTexture = inputTexture;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            DLog.e(TAG, "Error rendering styled image");
            rendered = false;
        }
        if (message.mCallback != null && !message.isRenderCommand()) {
            message.mCallback.onExecuted(true, true, message.mInternalID);
        }
        if (!rendered) {
            if (message.isRenderCommand() && !message.mBatch && renderListener != null) {
                renderListener.onExecuted(message.mTimestamp, false, false);
            }
            return 0;
        }
        Object output = null;
        if (toTarget) {
            message.mRenderer.getOutput(message.mTarget);
        } else if (hasTargetSurface) {
            EGL14.eglSwapBuffers(eglDisplay, eglSurface);
        }
        if (message.mCmd == StyleTransferQueue.Command.RENDER_FROM_BITMAP) {
            output = message.mBitmap;
        } else if (message.mCmd == StyleTransferQueue.Command.RENDER_FROM_RGBA) {
            output = message.mRGBA;
        }
        roundtripTime = (int) (System.currentTimeMillis() - message.mTrackingTimestamp);
        processingTime = renderProcessingTime;
        if (renderListener != null) {
            renderListener.onResultAvailable(output, message.mTarget, displayWidth, displayHeight, message.mTimestamp);
        }
        if (message.mCallback != null) {
            message.mCallback.onOutputAvailable(message.mTarget, toTarget ? message.mTargetWidth : displayWidth,
                    toTarget ? message.mTargetHeight : displayHeight, message.mInternalID, message.mSerial);
            message.mCallback.onExecuted(true, true, message.mInternalID);
        }
        synchronized (sharedContexts) {
            for (StyleTransferContext styleCtx : sharedContexts) {
                styleCtx.rerender(message.mRenderer);
            }
        }
        if (!message.mBatch && renderListener != null) {
            renderListener.onExecuted(message.mTimestamp, true, false);
        }
        return -1;
    }

    @Override
    public void addSharedStyleContext(StyleTransferContext context) {
        synchronized (sharedContexts) {
            sharedContexts.add(context);
        }
    }

    @Override
    public void removeSharedStyleContext(StyleTransferContext context) {
        synchronized (sharedContexts) {
            sharedContexts.remove(context);
        }
    }

    @Override
    public synchronized void deinitializeRenderer(StyleTransferRenderer renderer) {
        messageQueue.dropFrames(false);
        messageQueue.appendMessage(StyleTransferQueue.Message.deinit(renderer));
    }

    @Override
    public void flushQueue() {
        messageQueue.dropFrames(true);
    }

    @Override
    public StyleTransferRenderer.ContextData getContextData() {
        return ctxData;
    }

    @Override
    public float getCurrentFPS() {
        return currentFPS;
    }

    @Override
    public EGLContext getGLContext() {
        return glContext == EGL14.EGL_NO_CONTEXT ? null : glContext;
    }

    @Nullable
    @Override
    public SurfaceTexture getInputSurface(int width, int height) {
        final Semaphore done = new Semaphore(0);
        StyleTransferQueue.Message surfaceMessage = StyleTransferQueue.Message.inputSurface(width, height,
                new StyleTransferQueue.MessageCallback() {
                    @Override
                    public void onExecuted(boolean success, boolean processed, long internalID) {
                        done.release();
                    }

                    @Override
                    public void onOutputAvailable(ByteBuffer out, int outWidth, int outHeight, long ctx, int serial) {
                    }
                });
        if (!messageQueue.appendMessage(surfaceMessage)) {
            return null;
        }
        try {
            done.acquire();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
        return surfaceMessage.mSurfaceTexture;
    }

    @Override
    public int getLastProcessingTime() {
        return processingTime;
    }

    @Override
    public int getLastRoundtripTime() {
        return roundtripTime;
    }

    @Override
    public synchronized void initializeRenderer(StyleTransferRenderer renderer) throws IOException {
        final Semaphore done = new Semaphore(0);
        messageQueue.appendMessage(StyleTransferQueue.Message.init(renderer, displayWidth, displayHeight,
                new StyleTransferQueue.MessageCallback() {
                    @Override
                    public void onExecuted(boolean success, boolean processed, long internalID) {
                        done.release();
                    }

                    @Override
                    public void onOutputAvailable(ByteBuffer out, int outWidth, int outHeight, long ctx, int serial) {
                    }
                }));
        try {
            done.acquire();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (!renderer.isInitialized()) {
            throw new IOException("Unable to initialize renderer");
        }
    }

    @Override
    public void quit() {
        synchronized (mExit) {
            if (!isAlive()) {
                return;
            }
            shutdownRequest = true;
            messageQueue.appendMessage(StyleTransferQueue.Message.emptyMessage());
            messageQueue.disable();
            messageQueue.dropFrames(true);
            try {
                mExit.wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            messageQueue.enable();
        }
    }

    @Override
    public void release() {
        tiledBitmaps.clear();
    }

    @Override
    public void render(@NonNull StyleTransferRenderer client, @NonNull Style style, @NonNull Bitmap image,
            long timeStamp, boolean bufferSwap) {
        if (bufferSwap) {
            messageQueue.dropFrames(false);
        }
        tiledBitmaps.renderBitmap(client, style, image, null, messageQueue, null);
    }

    @Override
    public void render(@NonNull StyleTransferRenderer client, @NonNull Style style, @NonNull ByteBuffer image,
            int width, int height, Matrix transform, long timeStamp, boolean bufferSwap) {
        if (bufferSwap) {
            messageQueue.dropFrames(false);
        }
        messageQueue.appendMessage(StyleTransferQueue.Message.renderRGBA(client, style, image, width, height,
                transform, timeStamp, null));
    }

    @Override
    public void renderBlocking(@NonNull StyleTransferRenderer client, @NonNull Style style, @NonNull Bitmap input,
            @NonNull ByteBuffer output, int width, int height, boolean flipY) {
        final boolean[] result = {false};
        synchronized (mSync) {
            tiledBitmaps.renderBitmap(client, style, input, output, messageQueue,
                    new TiledBitmapHandler.CompletionCallback() {
                        @Override
                        public void onCompleted(ByteBuffer finalOutput, boolean success) {
                            synchronized (mSync) {
                                result[0] = success;
                                mSync.notifyAll();
                            }
                        }
                    });
            try {
                mSync.wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (!result[0]) {
            throw new StyleTransfer.StyleError("Style-application error on bitmap, interrupted ?");
        }
    }

    @Override
    public void renderBlocking(@NonNull StyleTransferRenderer client, @NonNull Style style, @NonNull ByteBuffer input,
            @NonNull ByteBuffer output, int width, int height, boolean flipY) {
        final boolean[] result = {false};
        final Semaphore done = new Semaphore(0);
        StyleTransferQueue.Message renderMessage = StyleTransferQueue.Message.renderRGBA(client, style, input,
                width, height, output, width, height, null, 0, new StyleTransferQueue.MessageCallback() {
                    @Override
                    public void onExecuted(boolean success, boolean processed, long internalID) {
                        result[0] = success;
                        done.release();
                    }

                    @Override
                    public void onOutputAvailable(ByteBuffer out, int outWidth, int outHeight, long ctx, int serial) {
                    }
                });
        messageQueue.appendMessage(renderMessage);
        try {
            done.acquire();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (!result[0]) {
            throw new StyleTransfer.StyleError("Style-application error on bytebuffer, interrupted ?");
        }
    }

    @Override
    public void renderFromInputTexture(@NonNull StyleTransferRenderer client, Matrix transform, long timeStamp,
            boolean bufferSwap) {
        if (bufferSwap) {
            messageQueue.dropFrames(false);
        }
        messageQueue.appendMessage(StyleTransferQueue.Message.renderFromTexture(client, inputTexture, glInputTexture,
                transform, timeStamp, null));
    }

    /**
     * Repaints a renderer's last output onto this context's target surface, on this context's
     * thread.
     *
     * @param renderer the renderer of the other context
     */
    @Override
    public void rerender(StyleTransferRenderer renderer) {
        if (!hasTargetSurface) {
            return;
        }
        pendingRerender = renderer;
        messageQueue.appendMessage(StyleTransferQueue.Message.emptyMessage());
    }

    @Override
    public void setMaximumFPS(float fps) {
        this.maxFPS = fps;
    }

    @Override
    public void setOutputSize(int outWidth, int outHeight) {
        displayWidth = outWidth;
        displayHeight = outHeight;
    }
}
