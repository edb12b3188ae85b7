/*
 * Runs a dedicated GL thread that feeds camera preview frames through an AR gesture filter,
 * reached through OsgiPluginUtil, and shows the result on the camera SurfaceView. The constructor
 * starts the thread and posts GL and filter setup to its handler. getFilteredSurface waits on the
 * shared ConditionVariable for that setup, then returns a Surface whose frames are each posted
 * back to the thread for filter update, algorithm drawing, buffer swap and hint-tip handling.
 * Bitmap capture, recording and release are posted to the same handler, and mIsActive stops queued
 * work from running once release begins.
 */
package com.huawei.camera2.function.argestureservice;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.os.ConditionVariable;
import android.os.Handler;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;

import com.huawei.camera2.api.platform.service.ArRecorderService;
import com.huawei.camera2.api.platform.service.BlackScreenService;
import com.huawei.camera2.api.platform.service.MaterialDataService;
import com.huawei.camera2.function.argestureservice.View.MaterialGuideView;
import com.huawei.camera2.processer.BaseGLRenderThread;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PluginContext;
import com.huawei.camera2.utils.StringUtil;

/**
 * It fills in and uses fields inherited from BaseGLRenderThread, such as the handler, EGL display
 * and surface, preview size, orientation and first-frame flag.
 */
public class GestureGLRenderThread extends BaseGLRenderThread {

    private static final String TAG = GestureGLRenderThread.class.getSimpleName();
    /**
     * Set to true only after GL and filter setup succeed, and cleared when release starts; frame,
     * capture, effect and recording work checks it first.
     */
    private boolean mIsActive = false;
    private boolean mIsSaving = false;
    private SurfaceTexture mSurfaceTexture;
    /**
     * Lets the caller of getPreviewBitmap wait for the capture task that runs on the GL thread.
     */
    private ConditionVariable mGetPreviewBitmapCondition = new ConditionVariable();
    private Bitmap mPreviewBitmap;
    /**
     * A one-element array because glGenTextures fills an array; its first entry names the texture
     * that backs mSurfaceTexture.
     */
    private int[] mPreviewTextureId = new int[1];
    private PluginContext mPluginContext;
    private Context mContext;

    private OsgiPluginUtil osgiPluginUtil;
    private String mVAFilePath;
    private BlackScreenService mBlackScreenService;
    private int mCurrentHandIndex = 0;
    /**
     * Last hint-tip state acted on, so showTiporNot touches the view and the black screen only
     * when that state changes.
     */
    private boolean mHintTipStatus = false;
    /**
     * Set by setEffectType; hint-tip changes are ignored while it is false.
     */
    private boolean hasMaterial = false;
    private MaterialGuideView mMaterialGuideView;
    private final String NoMaterail = "";

