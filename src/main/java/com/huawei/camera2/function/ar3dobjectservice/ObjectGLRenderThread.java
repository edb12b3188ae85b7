/*
 * Runs an OpenGL render thread that feeds camera frames into an AR plugin and shows what the
 * plugin renders. The constructor starts the thread and posts an init task. That task sets up EGL,
 * creates a source texture the camera writes into and a target texture the plugin draws into, then
 * opens the caller's wait condition. Each plugin frame on the target texture posts a task to the
 * same handler, which updates the texture, hands its transform to the plugin and swaps buffers.
 * Picture capture, recording and release go through that handler too, gated by mIsActive, and
 * getPreviewBitmap and release block the caller until the GL thread answers.
 */
package com.huawei.camera2.function.ar3dobjectservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Size;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceView;
import android.widget.ProgressBar;

import com.huawei.camera2.api.platform.service.ArRecorderService;
import com.huawei.camera2.api.platform.service.MaterialDataService;
import com.huawei.camera2.processer.BaseGLRenderThread;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.File;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PluginContext;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.camera2.utils.constant.ConstantValue;

/**
 * GL model render thread <br>
 */
public class ObjectGLRenderThread extends BaseGLRenderThread {

    private static final String TAG = ObjectGLRenderThread.class.getSimpleName();
    private OsgiPluginUtil osgiPluginUtil;
    private SurfaceTexture mSourceTexture;
    private SurfaceTexture mTargetTexture;
    private PluginContext mPluginContext;
    /**
     * True only between a successful GL init and release(); posted GL tasks check it so nothing
     * touches the plugin or the textures before setup or after teardown.
     */
    private boolean mIsActive = false;
    private boolean mIsSaving = false;
    private Context mContext;
    protected ProgressBar mModelProcessDialog;
    private ArRecorderService.RecorderListener mRecorderListener;
    private Bitmap mPreviewBitmap;
    /**
     * Closed by getPreviewBitmap before it posts the capture. It is opened either by the
     * onPictureTake message or, when the thread is inactive, by the posted task itself.
     */
    private ConditionVariable mGetPreviewBitmapCondition = new ConditionVariable();

    private String mArPath = "";
    /**
     * Stays -1 until createFilterProcess generates the 2D texture; initPreviewProcess then passes
     * it to the plugin as its render target.
     */
    private int mTargetTextureID = -1;
    private boolean mIsMute = false;

    private LocalBroadcastManager mLocalBroadcastManager;

    private int mCameraID = ConstantValue.CAMERA_BACK_ID;

    /**
     * Current of hand index
     */
    private int mCurrentHandIndex = 0;
    /**
     * Set on the GL thread when recording starts, and reported back as the finished video path
     * only if the plugin returns a file.
     */
    private String mVAFilePath;

