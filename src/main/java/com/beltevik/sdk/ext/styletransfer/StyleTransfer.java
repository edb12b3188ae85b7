package com.beltevik.sdk.ext.styletransfer;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Surface;

import com.beltevik.sdk.common.ext.Size;
import com.beltevik.sdk.core.util.pool.ByteBufferPool;
import com.beltevik.sdk.ext.styletransfer.impl.DummyStyleCreator;
import com.beltevik.sdk.ext.styletransfer.impl.StyleNet;
import com.beltevik.sdk.ext.styletransfer.impl.StyleNet3x3;
import com.beltevik.sdk.ext.styletransfer.impl.StyleTransferBaseContext;
import com.beltevik.sdk.ext.styletransfer.impl.StyleTransferContext;
import com.beltevik.sdk.ext.styletransfer.impl.StyleTransferGLViewContext;
import com.beltevik.sdk.ext.styletransfer.impl.StyleTransferRenderer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class provides an API to apply stylenet convolutional neural network (CNN) style transfer to input images.
 * It offloads computation into background thread and processes images asynchronously on GPU.
 */
public class StyleTransfer implements SurfaceTexture.OnFrameAvailableListener {

    /**
     * Unchecked, so callers are not forced to catch it even though most public methods declare it.
     */
    public static class StyleError extends RuntimeException {
        public StyleError(String errorMsg) {
            super(errorMsg);
        }
    }

    public static class StyleUnavailableException extends StyleError {
        public StyleUnavailableException(String errorMsg) {
            super(errorMsg);
        }
    }

    public enum usage {
        REALTIME_USAGE,
        BATCH_USAGE,
    }
    /**
     * Longest side limits used by getMaximumInputSize: 1024 for realtime, 4096 for batch.
     */
    private static final int MAX_RT_DIM = 1024;
    private static final int DEFAULT_DIM = 512;
    private static final int MAX_BATCH_DIM = 4096;
    /**
     * Only network type set up by loadStyle and rebuilt by updateInputSize.
     */
    private static final String NAME_3x3 = "stylenet3x3";

    /**
     * Render start callback indicating start or completion of style transfer job.
     */
    public interface RenderListener {
        /**
         * Called from renderer thread. Initialization has completed, and renderer is ready to accept
         * requests. This will never be called for single shot rendering (for example, bitmap-to-bitmap),
         * only for long-running jobs (e.g. preview rendering, or batch operations).
         *
         */
        void onReady();

        /**
         * Called from renderer thread. Frame transfer has completed, with either OES texture or ByteBuffer
         * of RGBA data available. Whether Texture or ByteBuffer is provided depends on intialization.
         *
         * @param renderedTexture texture id for transferred frame, null for batch rendering
         * @param renderedLayout rgba layout for transferred frame, null for texture frame
         * @param renderedWidth width of transferred frame in pixels.
         * @param renderedHeight height of transferred frame in pixels.
         * @param timestamp timestamp (from SurfaceTexture (getTimestamp) for input provided frames (from input
         *                  surface, or queued frames), or system timestamp for offline frames (from File/Frame
         *                  source) from System.nanoTime().
         *
         */
        void onResultAvailable(@Nullable Object renderedTexture, @Nullable ByteBuffer renderedLayout, int renderedWidth, int renderedHeight, long timestamp);

        /**
         * Called from (main) UI thread for preview frames rendered from input surface.
         *
         * @param timestampOfFrame copy of timestamp parameter passed to onResultAvailable callback.
         * @param previewUpdated true, if new preview frame provided to onResultAvailable call
         * @param processed true if current texture was dropped due to current slower rendering speed.
         */
        void onExecuted(long timestampOfFrame, boolean previewUpdated, boolean processed);
    }

    @Nullable
    private StyleTransferContext styleContext = null;

    /**
     * Extra render targets sharing the main context; each is quit in release().
     */
    private List<StyleTransferContext> surfaceContexts = new ArrayList<>();

    /**
     * Output transform. Applied to outputs. Can be used to rotate output depending on display orientation.
     */
    private Matrix outputTransform = new Matrix();
    private int inputWidth = 512;
    private int inputHeight = 512;

