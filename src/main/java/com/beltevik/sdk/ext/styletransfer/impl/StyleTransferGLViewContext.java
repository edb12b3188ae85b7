/*
 * Runs style-transfer work on a GLSurfaceView's GL thread, fed from a message queue that this
 * object's own worker thread drains. Public calls turn requests into queue messages. While the
 * surface is valid, run() repeatedly asks the queue to process. processMessage hands each message
 * to the GL thread by storing it in currentMessage, requesting a render and blocking on renderWait
 * until onDrawFrame has executed it. onDrawFrame applies optional frame-rate limiting, runs the
 * command against the message's renderer and leaves a result code, which processMessage turns into
 * listener callbacks and re-renders on shared contexts. Blocking calls wait on mSync or a local
 * semaphore, and quit() coordinates shutdown through shutdownRequest, a final GL pass and the
 * mExit monitor.
 */
package com.beltevik.sdk.ext.styletransfer.impl;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.GLES11;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.GLSurfaceView;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.beltevik.sdk.common.DLog;
import com.beltevik.sdk.ext.styletransfer.Style;
import com.beltevik.sdk.ext.styletransfer.StyleTransfer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Acts on three threads: callers that enqueue, the worker thread in run(), and the GLSurfaceView
 * thread that calls the Renderer methods. The thread is not started by the constructor.
 */