    /**
     * input info <br>
     * @param context context
     * @param pluginContext pluginContext
     * @param texture graphic buffer consumer
     * @param a_size preview stream size
     * @param intializeWait concurrent blocker while openGL is initialized
     * @param listener listen for first frame coming signal
     * @param arPath ar resource path
     * @param isMusicMute when switch 2d to 3d,whether mute music.
     * @param cameraID current camera ID
     * @param progressBar module processBar
     */
    public ObjectGLRenderThread(final Context context, PluginContext pluginContext,
            final SurfaceView texture, final Size a_size, final ConditionVariable intializeWait,
            final FrameUpdateListener listener, String arPath, boolean isMusicMute, int cameraID,
            ProgressBar progressBar) {
        // The thread is started before its looper is taken for mHandler below.
        // createFilterProcess() runs on the GL thread, right after initGL14 has set up the
        // context.
        super(texture, a_size, intializeWait, listener);
        Log.begin(TAG, "initGestureGLRenderThread");
        osgiPluginUtil = new OsgiPluginUtil();
        mSurfaceHolder = texture.getHolder();
        mPreviewSize = a_size;
        mPluginContext = pluginContext;
        mContext = context;
        mArPath = arPath;
        mIsMute = isMusicMute;
        mCameraID = cameraID;
        mModelProcessDialog = progressBar;
        mWaitGLInitCondition = intializeWait;
        mFrameUpdateListener = listener;
        mIsFirstFrameUpdated = false;
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        this.setName("GLARObjectRenderThread");
        start();

        // start the handler
        mHandler = new Handler(this.getLooper());
        // make sure GL thread first to run
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.begin(TAG, "doInit ObjectGLRenderThread mPreviewSize: " + mPreviewSize);
                try {
                    // If EGL setup throws, the condition is still opened so the waiting caller
                    // resumes; mIsActive then stays false, so later posted tasks do nothing.
                    initGL14();
                } catch (IllegalArgumentException e) {
                    Log.e(TAG, "initGL14: is error " + e);
                    mWaitGLInitCondition.open();
                    return;
                }
                // Order matters: both textures must exist before initPreviewProcess hands the
                // target texture ID to the plugin.
                createFilterProcess();
                initPreviewProcess();
                mIsActive = true;
                // notify the openGL has initialized successfully
                mWaitGLInitCondition.open();
                Log.end(TAG, "doInit ObjectGLRenderThread mPreviewSize: " + mPreviewSize);
            }
        });
    }

    @Override
    public void init() {
    }

    /**
     * Runs on the GL thread after initGL14. Creates the external OES source texture the camera writes
     * into and the 2D target texture the plugin renders into, both sized to the preview. An empty
     * mArPath is replaced with the default path before the source is created.
     */
    private void createFilterProcess() {
        Log.begin(TAG, "createFilterProcess");
        int sourceTextureID;
        if (osgiPluginUtil != null) {
            Log.d(TAG,
                    "Camera Preview width: " + mPreviewSize.getWidth() + "height: " + mPreviewSize.getHeight());
            osgiPluginUtil.setHuaweiProject();
            osgiPluginUtil.newARController(mPluginContext);
            sourceTextureID = createTextureID(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
            mSourceTexture = new SurfaceTexture(sourceTextureID);
            mSourceTexture.setDefaultBufferSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());
            if (StringUtil.isEmptyString(mArPath)) {
                mArPath = AR3DObjectUtil.getPathByValue(mContext, "", "");
            }
            Log.d(TAG, "createFilterProcess mArPath: " + mArPath + ", mCameraID = " + mCameraID);
            osgiPluginUtil.createDuMixSource("", 0, mArPath, mSourceTexture,
                    mPreviewSize.getWidth(), mPreviewSize.getHeight());
            osgiPluginUtil.setFrontCamera(mCameraID);

            mTargetTextureID = createTextureID(GLES20.GL_TEXTURE_2D);
            mTargetTexture = new SurfaceTexture(mTargetTextureID);
            mTargetTexture.setDefaultBufferSize(mPreviewSize.getWidth(),
                    mPreviewSize.getHeight());
            int surfaceViewWidth = AppUtil.getScreenWidth();
            // Height keeps the preview aspect at full screen width. For example, a screen width of
            // 1080 with a 1920x1080 preview gives 1080*1920/1080 = 1920; integer division
            // truncates any remainder.
            int surfaceViewHeight = AppUtil.getScreenWidth() * mPreviewSize.getWidth()
                    / mPreviewSize.getHeight();
            Log.d(TAG,
                    "mDuMixTarget width: " + surfaceViewWidth + "height: " + surfaceViewHeight);
            // Handing mDuMixFrameListener over here means frames on the target texture drive all
            // drawing from this point on.
            osgiPluginUtil.createDuMixTarget(mTargetTexture, mDuMixFrameListener, surfaceViewWidth,
                    surfaceViewHeight, true);
        }
        Log.end(TAG, "createFilterProcess");
    }

    private void initPreviewProcess() {
        try {
            Log.begin(TAG, "initFilterProcess");
            if (osgiPluginUtil != null) {
                // Uses mOrientation as it stands at init time; later changes reach the plugin
                // through setOrientation.
                osgiPluginUtil.initProcessFilter(mOrientation, mTargetTextureID,
                        GLES20.GL_TEXTURE_2D);
            }
            Log.end(TAG, "initFilterProcess");
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "initProcessFilter error: " + e);
            Intent intent = new Intent("com.huawei.action_MODE_PLUGIN_REMOVE");
            Bundle bundle = new Bundle();
            bundle.putString("pluginFileName", "AR3DObjectMode.plugin");
            intent.putExtras(bundle);
            mLocalBroadcastManager.sendBroadcast(intent);
            ((Activity) mContext).finish();
        }
    }

    private void postTask(Runnable run) {
        // Drops the task silently when no handler exists.
        if (mHandler != null) {
            mHandler.post(run);
        }
    }

    @Override
    public Surface getFilteredSurface() {
        Log.d(TAG, "width: " + mPreviewSize.getWidth() + "height: " + mPreviewSize.getHeight());
        // Each call wraps the same source texture in a new Surface; it returns null before init
        // has run or after release.
        return mSourceTexture == null ? null : new Surface(mSourceTexture);
    }

    private void drawFrame() {
        Log.begin(TAG, "drawFrame");
        swapBuffer();
        // The listener is asked on every drawn frame until it returns true, so a false return
        // means it is asked again on the next frame.
        if (!mIsFirstFrameUpdated) {
            Log.d(TAG, "FirstFrameUpdated");
            mIsFirstFrameUpdated = mFrameUpdateListener.onFirstFrameUpdated();
            Log.d(TAG, "FirstFrameUpdated:" + mIsFirstFrameUpdated);
        }
        Log.end(TAG, "drawFrame");
    }

    @Override
    public void swapBuffer() {
        Log.begin(TAG, "swap");
        if (!EGL14.eglSwapBuffers(mEGLDisplay, mEGLSurface)) {
            Log.d(TAG, "drawFrame, can't swap buffer");
        }
        Log.end(TAG, "swap");
    }

    public Bitmap getPreviewBitmap() {
        Log.begin(TAG, "getPreviewBitmap");
        // Closed before posting so that an earlier open state cannot let block() return before
        // this request is answered.
        mGetPreviewBitmapCondition.close();
        if (osgiPluginUtil != null) {
            postTask(new Runnable() {
                @Override
                public void run() {
                    Log.begin(TAG, "do getPreviewBitmap");
                    if (mIsActive) {
                        // Asynchronous: the bitmap arrives later through mTakePictureCallback,
                        // which opens the condition.
                        osgiPluginUtil.takePicture(mTakePictureCallback);
                        Log.end(TAG, "do getPreviewBitmap");
                    } else {
                        // Opened here so the caller does not block forever while inactive; the
                        // caller then gets whatever mPreviewBitmap already holds.
                        mGetPreviewBitmapCondition.open();
                    }
                }
            });
        }
        // block until do getPreviewBitmap() finished, then get the bitmap
        mGetPreviewBitmapCondition.block();
        Log.end(TAG, "getPreviewBitmap");
        return mPreviewBitmap;
    }

    @Override
    public void setOrientation(int orientatioin) {
        // Stored for use at init and forwarded on the calling thread, not posted to the GL thread.
        mOrientation = orientatioin;
        osgiPluginUtil.setOrientation(orientatioin);
    }

    @Override
    public void release() {
        Log.begin(TAG, "release");
        // Cleared first so that frame, capture and recording tasks still queued ahead of the
        // release task return without doing work.
        mIsActive = false;
        mModelProcessDialog = null;
        final ConditionVariable waitPreviewReleaseDone = new ConditionVariable(false);
        // make sure GL thread first to run
        if (osgiPluginUtil != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.begin(TAG, "doRelease");
                    // The plugin filter is cleared before the textures and the EGL context it uses
                    // are released.
                    osgiPluginUtil.clearFilter();
                    releaseDuMix();
                    Log.d(TAG, "BaseHandARFilter release finished!");
                    releaseGL();
                    Log.end(TAG, "doRelease");
                    waitPreviewReleaseDone.open();
                }
            });
        }
        // Blocks the caller until the teardown on the GL thread has finished.
        waitPreviewReleaseDone.block();
        Log.end(TAG, "release");
    }

    private void releaseDuMix() {
        mDuMixFrameListener = null;
        if (mTargetTexture != null) {
            // Listeners are detached before each texture is released so no frame callback arrives
            // for a released texture.
            mTargetTexture.setOnFrameAvailableListener(null);
            mTargetTexture.release();
            mTargetTexture = null;
        }
        if (mSourceTexture != null) {
            mSourceTexture.setOnFrameAvailableListener(null);
            mSourceTexture.release();
            mSourceTexture = null;
        }
    }

    @Override
    public boolean startRecording(String folderPath, String fileName, int orientation,
            final ArRecorderService.RecorderListener listener) {
        // Plain concatenation, so folderPath must end with a separator: "/dir/" and "clip" give
        // "/dir/clip.mp4".
        final String videoFilePath = folderPath + fileName + ".mp4";
        if (osgiPluginUtil != null) {
            // Stored on the caller's thread; start and stop share this one field, and the message
            // callback always reports to the latest listener.
            mRecorderListener = listener;
            postTask(new Runnable() {
                @Override
                public void run() {
                    Log.begin(TAG, "do startRecording");
                    if (mIsActive) {
                        mVAFilePath = videoFilePath;
                        // mMovieRecorderCallback later reports start, completion or error to
                        // mRecorderListener.
                        osgiPluginUtil.startRecording(mVAFilePath, 10000,
                                mMovieRecorderCallback);
                        Log.end(TAG, "do startRecording");
                    }
                }
            });
        }
        // Returns true even when nothing is started, for example while inactive; the outcome is
        // reported through the listener.
        return true;
    }

    @Override
    public void stopRecording(final ArRecorderService.RecorderListener listener) {
        if (osgiPluginUtil != null) {
            mRecorderListener = listener;
            postTask(new Runnable() {
                @Override
                public void run() {
                    Log.begin(TAG, "do stopRecording ");
                    if (mIsActive) {
                        osgiPluginUtil.stopRecording();
                        // onRecordStopped fires right after the plugin is asked to stop; the
                        // finished path, if any, is reported separately by mMovieRecorderCallback.
                        if (mRecorderListener != null) {
                            mRecorderListener.onRecordStopped();
                        }
                        Log.end(TAG, "do stopRecording");
                    }
                }
            });
        }
    }

    private MaterialDataService.MaterailDataCallback mTakePictureCallback = new MaterialDataService.MaterailDataCallback() {

        @Override
        public void onNewMessageArrived(String msgName) {
            // Only onPictureTake reads the bitmap and opens mGetPreviewBitmapCondition, waking the
            // caller in getPreviewBitmap; other message names are ignored.
            if ("onPictureTake".equals(msgName)) {
                if (osgiPluginUtil == null) {
                    return;
                }
                Log.begin(TAG, "onPictureTake");
                // The bitmap is stored before the condition opens so the woken caller reads the
                // new value.
                mPreviewBitmap = osgiPluginUtil.getPreviewBitmap();
                // notify that "do getPreviewBitmap callback" is finished
                mGetPreviewBitmapCondition.open();
                Log.end(TAG, "onPictureTake");
            }
        }

        @Override
        public void onMaterialDataChanged(String materialTitle) {
        }
    };

    /**
     * @see ArRecorderService.RecorderListener#onRecordFinish(String)
     */
    private MaterialDataService.MaterailDataCallback mMovieRecorderCallback = new MaterialDataService.MaterailDataCallback() {
        @Override
        public void onNewMessageArrived(String msgName) {
            // Null or empty message names are ignored.
            if (StringUtil.isEmptyString(msgName)) {
                return;
            }
            if (msgName.equals("onRecorderStart")) {
                if (mRecorderListener != null) {
                    mRecorderListener.onRecordStarted();
                }
            } else if (msgName.equals("onRecorderComplete")) {
                if (osgiPluginUtil == null) {
                    return;
                }

                File localFile = osgiPluginUtil.getFile();

                if (mRecorderListener != null) {
                    // A missing stored path or no file from the plugin is reported as a failed
                    // recording with a null path.
                    if (mVAFilePath == null || localFile == null) {
                        mRecorderListener.onRecordFinish(null);
                    } else {
                        mRecorderListener.onRecordFinish(mVAFilePath);
                    }
                }
            } else if (msgName.equals("onRecorderError")) {
                // Errors finish with a null path, the same as a failed completion.
                if (mRecorderListener != null) {
                    mRecorderListener.onRecordFinish(null);
                }
            }
        }

        @Override
        public void onMaterialDataChanged(String materialDate) {
        }
    };

    /**
     * Called when a new frame is available on the DuMix target texture <br>
     */
    private SurfaceTexture.OnFrameAvailableListener mDuMixFrameListener = new SurfaceTexture.OnFrameAvailableListener() {
        @Override
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
            Log.d(TAG, "onFrameAvailable");
            if (osgiPluginUtil == null) {
                return;
            }
            // The work is posted so that updateTexImage runs on the GL thread, where the EGL
            // context is current, whatever thread the plugin signals from.
            postTask(new Runnable() {
                @Override
                public void run() {
                    if (!mIsActive) {
                        return;
                    }
                    // skip drawing into the target if the texture has not been created
                    if (mTargetTexture != null) {
                        mTargetTexture.updateTexImage();
                        // Receives the 4x4 texture-coordinate transform as 16 floats, which the
                        // plugin is given for drawing.
                        float[] transformMatrix = new float[16];
                        mTargetTexture.getTransformMatrix(transformMatrix);
                        osgiPluginUtil.draw(transformMatrix);
                    }
                    // Buffers are swapped even when the target texture is missing.
                    drawFrame();
                }
            });
        }
    };

    /**
     * ontouch
     * @param event event
     * @return true if it is gesture
     */
    public boolean onTouchEvent(MotionEvent event) {
        boolean touchResult = false;
        if (osgiPluginUtil != null) {
            // The result comes only from the plugin; without a plugin command service it is false.
            touchResult = osgiPluginUtil.onTouchEvent(event);
        } else {
            return false;
        }
        Log.d(TAG, "onTouchEvent!!!, touchResult = " + touchResult);
        return touchResult;
    }

    /**
     * Generates one texture name, binds it to target and sets linear filtering with clamp-to-edge
     * wrapping, which external OES textures require. It must run on the GL thread with a current
     * context, and the texture stays bound afterwards.
     */
    private int createTextureID(int target) {
        int[] texture = new int[1];
        GLES20.glGenTextures(1, texture, 0);
        GLES20.glBindTexture(target, texture[0]);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return texture[0];
    }

    public void onCameraPreviewFrame(byte[] data) {
        // Frames are dropped until init finishes and after release.
        if (mIsActive && osgiPluginUtil != null && mPreviewSize != null) {
            osgiPluginUtil.onCameraPreviewFrame(data, mPreviewSize.getWidth(), mPreviewSize.getHeight());
        }
    }

    /**
     * open volume <br>
     * one of the required implement methods declared in BaseGLRenderThread
     */
    @Override
    public void openVolume() {
        Log.i(TAG, "openVolume");
        if (null != osgiPluginUtil) {
            osgiPluginUtil.openVolume();
        }
    }

    /**
     * close volume <br>
     * one of the required implement methods declared in BaseGLRenderThread
     */
    @Override
    public void closeVolume() {
        Log.i(TAG, "closeVolume");
        if (null != osgiPluginUtil) {
            osgiPluginUtil.closeVolume();
        }
    }

    /**
     * called when image trigger case is changed<br>
     * @param arPath ar src path
     */
    public void changeCase(String arPath) {
        Log.begin(TAG, "changeCase");
        // Null becomes empty; unlike createFilterProcess, an empty path is not replaced with the
        // default path here.
        if (arPath == null) {
            arPath = "";
        }
        Log.i(TAG, "changeCase, arPath = " + arPath);
        if (null != osgiPluginUtil) {
            // Runs on the calling thread and reuses the existing source texture, which is null
            // before init and after release.
            osgiPluginUtil.createDuMixSource("", 0, arPath, mSourceTexture,
                    mPreviewSize.getWidth(), mPreviewSize.getHeight());
            osgiPluginUtil.changeCase();
        }
        Log.end(TAG, "changeCase");
    }

}