    /**
     * Input. One of the following must be specified. Null if not used.
     */
    private SurfaceTexture inputSurfTexture = null;
    private Surface inputSurface = null;

    /**
     * Persistent style. Immutable during processing. Null if not used.
     */
    private Style activeStyle = null;
    private usage operationMode = usage.REALTIME_USAGE;
    /**
     * One renderer per network type; a style can only be rendered once its network type has an
     * entry here.
     */
    private Map<String, StyleTransferRenderer> styleRenderers = new HashMap<>();
    /**
     * 0 is passed to every new context at construction.
     */
    private float maxFPS = 0;
    private int frameCount = 0;  // The current number of processed frames
    /**
     * Maximum input size for the given usage mode.
     * @return Size with width and height of the largest supported video frame dimensions
     */
    public static Size getMaximumInputSize(usage options) {
        switch (options) {
            case REALTIME_USAGE:
                return new Size(MAX_RT_DIM, MAX_RT_DIM);
            case BATCH_USAGE:
                return new Size(MAX_BATCH_DIM, MAX_BATCH_DIM);
            default:
                // Reached only if a new usage value is added without a case here; yields 512x512.
                return new Size(MAX_RT_DIM / 2, MAX_RT_DIM / 2);

        }
    }

    /**
     * Recommended input size for realtime operation.
     * @return Size with width and height video frame dimensions that are optimal for realtime style transfer
     *         processing
     */
    public static Size getRealtimeInputSize() {
        return new Size(DEFAULT_DIM, DEFAULT_DIM);
    }

    /**
     * Add the given render target to style transfer. It will be run via renderFromInputTexture calls
     *
     * @param fbTex outputTexture which OES surface to use
     * @param width target texture storage width
     * @param height target texture storage height
     * @throws StyleError if there is no main render target or the new target can't be initialized
     */
    public void addTargetSurface(SurfaceTexture fbTex, int width, int height) throws StyleError {
        if (styleContext == null) {
            throw new StyleError("No main render target specified");
        }
        // The added target is built from the main context, so it needs styleContext to exist
        // first.
        StyleTransferBaseContext addedSurface = new StyleTransferBaseContext(styleContext);
        addedSurface.setTargetSurface(fbTex, width, height);
        addedSurface.start();
        // Blocks the caller until the new context's thread reports ready or failure.
        boolean ready = addedSurface.waitForReady();
        if (!ready) {
            throw new StyleError("Unable to initialize style transfer");
        }
        // Added to the list only on success, so a failed target is never quit by release().
        surfaceContexts.add(addedSurface);
    }

    /**
     * Render the given bitmap using the given stylenet operation, blocking until done, and return it as
     * a new bitmap that can be displayed or saved.
     *
     * @param source source bitmap to render. Should be managed by caller.
     * @param operation active style. Must be initialized already.
     * @return generated new bitmap. File should be managed by user.
     * @throws StyleError if operation can't be performed
     */
    @SuppressWarnings("unchecked")
    public synchronized Bitmap applyStyle(@NonNull Bitmap source, @NonNull Style operation) throws StyleError {

        if (this.styleContext == null) {
            throw new StyleError("Cannot apply style");
        }
        // Output always matches the source size in ARGB_8888, four bytes per pixel, matching
        // fetchBuffer's size.
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        // This event is recorded here and again in the three-argument overload, so one call
        // records it twice.
        StyleTransferAnalytics.registerSingleFrameApplyStyleEvent(operation);
        return applyStyle(source, operation, output);
    }

