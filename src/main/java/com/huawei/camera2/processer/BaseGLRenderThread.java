package com.huawei.camera2.processer;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.huawei.camera2.api.platform.StorageService;
import com.huawei.camera2.api.platform.service.ArRecorderService;
import com.huawei.camera2.api.platform.service.ThumbnailService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.functionbase.BaseArGifFunction;
import com.huawei.camera2.ui.element.recordingview.GifView;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PluginContext;

/**
 * Handler thread base for GL rendering; subclasses supply initGL, swapping and recording, and the
 * defaults here do nothing.
 */
public  class BaseGLRenderThread extends HandlerThread implements GLRenderThread {
    private static final String TAG = BaseGLRenderThread.class.getSimpleName();
    public BaseArGifFunction.OnGifViewProcessListener onGifViewProcessListener;

    //EGLSurface
    public EGLSurface mEGLSurface;
    //EGLContext
    public EGLContext mEGLContext;
    public EGLDisplay mEGLDisplay;
    //SurfaceHolder
    public SurfaceHolder mSurfaceHolder;

    //Condition to wait gl init
    protected ConditionVariable mWaitGLInitCondition;
    //FrameUpdateListener
    protected FrameUpdateListener mFrameUpdateListener;

    protected Size mPreviewSize;
    //Hander to post runnable on the thread
    protected Handler mHandler;
    //Indicate whether the first GL frame is updated
    protected boolean mIsFirstFrameUpdated = false;
    //Device orientation,it is 0 unless orientation is changed
    protected int mOrientation = 0;

    public interface GLPreCaptureHandler {
        void handle();
    }
    public interface GLCaptureHandler {
        /** cameraRecorder invoke this method when capture process start. */
        void onCaptureProcessStarted();

        /** cameraRecorder invoke this method when capture process failed. */
        void onCaptureProcessFailed();

        /** cameraRecorder invoke this method when capture post process completed successfully. */
        void onCapturePostProcessCompleted();

        /** cameraRecorder invoke this method when capture post process canceled. */
        void onCapturePostProcessCanceled();
    }

    /**
     * No-op defaults so callers can invoke the handlers without null checks until a subclass
     * replaces them.
     */
    private GLPreCaptureHandler mGLPreCaptureHandler = new GLPreCaptureHandler(){
        public void handle(){};
    };
    private GLCaptureHandler mGlCaptureHandler = new GLCaptureHandler(){
        @Override
        public void onCaptureProcessStarted() {

        }

        @Override
        public void onCaptureProcessFailed() {

        }

        @Override
        public void onCapturePostProcessCompleted() {

        }

        @Override
        public void onCapturePostProcessCanceled() {

        }
    };

    /**
     * Constructor arguments are not stored; subclasses must keep the surface, size, condition and
     * listener themselves.
     */
    public BaseGLRenderThread(SurfaceView surfaceView, Size previewSzie,
                              ConditionVariable waitGLInitCondition, FrameUpdateListener frameUpdateListener) {
        super(GLRenderThread.class.getSimpleName());
        // Runs before subclass fields are initialized, so an overriding init must not rely on
        // them.
        init();
    }
    public void setOnGifViewProcessListener(BaseArGifFunction.OnGifViewProcessListener listener) {
        onGifViewProcessListener = listener;
    }
    public interface FrameUpdateListener {

        /**
         * @return true if the first frame rendered on gl thread,and the GLThread preview callback
         *         will be active
         */
        boolean onFirstFrameUpdated();

    }
    public void init(){

    }
    /** @param orientatioin orientatioin, device orientation */
    public void setOrientation(int orientatioin) {
        mOrientation = orientatioin;
    }


