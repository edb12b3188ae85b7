/*
 * Stand-in for com.beltevik.sdk.ext.styletransfer.impl.StyleTransferBaseContext, the style-transfer engine's render
 * context (its native, GPU-run style network is not part of the app, and no registry serves the SDK): it styles the
 * pixels it is given in plain Java. A style's data file (stylenet3x3_<name>_v3.dat in the assets) holds 12
 * little-endian floats, a colour matrix: for red, green and blue in turn, the weights of the input's red, green and
 * blue and an offset (times 255). Frames of its input surface have no pixels that Java can read; they are reported
 * as not rendered.
 */
package com.beltevik.sdk.ext.styletransfer.impl;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Surface;

import com.beltevik.sdk.ext.styletransfer.Style;
import com.beltevik.sdk.ext.styletransfer.StyleTransfer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Style transfer context that runs on its own thread. It renders either offscreen or onto a target
 * surface given by setTargetSurface; a context built from another context repaints that context's
 * output.
 */
public class StyleTransferBaseContext extends Thread implements StyleTransferContext {
    /** Floats of a style's colour matrix: three rows of three weights and an offset. */
    private static final int MATRIX_SIZE = 12;

    private final StyleTransfer.RenderListener renderListener;
    private final StyleTransferContext parentContext;
    private final StyleTransferRenderer.ContextData ctxData = new StyleTransferRenderer.ContextData();
    private final List<StyleTransferContext> sharedContexts = new ArrayList<>();
    private final Object readySync = new Object();
    private Boolean readyResult = null;

    private Object targetSurface = null;
    private int displayWidth = 1;
    private int displayHeight = 1;
    private SurfaceTexture inputTexture = null;
    private float maxFPS = 0f;
    private int processingTime = 0;

    /**
     * Creates a context of its own.
     *
     * @param listener listener told about results, may be null
     * @param hasTargetSurface whether it renders onto a target surface that setTargetSurface gives
     */
    public StyleTransferBaseContext(StyleTransfer.RenderListener listener, boolean hasTargetSurface) {
        this.renderListener = listener;
        this.parentContext = null;
    }

    /**
     * Creates a context that repaints another context's output onto its own target surface.
     *
     * @param parent the context whose output is repainted
     */
    public StyleTransferBaseContext(StyleTransferContext parent) {
        this.renderListener = null;
        this.parentContext = parent;
    }

    public void setTargetSurface(SurfaceTexture surface, int width, int height) {
        setTarget(surface, width, height);
    }

    public void setTargetSurface(Surface surface, int width, int height) {
        setTarget(surface, width, height);
    }

    private void setTarget(Object surface, int width, int height) {
        this.targetSurface = surface;
        this.displayWidth = width;
        this.displayHeight = height;
    }

    public Object getTargetSurface() {
        return targetSurface;
    }

    /**
     * Blocks until the thread has started.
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

    @Override
    public void run() {
        synchronized (readySync) {
            readyResult = true;
            readySync.notifyAll();
        }
        if (parentContext != null) {
            parentContext.addSharedStyleContext(this);
        }
        if (renderListener != null) {
            renderListener.onReady();
        }
    }

    /** Styles RGBA pixels (4 bytes each) with the style's colour matrix, from input into output. */
    private static void stylePixels(Style style, ByteBuffer input, ByteBuffer output, int width, int height,
            boolean flipY) {
        float[] m = style.getWeights();
        if (m == null || m.length < MATRIX_SIZE) {
            throw new StyleTransfer.StyleError("Style not loaded");
        }
        output.rewind();
        for (int y = 0; y < height; y++) {
            int row = (flipY ? height - 1 - y : y) * width * 4;
            for (int x = 0; x < width; x++) {
                int at = row + x * 4;
                float r = input.get(at) & 0xff;
                float g = input.get(at + 1) & 0xff;
                float b = input.get(at + 2) & 0xff;
                for (int c = 0; c < 3; c++) {
                    float v = m[c * 4] * r + m[c * 4 + 1] * g + m[c * 4 + 2] * b + m[c * 4 + 3] * 255f;
                    output.put((byte) Math.max(0, Math.min(255, Math.round(v))));
                }
                output.put((byte) 0xff);
            }
        }
        output.rewind();
    }