    /**
     * The condition variable is opened both when initGL14 throws and when setup completes, so
     * waiters are released either way, but only the success path sets mIsActive.
     */
    public GestureGLRenderThread(Context context, PluginContext pluginContext, SurfaceView cameraView,
                                 Size previewSize, ConditionVariable conditionVariable,
                                 FrameUpdateListener frameUpdateListener,BlackScreenService blackScreenService) {
        super(cameraView, previewSize, conditionVariable, frameUpdateListener);
        Log.begin(TAG, "initGestureGLRenderThread");
        osgiPluginUtil = new OsgiPluginUtil();
        mSurfaceHolder = cameraView.getHolder();
        mPreviewSize = previewSize;
        mPluginContext = pluginContext;
        mContext = context;
        mWaitGLInitCondition = conditionVariable;
        mFrameUpdateListener = frameUpdateListener;
        mIsFirstFrameUpdated = false;
        mBlackScreenService = blackScreenService;
        start();
        mHandler = new Handler(getLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.begin(TAG, "doInit GestureGLRenderThread mPreviewSize: " + mPreviewSize);

                try {
                    initGL14();
                } catch (IllegalArgumentException e) {
                    Log.e(TAG, "initGL14: is error " + e);
                    mWaitGLInitCondition.open();
                    return;
                }
                initPreviewProcess();
                mIsActive = true;
                mWaitGLInitCondition.open();
                Log.end(TAG, "doInit GestureGLRenderThread mPreviewSize:" + mPreviewSize);
            }
        });
    }

    @Override
    public void init() {

    }

    /**
     * Must run on the GL thread after initGL14, because glGenTextures needs a current EGL context;
     * the new texture then receives camera frames through the SurfaceTexture.
     */
    private void initSurface() {
        GLES20.glGenTextures(mPreviewTextureId.length, mPreviewTextureId, 0);
        mSurfaceTexture = new SurfaceTexture(mPreviewTextureId[0]);
    }

    public void setMaterialGuideView(MaterialGuideView materialGuideView) {
        mMaterialGuideView = materialGuideView;
    }

    /**
     * Gives the filter the context, the SurfaceTexture and the texture id array, so it reads the
     * same frames the camera writes.
     */
    private void initPreviewProcess() {
        Log.begin(TAG, "initFilterProcess");
        initSurface();

        if (osgiPluginUtil != null) {
            osgiPluginUtil.initProcessFilter(mContext, mSurfaceTexture, mPreviewTextureId);
        }
        Log.end(TAG, "initFilterProcess");
    }

    /**
     * Drops the task silently when no handler exists.
     */
    private void postTask(Runnable task) {
        if (mHandler != null) {
            mHandler.post(task);
        }
    }

    /**
     * Waits for GL init and returns a surface whose frames are run through the AR filter.
     *
     * @return the input surface, or null if the surface texture was not created
     */
    @Override
    public Surface getFilteredSurface() {
        Log.begin(TAG, "getFilterSurface");
        // Blocks the calling thread until the GL thread has finished or abandoned setup.
        mWaitGLInitCondition.block();
        Log.d(TAG, "width: " + mPreviewSize.getWidth() + "height: " + mPreviewSize.getHeight());
        if (mSurfaceTexture != null) {
            // Makes the camera's buffers match the width and height that are later passed to the
            // filter for each frame.
            mSurfaceTexture.setDefaultBufferSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());
            mSurfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                @Override
                public void onFrameAvailable(final SurfaceTexture surfaceTexture) {
                    if (osgiPluginUtil != null) {
                        // The listener may fire off the GL thread, so drawing is posted to the
                        // thread that owns the EGL context.
                        postTask(new Runnable() {
                            @Override
                            public void run() {
                                if (!mIsActive) {
                                    Log.w(TAG, "ignore drawFrame, is not active");
                                    return;
                                }
                                Log.begin(TAG, "onFrameAvailabe");
                                // For each frame this runs the filter update, then the algorithm
                                // draw, then the swap that displays it, then the hint-tip check
                                // that reads the filter's state.
                                osgiPluginUtil.update();
                                osgiPluginUtil.showPreviewWithAlgo(surfaceTexture, mPreviewSize.getWidth(), mPreviewSize.getHeight(), mOrientation);
                                drawFrame();
                                showTiporNot(mMaterialGuideView);
                                Log.end(TAG, "on FrameAvailabe");
                            }
                        });
                    }
                }
            });
            Log.end(TAG, "getFilterSurface");
            return new Surface(mSurfaceTexture);
        }
        return null;
    }

    /**
     * Presents the drawn frame on mEGLSurface; a failed swap is only logged.
     */
    @Override
    public void swapBuffer() {
        Log.begin(TAG, "swap");
        if (!(EGL14.eglSwapBuffers(mEGLDisplay, mEGLSurface))) {
            Log.d(TAG, "drawFrame, can't swap buffer");
        }
        Log.end(TAG, "swap");
    }

    /**
     * Keeps asking the listener on every frame until it returns true, so the first-frame notice
     * repeats while the listener reports false.
     */
    private void drawFrame() {
        Log.begin(TAG, "drawFrame");
        swapBuffer();
        if (!mIsFirstFrameUpdated) {
            Log.d(TAG, "FirstFrameUpdated");
            mIsFirstFrameUpdated = mFrameUpdateListener.onFirstFrameUpdated();
            Log.d(TAG, "FirstFrameUpdated:" + mIsFirstFrameUpdated);
        }
        Log.end(TAG, "drawFrame");
    }

    /**
     * Closes the condition, posts the capture to the GL thread and blocks until that task opens
     * the condition again. It must not be called on the GL thread itself, because the posted task
     * could not run while that thread waits.
     */
    public Bitmap getPreviewBitmap() {
        Log.begin(TAG, "getPreviewBitmap");
        mGetPreviewBitmapCondition.close();
        postTask(new Runnable() {
            @Override
            public void run() {
                Log.begin(TAG, "do getPreviewBitmap");
                if (!mIsActive) {
                    Log.d(TAG, "ignore getPreviewBitmap, is not active");
                    mGetPreviewBitmapCondition.open();
                    return;
                }
                if (osgiPluginUtil != null) {
                    int textureId = osgiPluginUtil.getTakePictureTextureId();
                    if (textureId == -1) {
                        mPreviewBitmap = null;
                    } else {
                        // Width and height are passed as height then width. The result is rotated
                        // by mOrientation degrees, so a 90 turns a 1080 by 1920 bitmap into 1920
                        // by 1080.
                        Bitmap originalBitmap = osgiPluginUtil.saveTextureToBitmap(textureId, mPreviewSize.getHeight(), mPreviewSize.getWidth());
                        if (originalBitmap != null) {
                            Matrix matrix = new Matrix();
                            matrix.postRotate(mOrientation);
                            mPreviewBitmap = Bitmap.createBitmap(originalBitmap, 0, 0,
                                    originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true);
                            originalBitmap.recycle();
                        }
                    }
                } else {
                    mPreviewBitmap = null;
                }
                if(mPreviewBitmap == null){
                    Log.e(TAG, "==========> mPreviewBitmap is null");
                }
                // Both the inactive path and the normal path reach an open call, so the blocked
                // caller is released.
                mGetPreviewBitmapCondition.open();
                Log.end(TAG, "do getPreviewBitmap");
            }
        });
        mGetPreviewBitmapCondition.block();
        Log.end(TAG, "getPreviewBitmap");
        return mPreviewBitmap;
    }

    /**
     * Runs on the GL thread for each frame. When the filter's hint state differs from the last
     * state handled and a material is set, it shows or hides the guide view on the UI thread,
     * switches the black-screen service to match, and records the new state. mContext must be an
     * Activity for the cast.
     */
    private void showTiporNot(final MaterialGuideView materialGuideView) {
        Log.begin(TAG, "showTiporNot");

        Boolean hintTipStatus = osgiPluginUtil.getHintTipStatus();

        if((hintTipStatus != mHintTipStatus) && (materialGuideView != null) && hasMaterial) {
            if(hintTipStatus) {
                Log.d(TAG, "setVisible");
                ActivityUtil.runOnUiThread((Activity) mContext, new Runnable() {
                    @Override
                    public void run() {
                        materialGuideView.setVisibility(View.VISIBLE);
                    }
                });
                if(mBlackScreenService != null){
                    mBlackScreenService.enableBlackScreen();
                }
            } else {
                Log.d(TAG, "setGONE");
                ActivityUtil.runOnUiThread((Activity) mContext, new Runnable() {
                    @Override
                    public void run() {
                        materialGuideView.setVisibility(View.GONE);
                    }
                });
                if(mBlackScreenService != null) {
                    mBlackScreenService.disableBlackScreen();
                }
            }

            mHintTipStatus = hintTipStatus;
        }
        Log.end(TAG, "showTiporNot");
    }

    /**
     * Runs on the caller's thread rather than being posted, and does nothing unless GL setup has
     * succeeded and release has not begun. hasMaterial becomes false only for an effect type equal
     * to NoMaterail.
     */
    public void setEffectType(String effectType) {
        if (osgiPluginUtil != null && mIsActive) {
            if (NoMaterail.equals(effectType)) {
                hasMaterial = false;
            } else {
                hasMaterial = true;
            }
            osgiPluginUtil.setEffectType(effectType);

        }
    }

    /**
     * Clears mIsActive first so that tasks already queued do nothing, then posts filter and GL
     * teardown after them and blocks until the teardown has run.
     */
    @Override
    public void release() {
        Log.begin(TAG, "release");
        mIsActive = false;
        final ConditionVariable waitPreviewReleaseDone = new ConditionVariable(false);
        if (osgiPluginUtil != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.begin(TAG, "doRelease");
                    osgiPluginUtil.clearFilter();
                    Log.d(TAG, "BaseHandARFilter release finished!");
                    releaseGL();
                    Log.end(TAG, "doRelease");
                    waitPreviewReleaseDone.open();
                }
            });
        }
        waitPreviewReleaseDone.block();
        Log.end(TAG, "release");
    }

    /**
     * Builds the output path as videoPath + fileName + ".mp4", so "/dcim/" and "clip" give
     * "/dcim/clip.mp4", and posts the start to the GL thread. It returns true at once, before the
     * filter has started. onRecordStarted fires only when the filter sends the message
     * onRecorderStart.
     */
    @Override
    public boolean startRecording(String videoPath, String fileName, final int orientation, final ArRecorderService.RecorderListener recorderListener) {
        final String videoFilePath = videoPath + fileName + ".mp4";
        if (osgiPluginUtil != null) {
            this.postTask(new Runnable() {
                @Override
                public void run() {
                    Log.begin(TAG, "do startRecording");
                    if (!mIsActive) {
                        return;
                    }
                    // Kept so that stopRecording can report this path when the filter finishes.
                    mVAFilePath = videoFilePath;
                    osgiPluginUtil.startRecording(mVAFilePath, 0, new MaterialDataService.MaterailDataCallback() {
                        @Override
                        public void onMaterialDataChanged(String materialType) {

                        }

                        @Override
                        public void onNewMessageArrived(String message) {
                            if (StringUtil.isEmptyString(message))
                                return;
                            if (message.equals("onRecorderStart") && recorderListener != null) {
                                Log.i(TAG, "onRecorderStart");
                                recorderListener.onRecordStarted();
                            }
                        }
                    });
                    Log.end(TAG, "do startRecording");
                }
            });
        }
        return true;
    }

    /**
     * Posts the stop to the GL thread 100 ms later. onRecordStopped is called right after the stop
     * request, whereas onRecordFinish with the saved path waits for the filter's onRecorderStop
     * message.
     */
    @Override
    public void stopRecording(final ArRecorderService.RecorderListener recorderListener) {
        if (osgiPluginUtil != null && mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.begin(TAG, "do stopRecording ");
                    if (!mIsActive) {
                        return;
                    }
                    osgiPluginUtil.stopRecording(new MaterialDataService.MaterailDataCallback() {
                        @Override
                        public void onMaterialDataChanged(String materialType) {

                        }

                        @Override
                        public void onNewMessageArrived(String message) {
                            if (StringUtil.isEmptyString(message))
                                return;
                            if (message.equals("onRecorderStop") && recorderListener != null && mVAFilePath != null) {
                                recorderListener.onRecordFinish(mVAFilePath);
                            }
                        }
                    });
                    if (recorderListener != null) {
                        recorderListener.onRecordStopped();
                    }
                    Log.end(TAG, "do stopRecording");
                }
            }, 100);
        }
    }
}