    /**
     * Render the given bitmap using the given stylenet operation into the given destination bitmap,
     * blocking until done.
     *
     * @param source source bitmap to render. Should be managed by caller.
     * @param operation active style. Must be initialized already.
     * @param destination bitmap receiving the stylized output
     * @return the destination bitmap.
     * @throws StyleError if operation can't be performed
     */
    @SuppressWarnings("unchecked")
    public synchronized Bitmap applyStyle(@NonNull Bitmap source, @NonNull Style operation, @NonNull Bitmap destination) throws StyleError {

        if (this.styleContext == null) {
            throw new StyleError("Cannot apply style");
        } else if (destination.getWidth() * destination.getHeight() <= 0) {
            throw new StyleError("Cannot apply style to invalid output bitmap");
        } else if (styleRenderers.get(operation.networkType) == null) {
            throw new StyleError("Style network not initialized");
        }
        // A pooled buffer may be larger than width*height*4; copyPixelsFromBuffer reads only what
        // the bitmap needs.
        ByteBuffer output = fetchBuffer(destination.getWidth(), destination.getHeight());
        this.styleContext.renderBlocking(styleRenderers.get(operation.networkType), operation, source, output, destination.getWidth(),  destination.getHeight(),  false);
        // The renderer leaves the position at the end of the written data; without rewinding, the
        // copy would start past the pixels.
        output.rewind();  // Must rewind before copying
        destination.copyPixelsFromBuffer(output);
        // Returned to the shared pool after the copy so later calls can reuse it.
        ByteBufferPool.INSTANCE.release(output);

        StyleTransferAnalytics.registerSingleFrameApplyStyleEvent(operation);
        return destination;
    }

    /**
     * Get current achieved frames per second. Only works when used via renderFromInputTexture/onFrameAvailable.
     * @return value indicating the current FPS being achieved. This is the rate at which style transfer
     *          is being executed and excludes frames dropped or skipped due to throttling or load.
     */
    public float getCurrentFPS() {
        // Defaults of 0 and -1 in these getters mean no context, such as after release().
        return this.styleContext != null ? this.styleContext.getCurrentFPS() : 0.0f;
    }

    /**
     * Get height of input in pixels. Will be reflected in frames delivered to input Surface if
     * using onFrameAvailable. Otherwise provided as max/default when processing from bitmap/
     * framecallback.
     *
     * @return pixel count.
     */
    public int getInputHeight() {
        return this.inputHeight;
    }

    /**
     * Get width and height of input in pixels.
     *
     * @return input size.
     */
    public Size getInputSize() {
        return new Size(this.inputWidth, this.inputHeight);
    }

    /**
     * Get width of input in pixels. Will be reflected in frames delivered to input Surface if
     * using onFrameAvailable. Otherwise provided as max/default when processing from bitmap/
     * framecallback.
     *
     * @return pixel count.
     */
    public int getInputWidth() {
        return this.inputWidth;
    }

    /**
     * Get current surface to use with onFrameAvailable as input.
     * @return a new prepared surface, or last requested if dimensions requested are identical.
     * @throws StyleError insufficient GL resources, already requested but never released.
     */
    public synchronized Surface getInputSurface(int width, int height) throws StyleError {
        if (this.styleContext == null) {
            throw new StyleError("No main render target specified");
        }
        // An existing surface is returned as is, even if width and height differ from the earlier
        // request.
        if (this.inputSurface == null) {
            SurfaceTexture oldCut =  this.inputSurfTexture;
            this.inputSurfTexture = this.styleContext.getInputSurface(width, height);
            if (this.inputSurfTexture != null) {
                this.inputSurface = new Surface(this.inputSurfTexture);
                // The listener is attached only when the context returns a new SurfaceTexture, so
                // a reused one is not registered twice.
                if (oldCut != this.inputSurfTexture) {
                    this.inputSurfTexture.setOnFrameAvailableListener(this);
                }
            }
        }
        return this.inputSurface;
    }

    /**
     * Get processing time of the last processed frame. Only works when used via renderFromInputTexture.
     * @return time is millis for the last frame processed. -1 if there is no render context.
     */
    public int getLastProcessingTime() {
        return this.styleContext != null ? this.styleContext.getLastProcessingTime() : -1;
    }

    /**
     * Get roundtrip time of the last processed frame. Only works when used via renderFromInputTexture.
     * @return time is millis of total elapsed time (queue + process time) for the last frame processed and
     *          delivered. -1 if there is no render context.
     */
    public int getLastRoundtripTime() {
        return this.styleContext != null ? this.styleContext.getLastRoundtripTime() : -1;
    }