public class StyleTransferGLViewContext extends Thread implements GLSurfaceView.Renderer,
        StyleTransferContext, StyleTransferQueue.MessageHandler {

    private static final String TAG = "GLViewCtx";

    /**
     * Built with this object as its handler, so processMessage receives the messages it
     * dispatches.
     */
    @NonNull
    private StyleTransferQueue messageQueue;

    private GLSurfaceView glView;

    /**
     * Output size for renders without an explicit target; written by onSurfaceChanged and
     * setOutputSize, and passed to INIT messages.
     */
    private int displayWidth;
    private int displayHeight;

    /**
     * Set by quit(); ends the run() loop and switches onDrawFrame into its cleanup branches.
     */
    private boolean shutdownRequest = false;

    /**
     * Starts with zero permits. onDrawFrame releases one permit per executed draw and the worker
     * thread acquires it, so the worker waits until the GL thread has finished the message it
     * posted.
     */
    private Semaphore renderWait = new Semaphore(0);

    /**
     * The message the GL thread should execute next; only written while holding renderSync, which
     * onDrawFrame also holds while executing it.
     */
    private StyleTransferQueue.Message currentMessage = null;
    private final Object renderSync = new Object();
    /**
     * Stays false until the first onSurfaceChanged; until then run() only polls and no message is
     * dispatched.
     */
    private boolean surfaceValid = false;

    /**
     * Both are reported by the getters and updated only after a successful render.
     */
    private int processingTime = 0;
    private int roundtripTime = 0;

    private EGLContext glContext = null;

    private StyleTransfer.RenderListener renderListener = null;

    /**
     * Guarded by synchronizing on the list itself; each entry is asked to rerender after every
     * successful render here.
     */
    private List<StyleTransferContext> sharedContexts = new ArrayList<>();

    /**
     * Monitor for the blocking calls: the waiter holds it while enqueueing, so the callback's
     * notifyAll cannot run before wait() has released the lock.
     */
    private final Object mSync = new Object();
    /**
     * quit() waits on this until run() has finished its shutdown pass.
     */
    private final Object mExit = new Object();

    /**
     * The input SurfaceTexture and its GL texture name; 0 and null until the first
     * GET_INPUT_SURFACE message creates them on the GL thread.
     */
    private SurfaceTexture inputTexture = null;
    private int glInputTexture = 0;

    /**
     * Holds the shared quad vertex buffers and arrays, which onDrawFrame deletes during shutdown.
     */
    private StyleTransferRenderer.ContextData ctxData = new StyleTransferRenderer.ContextData();

    /**
     * Values of 0 or below turn frame-rate limiting off.
     */
    private float maxFPS = 0f;
    private long lastRenderStamp = 0L;
    private long totalFrameCount = 0;
    private long fpsMeasureStart = 0L;
    private long fpsMeasureStamp = 0L;
    private float currentFPS = 0f;

    /**
     * Number of frames per window used for the FPS average once the first 30 frames have passed.
     */
    private static final long RUNNING_AVERAGE = 30L;

    private TiledBitmapHandler tiledBitmaps = null;
    /**
     * Written by onDrawFrame and read by processMessage after renderWait: -1 means rendered, 1
     * means skipped by the frame-rate limit, 0 otherwise.
     */
    private int renderResultCode = 0;

    public StyleTransferGLViewContext(GLSurfaceView displayView,
                                      StyleTransfer.RenderListener listener) {
        messageQueue = new StyleTransferQueue(this);

        renderListener = listener;

        glView = displayView;
        // The client version has to be set before setRenderer, which starts the GL thread.
        glView.setEGLContextClientVersion(3);
        glView.setRenderer(this);
        // In this mode the GL thread draws when requestRender is called, which is how
        // processMessage drives each message onto it.
        glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        tiledBitmaps = new TiledBitmapHandler(renderListener);
    }

    /**
     * Must run on the GL thread with the context current, which is why it is only reached from the
     * GET_INPUT_SURFACE case. A returned texture name of 0 is treated as failure, which leaves
     * inputTexture null.
     */
    private void createInputSurfaceTexture(int width, int height) {
        int[] texture = {0,};
        GLES11.glGenTextures(1, texture, 0);
        if (texture[0] > 0) {
            glInputTexture = texture[0];

            // External OES textures are what a SurfaceTexture streams into; linear minification,
            // nearest magnification and mirrored wrapping are set on that target.
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, glInputTexture);

            GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                    GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
            GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                    GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                    GL10.GL_TEXTURE_WRAP_S, GLES20.GL_MIRRORED_REPEAT);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                    GL10.GL_TEXTURE_WRAP_T, GLES20.GL_MIRRORED_REPEAT);

            inputTexture = new SurfaceTexture(glInputTexture);
            // Frames posted to the surface are sized to the requested width and height.
            inputTexture.setDefaultBufferSize(width, height);
        } else {
            Log.e(TAG, "Cannot generate GL input surface texture, err=" + GLES11.glGetError());
        }
    }

    @Override
    public void addSharedStyleContext(StyleTransferContext ctx) {
        synchronized (sharedContexts) {
            sharedContexts.add(ctx);
        }
    }

    @Override
    public synchronized void deinitializeRenderer(@NonNull StyleTransferRenderer renderer) {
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
        return glContext;
    }

    @Nullable
    @Override
    public SurfaceTexture getInputSurface(final int width, final int height) {
        StyleTransferQueue.Message surfaceMessage =
                StyleTransferQueue.Message.inputSurface(width, height,
                        new StyleTransferQueue.MessageCallback() {
                    @Override
                    public void onExecuted(boolean canceled, boolean batch, long id) {
                        synchronized (mSync) {
                            mSync.notifyAll();
                        }
                    }

                    @Override
                    public void onOutputAvailable(ByteBuffer output, int width, int height,
                                                  long id, int index) {
                    }

                });
        // Holding mSync across append and wait keeps the onExecuted notifyAll from firing before
        // this thread waits. If interrupted, the surface read afterwards may still be null.
        synchronized (mSync) {
            messageQueue.appendMessage(surfaceMessage);
            try {
                mSync.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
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
        final Semaphore lck = new Semaphore(0);
        messageQueue.appendMessage(
                StyleTransferQueue.Message.init(renderer, displayWidth, displayHeight,
                        new StyleTransferQueue.MessageCallback() {
                    @Override
                    public void onExecuted(boolean canceled, boolean batch, long id) {
                        lck.release();
                    }

                    @Override
                    public void onOutputAvailable(ByteBuffer output, int width, int height,
                                                  long id, int index) {
                    }
                }));
        try {
            lck.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (!renderer.isInitialized()) {
                throw new IOException("Unable to initialize renderer");
            }
        }
    }

    @Override
    public void onDrawFrame(GL10 glUnused) {
        boolean rendered = false;
        boolean render = true;
        long startTimestamp = System.nanoTime();
        float[] transform = new float[16];
        renderResultCode = 0;
        int renderProcessingTime = 0;

        // frame rate limiting only applies to render commands
        if (currentMessage != null && currentMessage.isRenderCommand() && maxFPS > 0f){
            // Example: maxFPS 30 gives a 33.33 ms frame length. With a 20 ms gap since the last
            // render (nanoseconds divided to microseconds, then scaled to milliseconds), rendering
            // is skipped. The result code becomes min(1, ceil(13.33)), which is 1, as for any
            // skipped frame.
            float frameLengthMS = (1f * 1000f / maxFPS);
            float frameTimeMS = 0.001f * ((startTimestamp - lastRenderStamp) / 1000L);
            if (lastRenderStamp == 0 || frameLengthMS <= frameTimeMS) {
                lastRenderStamp = startTimestamp;
            } else {
                render = false;
                renderResultCode = (int) Math.min(1L, (long) Math.ceil(frameLengthMS - frameTimeMS));
            }
        }

        // The FPS estimate counts every draw call. Below 30 frames it averages since the first
        // call. Afterwards, every 30th call, it recomputes over the last window and starts a new
        // one. Example: 30 frames in 1.5e9 ns gives 20 FPS.
        if (totalFrameCount > 0) {
            if (totalFrameCount < RUNNING_AVERAGE) {
                currentFPS =
                        (float) ((1e9 * totalFrameCount) / (startTimestamp - fpsMeasureStamp));
            } else if (totalFrameCount % RUNNING_AVERAGE == 0) {
                currentFPS =
                        (float) ((1e9 * (totalFrameCount - fpsMeasureStart)) /
                                (startTimestamp - fpsMeasureStamp));
                fpsMeasureStart = totalFrameCount;
                fpsMeasureStamp = startTimestamp;
            }
        } else {
            fpsMeasureStamp = startTimestamp;
        }
        totalFrameCount++;

        // Holding renderSync keeps processMessage from replacing currentMessage while it is being
        // executed.
        synchronized (renderSync) {
            if (currentMessage != null) {
                try {
                    switch (currentMessage.mCmd) {
                        case EMPTY:
                            // The empty message queued by quit() releases the input SurfaceTexture
                            // here, because detaching must happen on the GL thread that owns the
                            // texture.
                            if (shutdownRequest && inputTexture != null) {
                                inputTexture.detachFromGLContext();
                                inputTexture.release();
                                inputTexture = null;
                            }
                            break;

                        case RENDER_FROM_BITMAP:
                            if (render) {
                                if (currentMessage.mStyle != null) {
                                    currentMessage.mRenderer.setStyle(currentMessage.mStyle);
                                }
                                currentMessage.mRenderer.setImage(currentMessage.mBitmap);
                                // With a target buffer, the renderer works at the message's target
                                // size and the result is read back below. Otherwise it draws at
                                // the display size.
                                renderProcessingTime = (currentMessage.mTarget != null) ?
                                        currentMessage.mRenderer.processFrame(
                                                currentMessage.mTargetWidth,
                                                currentMessage.mTargetHeight,
                                                currentMessage.mTransform, false, true)
                                        : currentMessage.mRenderer.processFrame(
                                        displayWidth, displayHeight,
                                        currentMessage.mTransform, false, false);

                                rendered = true;
                            }
                            break;

                        case RENDER_FROM_RGBA:
                            if (render) {
                                if (currentMessage.mStyle != null) {
                                    currentMessage.mRenderer.setStyle(currentMessage.mStyle);
                                }
                                currentMessage.mRenderer.setImage(
                                        currentMessage.mRGBA,
                                        currentMessage.mInputWidth,
                                        currentMessage.mInputHeight);
                                renderProcessingTime = (currentMessage.mTarget != null) ?
                                        currentMessage.mRenderer.processFrame(
                                                currentMessage.mTargetWidth,
                                                currentMessage.mTargetHeight,
                                                currentMessage.mTransform, false, true)
                                        : currentMessage.mRenderer.processFrame(
                                        displayWidth, displayHeight,
                                        currentMessage.mTransform, false, false);
                                rendered = true;
                            }
                            break;

                        case RENDER_FROM_TEXTURE:
                            // Skipped when no input surface existed at enqueue time (texture 0 or
                            // null surface), which leaves rendered false and the result code 0.
                            if (currentMessage.mInputTexture > 0
                                    && currentMessage.mSurfaceTexture != null) {

                                // Latches the newest camera frame even when the frame-rate limit
                                // skips rendering, so the producer's frames are still consumed.
                                currentMessage.mSurfaceTexture.updateTexImage();
                                if (render) {
                                    currentMessage.mSurfaceTexture.getTransformMatrix(transform);
                                    renderProcessingTime = (currentMessage.mTarget != null) ?
                                            currentMessage.mRenderer.processFrameOES(currentMessage.mInputTexture,
                                                    transform, currentMessage.mTargetWidth,
                                                    currentMessage.mTargetHeight,
                                                    currentMessage.mTransform,
                                                    false, true)
                                            : currentMessage.mRenderer.processFrameOES(currentMessage.mInputTexture,
                                            transform, displayWidth, displayHeight,
                                            currentMessage.mTransform, true, false);
                                    rendered = true;
                                }
                            }
                            break;

                        case INIT:
                            try {
                                currentMessage.mRenderer.initialize();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            break;

                        case DEINIT:
                            currentMessage.mRenderer.release();
                            break;

                        case GET_INPUT_SURFACE:
                            // Reuses one input texture for every request and only changes its
                            // buffer size. The first request creates it.
                            if (inputTexture != null) {
                                currentMessage.mSurfaceTexture = inputTexture;
                                inputTexture.setDefaultBufferSize(
                                        currentMessage.mTargetWidth,
                                        currentMessage.mTargetHeight
                                );
                            } else {
                                createInputSurfaceTexture(currentMessage.mTargetWidth,
                                        currentMessage.mTargetHeight);
                                currentMessage.mSurfaceTexture = inputTexture;
                            }
                            break;

                    }
                } catch (IOException e) {
                    // style rendering threw an error
                    DLog.e(TAG, "Error rendering styled image");
                    rendered = false;
                }
            } else if (shutdownRequest) {
                synchronized (ctxData) {

                    if (ctxData.quadVertexObject != 0) {
                        GLES30.glDeleteBuffers(2, new int[]{ctxData.quadVertexObject,
                                ctxData.flippedQuadVertexObject, }, 0);
                        ctxData.quadVertexObject = 0;
                        ctxData.flippedQuadVertexObject = 0;
                    }

                    if (ctxData.quadVertexArray != 0) {
                        GLES30.glDeleteVertexArrays(2, new int[]{ctxData.quadVertexArray,
                                ctxData.flippedQuadVertexArray, }, 0);
                        ctxData.quadVertexArray = 0;
                        ctxData.flippedQuadVertexArray = 0;
                    }
                }
            }
        }

        if (rendered) {
            // -1 marks success for processMessage. The target buffer is filled from the renderer
            // before the worker thread is released.
            renderResultCode = -1;
            if (currentMessage.mTarget != null) {
                currentMessage.mRenderer.getOutput(currentMessage.mTarget);
            }
            // The roundtrip is measured from the message's tracking timestamp in wall-clock
            // milliseconds.
            roundtripTime = (int)(System.currentTimeMillis() - currentMessage.mTrackingTimestamp);
            processingTime = renderProcessingTime;
        }
        // Wakes the worker thread blocked in processMessage or in the final shutdown wait in
        // run().
        if (currentMessage != null || shutdownRequest) {
            renderWait.release(1);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl10, int width, int height) {
        // Calls onReady only for the first surface change, and that same change lets run() start
        // dispatching. Later changes only update the output size.
        boolean signalReady = !surfaceValid;
        surfaceValid = true;
        displayWidth = width;
        displayHeight = height;
        if (signalReady && renderListener != null) {
            renderListener.onReady();
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
        // Captures the GL thread's EGL context so getGLContext can expose it.
        glContext = EGL14.eglGetCurrentContext();
    }

    @Override
    public int processMessage(StyleTransferQueue.Message message, boolean cancel) {
        boolean success = false;
        if (cancel) {
            if (renderListener != null) {
                renderListener.onExecuted(message.mTimestamp, true, true);
            }
            return 0;
        }

        synchronized (renderSync) {
            // Set under renderSync so the GL thread never sees a message change partway through a
            // draw.
            currentMessage = message;
            glView.requestRender();
        }
        try {
            renderWait.acquire(1);
        } catch (InterruptedException e) {
            if (renderListener != null) {
                renderListener.onExecuted(message.mTimestamp, false, true);
            }
            return 0;
        }
        int resultCode = renderResultCode;
        Object output = null;
        success = resultCode < 0;
        if (success) {
            // The bitmap or RGBA buffer is what gets reported as output; texture renders report
            // none. Other commands never succeed here.
            switch (message.mCmd) {
                case RENDER_FROM_TEXTURE:
                    output = null;
                    break;

                case RENDER_FROM_BITMAP:
                    output = message.mBitmap;
                    break;

                case RENDER_FROM_RGBA:
                    output = message.mRGBA;
                    break;

                default:
                    success = false;
                    break;
            }
        }

        if (success) {
            if (renderListener != null) {
                renderListener.onResultAvailable(output, message.mTarget,
                        displayWidth, displayHeight, message.mTimestamp);
            }
            if (message.mCallback != null) {
                message.mCallback.onOutputAvailable(null, displayWidth, displayHeight,
                        message.mInternalID, message.mSerial);
            }
        }

        if (success) {
            // Every shared context re-renders with the same renderer. This class's own rerender
            // throws, so an instance of it registered here would make this loop throw.
            synchronized (sharedContexts) {
                for (StyleTransferContext styleCtx : sharedContexts) {
                    styleCtx.rerender(message.mRenderer);
                }
            }
        }

        // Batched messages get no per-message onExecuted from here.
        if (!message.mBatch && renderListener != null) {
            renderListener.onExecuted(message.mTimestamp, true, false);
        }
        return success ? -1 : resultCode;
    }

    @Override
    public void quit() {
        synchronized (mExit) {
            shutdownRequest = true;
            messageQueue.appendMessage(StyleTransferQueue.Message.emptyMessage());
            messageQueue.disable();
            messageQueue.dropFrames(true);
            try {
                mExit.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            messageQueue.enable();
        }
    }

    @Override
    public void release() {
        // Only clears the tiled bitmap handler; the worker thread and GL resources are left to
        // quit().
        if (tiledBitmaps != null) {
            tiledBitmaps.clear();
        }
    }

    @Override
    public void removeSharedStyleContext(StyleTransferContext ctx) {
        synchronized (sharedContexts) {
            sharedContexts.remove(ctx);
        }
    }

    @Override
    public void render(@NonNull StyleTransferRenderer target, @NonNull Style style,
                       @NonNull Bitmap image, long timeStampMS, boolean purge) {
        // Pending frames are dropped before the new one when purge is set; the bitmap then goes
        // through the tiled handler with no output buffer and no completion callback.
        if (purge) {
            messageQueue.dropFrames(false);
        }
        tiledBitmaps.renderBitmap(target, style, image, null, messageQueue, null);
    }

    @Override
    public void render(@NonNull StyleTransferRenderer target, @NonNull Style style,
                       @NonNull ByteBuffer image, int width, int height, Matrix transform,
                       long timeStampMS, boolean purge) {
        if (purge) {
            messageQueue.dropFrames(false);
        }
        messageQueue.appendMessage(
                StyleTransferQueue.Message.renderRGBA(target, style, image, width, height,
                        transform, timeStampMS, null));
    }

    @Override
    public void renderBlocking(@NonNull StyleTransferRenderer target, @NonNull Style style,
                               @NonNull Bitmap in, @NonNull ByteBuffer out,
                               int width, int height, boolean purge) {
        if (purge) {
            messageQueue.dropFrames(false);
        }

        final boolean[] callbackResult = {false,};

        synchronized (mSync) {
            tiledBitmaps.renderBitmap(target, style, in, out, messageQueue,
                    new TiledBitmapHandler.CompletionCallback() {
                        @Override
                        public void onCompleted(ByteBuffer finalOutput, boolean success) {
                            callbackResult[0] = success;
                            synchronized (mSync) {
                                mSync.notifyAll();
                            }
                        }
                    });
            try {
                mSync.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (!callbackResult[0]) {
            throw new StyleTransfer.StyleError("Style-application error on bitmap, interrupted ?");
        }
    }

    @Override
    public void renderBlocking(@NonNull StyleTransferRenderer target, @NonNull Style style,
                               @NonNull ByteBuffer in, @NonNull ByteBuffer out,
                               int width, int height, boolean purge) {
        // A one-element array lets the anonymous callback hand its flag back to this method.
        final boolean callbackResult[] = {false,};

        // Input and output share the same size. Because out is the message target, onDrawFrame
        // reads the rendered pixels into it before the callback runs.
        StyleTransferQueue.Message renderMsg = StyleTransferQueue.Message.renderRGBA(
                target, style, in, width, height, out, width, height, null, 0,
                new StyleTransferQueue.MessageCallback() {
                    @Override
                    public void onExecuted(boolean success, boolean batch, long id) {
                        callbackResult[0] = success;
                        synchronized (mSync) {
                            mSync.notifyAll();
                        }
                    }

                    @Override
                    public void onOutputAvailable(ByteBuffer output, int width, int height,
                                                  long id, int index) {
                    }

                });
        // Appending while holding mSync means the notify can only happen once this thread is
        // waiting. An interrupt leaves the flag false and leads to StyleError.
        synchronized (mSync) {
            messageQueue.appendMessage(renderMsg);
            try {
                mSync.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (!callbackResult[0]) {
            throw new StyleTransfer.StyleError("Style-application error on bytebuffer, interrupted ?");
        }
    }

    @Override
    public void renderFromInputTexture(@NonNull StyleTransferRenderer target, Matrix transform,
                                       long timeStampMS, boolean purge) {
        if (purge) {
            messageQueue.dropFrames(false);
        }
        // Captures the input texture as it is at call time. Before getInputSurface has created it,
        // the message carries null and 0 and onDrawFrame skips it.
        messageQueue.appendMessage(
                StyleTransferQueue.Message.renderFromTexture(target, inputTexture, glInputTexture,
                        transform, timeStampMS, null));
    }

    @Override
    public void rerender(StyleTransferRenderer target) {
        throw new RuntimeException("Not supported by this context");
    }

    @Override
    public void run() {
        while (!shutdownRequest) {
            if (surfaceValid) {
                messageQueue.processQueue(false);
            } else {
                try {
                    sleep(10L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        if (surfaceValid) {
            // On shutdown with a valid surface, drains the queue, then runs one GL pass with no
            // message so onDrawFrame takes its cleanup branch, and waits for it to finish.
            while (messageQueue.processQueue(true)) {}
            synchronized (renderSync) {
                currentMessage = null;
                glView.requestRender();
            }
            try {
                renderWait.acquire(1);
            } catch (InterruptedException e) {
            }
        }

        // Releases quit(), which waits on mExit, before the queue is cleared.
        synchronized (mExit) {
            mExit.notifyAll();
        }

        messageQueue.clear();
    }

    @Override
    public void setMaximumFPS(float maxFPS) {
        // Takes effect at the next render command; values of 0 or below disable the limit.
        this.maxFPS = maxFPS;
    }

    @Override
    public void setOutputSize(int width, int height) {
        // Overrides the display size for renders without a target; the next onSurfaceChanged
        // overwrites it.
        displayWidth = width;
        displayHeight = height;
    }
}
