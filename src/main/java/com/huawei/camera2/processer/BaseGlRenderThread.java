package com.huawei.camera2.processer;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.huawei.camera2.api.platform.service.ArRecorderService;
import com.huawei.camera2.utils.Log;

/**
 * Handler thread base for GL rendering: it holds the EGL display, context and window surface of
 * the preview and sets them up and tears them down on its own thread. Subclasses render, swap and
 * record; the defaults here do nothing.
 */
public class BaseGlRenderThread extends HandlerThread {
    private static final String TAG = "BaseGlRenderThread";

    /**
     * Told when frames are rendered.
     */
    public interface FrameUpdateListener {
        /**
         * Called for rendered frames until it returns true.
         *
         * @return true if the first frame was rendered on the gl thread, so the preview callback
         *         becomes active
         */
        boolean onFirstFrameUpdated();
    }

    /**
     * Runs before a capture.
     */
    public interface GlPreCaptureHandler {
        /**
         * Prepares the capture.
         */
        void handle();
    }

    /**
     * Follows the capture process.
     */
    public interface GlCaptureHandler {
        /**
         * The capture process started.
         */
        void onCaptureProcessStarted();

        /**
         * The capture process failed.
         */
        void onCaptureProcessFailed();

        /**
         * The post process of the capture completed.
         */
        void onCapturePostProcessCompleted();

        /**
         * The post process of the capture was cancelled.
         */
        void onCapturePostProcessCanceled();
    }

    /**
     * EGL display, set by initEgl.
     */
    protected EGLDisplay display;

    /**
     * EGL context, set by initEgl.
     */
    protected EGLContext eglContext;

    /**
     * EGL window surface over surfaceHolder, set by initEgl.
     */
    protected EGLSurface eglSurface;

    /**
     * Holder of the preview surface that initEgl renders to.
     */
    protected SurfaceHolder surfaceHolder;

    /**
     * Told about rendered frames.
     */
    protected FrameUpdateListener frameUpdateListener;

    /**
     * Handler that posts work to this thread; subclasses make it once the thread has started.
     */
    protected Handler glHandler;

    /**
     * Whether the first frame has been reported.
     */
    protected boolean glInitialized = false;

    /**
     * Size of the preview that is rendered.
     */
    protected Size size;

    // No-op defaults so that callers can invoke the handlers without null checks.
    private final GlPreCaptureHandler preCaptureHandler = () -> Log.debug(TAG, "preCapture");

    private final GlCaptureHandler captureHandler = new GlCaptureHandler() {
        @Override
        public void onCaptureProcessStarted() {
            Log.debug(TAG, "onCaptureProcessStarted");
        }

        @Override
        public void onCaptureProcessFailed() {
            Log.debug(TAG, "onCaptureProcessFailed");
        }

        @Override
        public void onCapturePostProcessCompleted() {
            Log.debug(TAG, "onCapturePostProcessCompleted");
        }

        @Override
        public void onCapturePostProcessCanceled() {
            Log.debug(TAG, "onCapturePostProcessCanceled");
        }
    };

    /**
     * Creates the thread; it is started by the caller.
     */
    public BaseGlRenderThread() {
        super(TAG);
    }

    /**
     * Returns the surface that receives the rendered preview.
     *
     * @return the surface, or null when the thread renders none
     */
    public Surface getPreviewSurface() {
        // Defaults to null. Subclasses that render to a surface of their own return it.
        return null;
    }

    /**
     * Returns the handler run before a capture.
     *
     * @return the pre-capture handler
     */
    public GlPreCaptureHandler getPreCaptureHandler() {
        return preCaptureHandler;
    }

    /**
     * Returns the handler that follows the capture process.
     *
     * @return the capture handler
     */
    public GlCaptureHandler getCaptureHandler() {
        return captureHandler;
    }

    /**
     * Mutes the music that the thread plays with the effect.
     */
    public void muteMusic() {
        Log.info(TAG, "muteMusic");
    }

    /**
     * Plays the music of the effect with sound again.
     */
    public void unmuteMusic() {
        Log.info(TAG, "unmuteMusic");
    }