    /**
     * Get maximum fps as requested by user. Only used when using onFrameAvailable.
     * Maximum targeted fps shouldn't exceed current compute rate. If fps below session maximum, device can switch
     * to lower performance operation to save power.
     * @return requested value.
     */
    public float getMaximumFPS() {
        return this.maxFPS;
    }

    /**
     * Get output transform. Defaults to no transformation.
     * @return output transform. If null, no transformation will be applied
     */
    public Matrix getOutputTransform() {
        return this.outputTransform;
    }

    /**
     * @param styleCode style parameters
     * @return Style object with styleID
     * @throws StyleError if weights cannot be loaded
     */
    public synchronized Style loadStyle(StyleID styleCode) throws StyleError {
        if (styleContext == null) {
            throw new StyleError("Cannot load null style");
        }
        // The 3x3 renderer is created lazily on first load at the current input size.
        if(!styleRenderers.containsKey(NAME_3x3)) {
            setupStyleRenderer(NAME_3x3, new StyleNet3x3(inputWidth, inputHeight));
        }
        // Every loaded style is bound to the 3x3 network.
        Style styleID = new Style(styleCode, NAME_3x3);
        try {
            styleID.load();
            StyleTransferAnalytics.registerLoadStyleEvent(styleCode);
        } catch (IOException e) {
            e.printStackTrace();
            // IOExceptions from loading become StyleUnavailableException; a missing downloaded
            // file already throws it from load().
            throw new StyleUnavailableException("Cannot load style");
        }
        return styleID;
    }


    /**
     * Renders the current input with the active style. Called when a new frame is available on the
     * input surface texture.
     *
     * @param unused unused no-op
     */
    @Override
    public synchronized void onFrameAvailable(SurfaceTexture unused) {
        // Frames are skipped and not counted while there is no active style or its network has no
        // renderer.
        if (this.activeStyle != null && styleRenderers.get(this.activeStyle.networkType) != null) {
            // Timestamp is System.nanoTime() at callback time, not the SurfaceTexture timestamp.
            this.styleContext.renderFromInputTexture(styleRenderers.get(this.activeStyle.networkType), outputTransform, System.nanoTime(), true);
            frameCount++;
        }
    }

    /**
     * Queue the given input bitmap for use in style transfer. This path is discouraged for
     * high performance processing, as it requires pose transfer between CPU and GPU.
     *
     * @param source bitmap to process with stylenet. This may be modified by transfer operation.
     * @param operation style to apply
     * @param frameIndex optional identifier for frame
     * @param processed use full processing (typically only set where expensive/non real-time or when
     *                  queueFrame processing does not follow immediately from previous call).
     * @throws StyleError if operation can't be performed
     */
    @SuppressWarnings("unchecked")
    public synchronized void queueStyle(@NonNull Bitmap source, @NonNull Style operation, long frameIndex, boolean processed ) throws StyleError {

        if (this.styleContext == null) {
            throw new StyleError("Cannot apply style");
        } else if (styleRenderers.get(operation.networkType) == null) {
            throw new StyleError("Style network not initialized");
        }
        this.styleContext.render(styleRenderers.get(operation.networkType), operation, source, frameIndex, processed);
        frameCount++;
    }

    /**
     * Queue the given RGBA data for use in style transfer.
     *
     * @param input direct ByteBuffer of RGBA data to process with stylenet.
     * @param operation style to apply
     * @param width width of the input in pixels
     * @param height height of the input in pixels
     * @param frameIndex optional identifier for frame
     * @param processed use full processing (typically only set where expensive/non real-time or when
     *                  queueFrame processing does not follow immediately from previous call).
     * @throws StyleError if operation can't be performed
     */
    @SuppressWarnings("unchecked")
    public synchronized void queueStyle(@NonNull ByteBuffer input, @NonNull Style operation, int width, int height, long frameIndex, boolean processed) throws StyleError {

        if (this.styleContext == null) {
            throw new StyleError("Cannot apply style");
        } else if (!input.isDirect()) {
            throw new StyleError("RGBA data must be presented in direct ByteBuffer");
        } else if (styleRenderers.get(operation.networkType) == null) {
            throw new StyleError("Style network not initialized");
        }
        this.styleContext.render(styleRenderers.get(operation.networkType), operation,input, width, height, this.outputTransform, frameIndex, processed);
        frameCount++;
    }