    private static ByteBuffer rgbaOf(Bitmap image) {
        int[] argb = new int[image.getWidth() * image.getHeight()];
        image.getPixels(argb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        ByteBuffer rgba = ByteBuffer.allocate(argb.length * 4);
        for (int pixel : argb) {
            rgba.put((byte) (pixel >> 16)).put((byte) (pixel >> 8)).put((byte) pixel).put((byte) (pixel >>> 24));
        }
        rgba.rewind();
        return rgba;
    }

    private void deliver(Object input, ByteBuffer output, int width, int height, long timeStamp) {
        if (renderListener != null) {
            renderListener.onResultAvailable(input, output, width, height, timeStamp);
            renderListener.onExecuted(timeStamp, true, false);
        }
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

    /** The style network's GPU state is the engine's own; the Java styling needs none. */
    @Override
    public void deinitializeRenderer(StyleTransferRenderer renderer) {
    }

    @Override
    public void initializeRenderer(StyleTransferRenderer renderer) {
    }

    @Override
    public void flushQueue() {
    }

    @Override
    public StyleTransferRenderer.ContextData getContextData() {
        return ctxData;
    }

    @Override
    public float getCurrentFPS() {
        return maxFPS;
    }

    @Override
    public EGLContext getGLContext() {
        return null;
    }

    @Nullable
    @Override
    public SurfaceTexture getInputSurface(int width, int height) {
        if (inputTexture == null) {
            inputTexture = new SurfaceTexture(false);
        }
        inputTexture.setDefaultBufferSize(width, height);
        return inputTexture;
    }

    @Override
    public int getLastProcessingTime() {
        return processingTime;
    }

    @Override
    public int getLastRoundtripTime() {
        return processingTime;
    }

    @Override
    public void quit() {
        if (inputTexture != null) {
            inputTexture.release();
            inputTexture = null;
        }
    }

    @Override
    public void release() {
    }

    @Override
    public void render(@NonNull StyleTransferRenderer client, @NonNull Style style, @NonNull Bitmap image,
            long timeStamp, boolean bufferSwap) {
        ByteBuffer output = ByteBuffer.allocateDirect(image.getWidth() * image.getHeight() * 4);
        stylePixels(style, rgbaOf(image), output, image.getWidth(), image.getHeight(), false);
        deliver(image, output, image.getWidth(), image.getHeight(), timeStamp);
    }

    @Override
    public void render(@NonNull StyleTransferRenderer client, @NonNull Style style, @NonNull ByteBuffer image,
            int width, int height, Matrix transform, long timeStamp, boolean bufferSwap) {
        ByteBuffer output = ByteBuffer.allocateDirect(width * height * 4);
        stylePixels(style, image, output, width, height, false);
        deliver(image, output, width, height, timeStamp);
    }

    @Override
    public void renderBlocking(@NonNull StyleTransferRenderer client, @NonNull Style style, @NonNull Bitmap input,
            @NonNull ByteBuffer output, int width, int height, boolean flipY) {
        long start = System.currentTimeMillis();
        Bitmap source = input.getWidth() == width && input.getHeight() == height
                ? input : Bitmap.createScaledBitmap(input, width, height, true);
        stylePixels(style, rgbaOf(source), output, width, height, flipY);
        processingTime = (int) (System.currentTimeMillis() - start);
    }

    @Override
    public void renderBlocking(@NonNull StyleTransferRenderer client, @NonNull Style style, @NonNull ByteBuffer input,
            @NonNull ByteBuffer output, int width, int height, boolean flipY) {
        stylePixels(style, input, output, width, height, flipY);
    }

    /** The input surface's frames stay on the GPU side, which this stand-in has not: not rendered. */
    @Override
    public void renderFromInputTexture(@NonNull StyleTransferRenderer client, Matrix transform, long timeStamp,
            boolean bufferSwap) {
        if (renderListener != null) {
            renderListener.onExecuted(timeStamp, false, false);
        }
    }

    @Override
    public void rerender(StyleTransferRenderer renderer) {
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