    /** Release EGL-related resources on the handler thread. */
    public void release() {
        // EGL objects are bound to the thread that made them current, so teardown is posted to
        // this thread; mHandler must be set before release is called.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                releaseGL();
            }
        });
    }

    public void initGL() {
    }

    /** Recycle EGL-related resources. */
    public void releaseGL() {
        // Runs only when all three handles exist; a partly initialized state is left untouched.
        if (this.mEGLSurface != null && mEGLDisplay != null && mEGLContext != null) {
            EGL14.eglDestroySurface(mEGLDisplay, mEGLSurface);
            EGL14.eglDestroyContext(mEGLDisplay, mEGLContext);
            // Order matters: surface and context are destroyed, the thread's binding released,
            // then the display terminated last.
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(mEGLDisplay);
            // Fields are cleared so a second release finds nothing and skips.
            mEGLDisplay = null;
            mEGLContext = null;
            mEGLSurface = null;
        }
    }

    public void swapBuffer() {
    }
    /** @return surface to receive filtered frame */
    public Surface getFilteredSurface() {
        return null;
    }

    public void openVolume(){
        Log.i(TAG,"openVolume");
    }
    public void closeVolume(){
        Log.i(TAG,"closeVolume");
    }
    public void setMaterial(String type,String materifal) {
    }

    public GLPreCaptureHandler getGLPreCaptureHandler() {
        return mGLPreCaptureHandler;
    }

    public GLCaptureHandler getGlCaptureHandler() {
        return mGlCaptureHandler;
    }

    /**
     * Default reports that recording did not start.
     */
    public boolean startRecording(String type, String materifal,int rotation, ArRecorderService.RecorderListener recorderListener) {
        return false;
    }

    public void stopRecording(ArRecorderService.RecorderListener recorderListener){

    }

    /**
     * Starts recording the rendered frames, each frame lasting the given time; like
     * startRecording, a render thread that records overrides it, and the default reports that
     * recording did not start.
     *
     * @param frameDurationMs time of each recorded frame
     * @param recorderListener told when recording starts and stops
     * @return whether recording started
     */
    public boolean startRecorder(int frameDurationMs, ArRecorderService.RecorderListener recorderListener) {
        return false;
    }

    /**
     * Stops the recording started by startRecorder; the default has none to stop.
     *
     * @param recorderListener told when the recording is finished
     */
    public void stopRecorder(ArRecorderService.RecorderListener recorderListener) {
    }

    public boolean startGifRecording(String type, String materifal,int rotation, ArRecorderService.RecorderListener recorderListener) {
        return false;
    }

    public void stopGifRecording(ArRecorderService.RecorderListener recorderListener, final GifView gifSaveView, ThumbnailService mThumbnailService, StorageService mStorageService, UserActionService.ActionCallback mUserActionCallback,
                         PluginContext pluginContext){
    }

    public void setFullFollowHeadOnReal(boolean complateFollowHead){

    }
    /**
     * Must run on the thread that will render, since eglMakeCurrent binds the context to the
     * calling thread. Each failure logs and returns, leaving later handles unset.
     */
    protected void initGL14() throws IllegalArgumentException {
        Log.begin(TAG, "initGL14");

        mEGLDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);

        if (mEGLDisplay == EGL14.EGL_NO_DISPLAY) {
            Log.e(TAG, "unable to get EGL14 display");
            return;
        } else {
            // Receives the EGL major version at index 0 and minor at index 1.
            int[] version = new int[2];
            /* Initializes EGL. It must be called before any other EGL function can be called.
             * Initializes the display for use with EGL, placing the display into the initialized state.
             */
            if (!EGL14.eglInitialize(mEGLDisplay, version, 0, version, 1)) {
                // Cleared so releaseGL will not terminate a display that never initialized.
                mEGLDisplay = null;
                Log.e(TAG, "unable to initialize EGL14");
                return;
            }
        }

        //Specifies attributes of the EGLFrameBuffer.
        int[] attribList = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGLExt.EGL_RECORDABLE_ANDROID, 1,
                EGL14.EGL_NONE
        };

        // Only one matching config is requested; configs[0] is used below.
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        /* Selects an EGL frame buffer configuration that matches specified attributes.
         * Returns EGL_TRUE if successful, otherwise returns EGL_FALSE.
         */
        if (!EGL14.eglChooseConfig(mEGLDisplay, attribList, 0, configs, 0, configs.length, numConfigs, 0)) {
            Log.e(TAG, "unable to find RGB888+recordable ES2 EGL config");
            return;
        }

        //Specifies attributes of the EGLContext to create.
        int[] attrib_list = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                EGL14.EGL_NONE };
        try{
            // Shares objects with whatever context is current on the calling thread, or none if no
            // context is current.
            mEGLContext = EGL14.eglCreateContext(mEGLDisplay, configs[0], EGL14.eglGetCurrentContext(), attrib_list, 0);
        } catch (IllegalArgumentException illegalError){
            Log.e(TAG, illegalError.getMessage());
        }

        // Checks the field, not a local, so a context left from an earlier init would pass this
        // test.
        if (mEGLContext == null) {
            Log.e(TAG, "null context");
            return;
        }

        int[] surfaceAttribs = {EGL14.EGL_NONE};
        // Creates an on-screen EGLSurface and returns its handle.
        mEGLSurface = EGL14.eglCreateWindowSurface(mEGLDisplay, configs[0],
                mSurfaceHolder, surfaceAttribs, 0);
        if (mEGLSurface == null) {
            Log.e(TAG, "surface was null");
            return;
        }

        /*
         * Attaches an EGLContext and an EGLSurface to the current rendering thread.
         * All subsequent OpenGL ES calls on the thread operate on this context until it is changed
         */
        if (!EGL14.eglMakeCurrent(mEGLDisplay, mEGLSurface, mEGLSurface, mEGLContext)) {
            Log.e(TAG, "eglMakeCurrent failed");
        }

        Log.end(TAG, "initGL14");
    }

}