    /**
     * Release any internal resources, clear any acquired renderers/surfaces.
     */
    public synchronized void release() {
        // Calls styleContext without a null check, so a second release() fails here if any
        // renderer is left; renderers are cleared below, so normally none remain.
        for (Map.Entry<String, StyleTransferRenderer> entry : styleRenderers.entrySet()) {
            StyleTransferRenderer renderer = entry.getValue();
            this.styleContext.deinitializeRenderer(renderer);
        }
        // Renderers are deinitialized before the contexts quit, while their GL context still
        // exists.
        for(StyleTransferContext surfaceContext : surfaceContexts) {
            surfaceContext.quit();
        }
        styleRenderers.clear();
        surfaceContexts.clear();
        if (this.styleContext != null) {
            this.styleContext.quit();
        }
        this.styleContext = null;
        if (this.inputSurface != null) {
            this.inputSurface.release();
        }
        // Reports the frame count for this session, then resets it for any later use.
        StyleTransferAnalytics.registerStopEvent(frameCount);
        frameCount = 0;
    }

    /**
     * Removes the given render target
     *
     * @param fbTex OES surface to remove from render targets
     * @throws StyleError if no main render target is specified
     */
    public void removeTargetSurface(SurfaceTexture fbTex) throws StyleError {
        if (styleContext == null) {
            throw new StyleError("No main render target specified");
        }
        Iterator iter = surfaceContexts.iterator();
        while(iter.hasNext()) {
            try {
                // Entries that are not StyleTransferBaseContext are skipped without error.
                StyleTransferBaseContext i = (StyleTransferBaseContext) iter.next();
                if(i.getTargetSurface() == fbTex) {
                    // Removed from the shared context before leaving the list; this context is not
                    // quit here.
                    styleContext.removeSharedStyleContext(i);
                    iter.remove();
                }
            } catch (ClassCastException ce) {
            }
        }
    }

    /**
     * Set the style to apply to frames from the input surface.
     *
     * @param style style to use.
     * @throws StyleError insufficient GL resources etc
     */
    public synchronized void setActiveStyle(Style style) throws StyleError {
        if (styleContext == null) {
            throw new StyleError("No main render target specified");
        }
        // Stored even when the network has no renderer yet; onFrameAvailable then skips frames
        // until one exists.
        this.activeStyle = style;
        if (this.activeStyle != null && styleRenderers.get(this.activeStyle.networkType) != null) {
            try {
                styleRenderers.get(this.activeStyle.networkType).setStyle(style);
            } catch (IOException e) {
                throw new StyleUnavailableException("Cannot load style");
            }
        }
    }

    /**
     * Set maximum FPS to use when delivering output.
     * Maximum targeted fps shouldn't exceed current compute rate. Compute rate can be checked via
     * getCurrentFPS.
     * If fps below session maximum, device can switch to lower performance operation to save power.
     *
     * @param fps maximum fps to target. Must be positive value.
     * @throws InvalidParameterException if the previously set value is negative
     */
    public void setMaximumFPS(float fps) {
        // The check tests the stored value, not the argument, so a negative fps is accepted once.
        if (maxFPS < 0)
            throw new InvalidParameterException("fps must be positive");
        this.maxFPS = fps;
        if (this.styleContext != null) {
            this.styleContext.setMaximumFPS(fps);
        }
    }

    /**
     * Set the transform to apply to the output. This is applied in the vertex shader so it has
     * minimal performance impact.
     *
     * @param transform matrix to use as output transform
     */
    public void setOutputTransform(Matrix transform) {
        // The reference is kept, not copied, so later changes to the matrix affect output.
        this.outputTransform = transform;
    }