    /**
     * Stops a recording; the default thread records nothing.
     *
     * @param recorderListener the listener of the recording
     */
    public void stopRecording(ArRecorderService.RecorderListener recorderListener) {
        Log.debug(TAG, "stopRecording");
    }

    /**
     * Shows the rendered frame; the default thread renders nothing.
     */
    public void swapBuffer() {
    }

    /**
     * Releases the EGL resources on this thread, since EGL objects are bound to the thread that
     * made them current. Without a handler they are released at once.
     */
    public void release() {
        // Read once into a local so that the null check and the post use the same handler.
        Handler handler = glHandler;
        if (handler == null) {
            releaseGl();
            return;
        }
        // Posted so that it runs on this thread after work already queued, which lets a frame in
        // flight finish before EGL is torn down.
        handler.post(this::releaseGl);
    }

    /**
     * Sets up the EGL display, context and a window surface over surfaceHolder and makes them
     * current. Must run on this thread. Each failure logs and returns, leaving later handles
     * unset.
     */
    protected void initEgl() {
        Log log = Log.begin(TAG, "initEgl");
        // If this fails, display keeps the no-display handle rather than null.
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (display == EGL14.EGL_NO_DISPLAY) {
            Log.error(TAG, "unable to get EGL14 display");
            log.end();
            return;
        }
        int[] version = new int[2];
        if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
            // Cleared so that releaseGl does not terminate a display that never initialized.
            display = null;
            Log.error(TAG, "unable to initialize EGL14");
            log.end();
            return;
        }
        // Asks for 8 bits per colour and ES 2 rendering. The config is also recordable, so frames
        // can also go to a recording surface.
        int[] attribList = {
            EGL14.EGL_RED_SIZE, 8,
            EGL14.EGL_GREEN_SIZE, 8,
            EGL14.EGL_BLUE_SIZE, 8,
            EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
            EGLExt.EGL_RECORDABLE_ANDROID, 1,
            EGL14.EGL_NONE
        };
        // There is one slot, so only the first matching config is taken.
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        if (!EGL14.eglChooseConfig(display, attribList, 0, configs, 0, configs.length, numConfigs, 0)) {
            Log.error(TAG, "unable to find RGB888+recordable ES2 EGL config");
            log.end();
            return;
        }
        // Client version 2 has to match the ES 2 bit chosen above.
        int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        // Shares GL objects with whatever context is current on this thread. With none current
        // this is EGL_NO_CONTEXT and nothing is shared.
        eglContext = EGL14.eglCreateContext(display, configs[0], EGL14.eglGetCurrentContext(), contextAttribs, 0);
        if (eglContext == null || eglContext == EGL14.EGL_NO_CONTEXT) {
            Log.error(TAG, "unable to create EGL context");
            log.end();
            return;
        }
        int[] surfaceAttribs = {EGL14.EGL_NONE};
        // surfaceHolder must be set, with a valid surface, before initEgl runs.
        eglSurface = EGL14.eglCreateWindowSurface(display, configs[0], surfaceHolder, surfaceAttribs, 0);
        if (eglSurface == null || eglSurface == EGL14.EGL_NO_SURFACE) {
            Log.error(TAG, "unable to create EGL window surface");
            log.end();
            return;
        }
        // On failure the handles stay set, so releaseGl can still destroy them.
        if (!EGL14.eglMakeCurrent(display, eglSurface, eglSurface, eglContext)) {
            Log.error(TAG, "eglMakeCurrent failed");
        }
        log.end();
    }

    /**
     * Destroys the EGL surface and context and terminates the display. Runs only when all three
     * handles exist; they are cleared, so a second call does nothing.
     */
    protected void releaseGl() {
        // Needs all three handles, so after a setup that stopped early nothing is destroyed here.
        if (eglSurface != null && display != null && eglContext != null) {
            // A surface or context that is still current is only marked by destroy.
            // eglReleaseThread unbinds them from this thread so they are freed before the display
            // is terminated.
            EGL14.eglDestroySurface(display, eglSurface);
            EGL14.eglDestroyContext(display, eglContext);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(display);
            // Cleared so that a second call, such as release after releaseGl, does nothing.
            display = null;
            eglContext = null;
            eglSurface = null;
        }
    }
}