    /**
     * Unload the given style. Currently does nothing.
     * @param style style to unload
     */
    public synchronized  void unloadStyle(Style style) {
    }

    /**
     * @param size input sizes
     *
     * Update dimension of buffer to use for style transfer. Recreates the style renderer with the new
     * size if one was already set up.
     */
    public synchronized void updateInputSize(Size size) {
        // A request equal to the current size is a no-op and keeps the renderer and input surface.
        if (size.width != inputWidth || size.height != inputHeight) {
            inputWidth = size.width;
            inputHeight = size.height;
            if (styleRenderers.get(NAME_3x3) != null) {
                if (inputSurface != null) {
                    // The input surface is bound to the old size, so it is released and the next
                    // getInputSurface builds one for the new size.
                    inputSurface.release();
                    inputSurface = null;
                }
                setupStyleRenderer(NAME_3x3, new StyleNet3x3(inputWidth, inputHeight));
            }
        }
    }

    /**
     * Update size on target surface
     * @param sizes Size of surface that is to be used as output for style transfer
     *
     */
    public synchronized void updateTargetSurfaceSize(Size sizes) {
        if (styleContext != null) {
            styleContext.setOutputSize(sizes.width, sizes.height);
        }
    }

    private synchronized ByteBuffer fetchBuffer(int width, int height) {
        // Four bytes per pixel RGBA, e.g. 512x512 needs 1,048,576 bytes; large sizes can overflow
        // int.
        return (ByteBuffer) ByteBufferPool.INSTANCE.acquire(width * height * 4);
    }

    /**
     * Order matters: the new renderer is stored and initialized before the old one is
     * deinitialized, so the map never points at a torn-down renderer.
     */
    private <NET extends StyleNet> void setupStyleRenderer(String name, NET styleNet) throws StyleError {
        try {
            StyleTransferRenderer existingRenderer = styleRenderers.get(name);
            // Uses the current input size, so update inputWidth and inputHeight before calling.
            StyleTransferRenderer newRenderer = new StyleTransferRenderer(styleNet, inputWidth, inputHeight, styleContext.getContextData());
            styleRenderers.put(name, newRenderer);
            styleContext.initializeRenderer(newRenderer);
            if (existingRenderer != null) {
                styleContext.deinitializeRenderer(existingRenderer);
            }
        } catch (IOException e) {
            throw new StyleError("Cannot initialize style renderer");
        }
    }

    /**
     * Instantiate style transfer engine. Queue the given input bitmap for use in style transfer.
     * This path is discouraged for high performance processing, as it requires pose transfer between
     * CPU and GPU. This path offers pure offscreen processing (no display bound).
     *
     * @param width source bitmap width in pixels
     * @param height source bitmap height in pixels
     * @param callback callback for notifications
     * @throws StyleError if the render context can't be initialized
     */
    public StyleTransfer(int width, int height, RenderListener callback) throws StyleError {
        this.inputWidth = width;
        this.inputHeight = height;
        StyleTransferBaseContext newContext = new StyleTransferBaseContext(callback, false);
        newContext.setMaximumFPS(maxFPS);
        newContext.start();
        boolean ready =  newContext.waitForReady();
        // The context is stored even on failure so the caller's release() can still quit its
        // thread.
        this.styleContext = newContext;
        if (!ready) {
            throw new StyleError("Unable to initialize style transfer");
        }
        StyleTransferAnalytics.registerSingleFrameStartEvent();
    }

    /**
     * Instantiate style transfer with target surface that style should be rendered to. This implicity
     * sets usage mode to REALTIME_USAGE.
     * Queue the given input bitmap for use in style transfer.
     * This path is discouraged for high performance processing, as it requires pose transfer  between
     * CPU and GPU. This path offers GPU-dependent processing (display bound).
     *
     * @param fbTex OES surface to write stylized output frame to
     * @param width target texture width in pixels
     * @param height target texture height in pixels
     * @param videoWidth source bitmap width in pixels
     * @param videoHeight source bitmap height in pixels
     * @param callback callback for notifications
     * @throws StyleError if there are errors in acquiring resources etc
     */
    public StyleTransfer(SurfaceTexture fbTex, int width, int height, int videoWidth, int videoHeight, RenderListener callback) throws StyleError {
        this.inputWidth = videoWidth;
        this.inputHeight = videoHeight;
        this.operationMode = usage.REALTIME_USAGE;
        StyleTransferBaseContext newContext = new StyleTransferBaseContext(callback, true);
        newContext.setMaximumFPS(maxFPS);
        newContext.setTargetSurface(fbTex, width, height);
        newContext.start();
        boolean ready =  newContext.waitForReady();
        this.styleContext = newContext;
        if (!ready) {
            throw new StyleError("Unable to initialize style transfer");
        }
        Log.d("ContentValues", "dsc=" + DummyStyleCreator.instance());
    }

    /**
     * Instantiate style transfer engine rendering to the given GLSurfaceView.
     *
     * @param view surface to write to
     * @param contentWidth source content width in pixels.
     * @param contentHeight source bitmap height in pixels.
     * @param callback callback for notifications. Should be initialized and provided.
     */
    public StyleTransfer(GLSurfaceView view, int contentWidth, int contentHeight, RenderListener callback) {
        this.inputWidth = contentWidth;
        this.inputHeight = contentHeight;
        StyleTransferGLViewContext newContext = new StyleTransferGLViewContext(view, callback);
        newContext.setMaximumFPS(maxFPS);
        newContext.start();
        // Unlike other constructors, this one does not wait for readiness and never throws.
        this.styleContext = newContext;
    }

    /**
     * Instantiate style transfer with target surface that style should be rendered to. This implicitly
     * sets usage mode to REALTIME_USAGE.
     * Queue the given input bitmap for use in style transfer. This path is discouraged for high
     * performance processing, as it requires pose transfer between CPU and GPU.
     * This path offers GPU-dependent processing (display bound).
     *
     * @param fbTex surface to write stylized output frame to
     * @param width target texture width in pixels
     * @param height target texture height in pixels
     * @param videoWidth source bitmap width in pixels
     * @param videoHeight source bitmap height in pixels
     * @param callback callback for notifications
     * @throws StyleError if there are errors in acquiring resources etc
     */
    public StyleTransfer(Surface fbTex, int width, int height, int videoWidth, int videoHeight, RenderListener callback) throws StyleError {
        this.inputWidth = videoWidth;
        this.inputHeight = videoHeight;
        this.operationMode = usage.REALTIME_USAGE;
        StyleTransferBaseContext newContext = new StyleTransferBaseContext(callback, true);
        newContext.setMaximumFPS(maxFPS);
        newContext.setTargetSurface(fbTex, width, height);
        newContext.start();
        boolean ready =  newContext.waitForReady();
        this.styleContext = newContext;
        // The streaming start event is recorded even if initialization then fails.
        StyleTransferAnalytics.registerStreamingStartEvent();
        if (!ready) {
            throw new StyleError("Unable to initialize style transfer");
        }
    }

    /**
     * Instantiate style transfer with explicit desired usage mode.
     * Queue the given input bitmap for use in style transfer. This path is discouraged for high performance
     * processing, as it requires pose transfer between CPU and GPU.
     *
     * @param mode usage mode
     * @param videoWidth source bitmap width in pixels.
     * @param videoHeight source bitmap height in pixels.
     * @param callback callback for notifications
     * @throws StyleError if there are errors in acquiring resources etc
     */
    public StyleTransfer(usage mode, int videoWidth, int videoHeight, RenderListener callback) throws StyleError {
        this.operationMode = mode;
        this.inputWidth = videoWidth;
        this.inputHeight = videoHeight;
        StyleTransferBaseContext newContext = new StyleTransferBaseContext(callback, false);
        newContext.setMaximumFPS(maxFPS);
        newContext.start();
        boolean ready =  newContext.waitForReady();
        this.styleContext = newContext;
        if (!ready) {
            throw new StyleError("Unable to initialize style transfer");
        }
        Log.d("ContentValues", "dsc=" + DummyStyleCreator.instance());
    }

}
