/*
 * Runs an OpenGL render loop on its own thread for a camera preview whose frames are processed and
 * drawn by an OsgiPluginUtil, then shown by swapping EGL buffers at a paced rate. The constructor
 * starts the thread, and a handler on its looper takes message 0 to set up EGL, the preview
 * texture and the plugin's filter, then message 1 repeatedly to draw and reschedule itself. Public
 * calls for effects, video recording, GIF recording and release mostly post work to that same
 * handler, so plugin and GL calls run on the render thread. The mIsActive flag is shared state:
 * set after a successful init, cleared on release, and checked by queued tasks so that work
 * arriving after release is dropped.
 */
package com.huawei.camera2.function.ar3danimojiservice;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Message;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceView;
import android.widget.Button;
import android.widget.EditText;

import com.huawei.camera2.api.platform.StorageService;
import com.huawei.camera2.api.platform.service.ArRecorderService;
import com.huawei.camera2.api.platform.service.ThumbnailService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.plugin.IOnFaceCountListener;
import com.huawei.camera2.processer.BaseGLRenderThread;
import com.huawei.camera2.ui.element.recordingview.GifView;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PluginContext;
import com.huawei.camera2.utils.PropertiesUtil;

public class AR3DAnimojiGLRenderThread extends BaseGLRenderThread {
    private static final String TAG = LogUtil.getTAG("AnimojiHost",
            AR3DAnimojiGLRenderThread.class.getSimpleName());
    /**
     * Debug property that replaces the default frame rate only when it is set above zero.
     */
    private static final int MSG_DEBUG_DRAW_FRAME_FPS = PropertiesUtil.getInt("debugDrawFrameFps",
            0);
    /**
     * Target frames per second for the draw loop: for example 30 gives a frame budget of 1000 / 30
     * = 33 ms, and a debug value of 60 gives 16 ms.
     */
    private static final int MSG_DRAW_FRAME_FPS = MSG_DEBUG_DRAW_FRAME_FPS > 0
            ? MSG_DEBUG_DRAW_FRAME_FPS
            : 30;
    /**
     * When true the plugin draw call and the buffer swap are skipped and the draw loop stops after
     * its first pass.
     */
    private static final boolean MSG_DEBUG_CLOSE_DRAW_FLOW = PropertiesUtil.getBoolean(
            "debugCloseDrawFlow", false);
    /**
     * Selects whether getFilteredSurface hands out the plugin's preview surface or a surface over
     * this thread's own SurfaceTexture.
     */
    private static final boolean SHOW_PREVIEW_SMALL_WINDOW = PropertiesUtil.getBoolean(
            "ShowPreviewSmallWindow", false);
    /**
     * Turns on per-frame timing logs in the draw path.
     */
    private static final boolean LogOnDraw = PropertiesUtil.getBoolean("LogOnDraw", false);
    /**
     * Written and read both on the render thread and on calling threads; gates the draw loop and
     * every posted plugin task.
     */
    private boolean mIsActive = false;
    private boolean mIsSaving = false;
    /**
     * Created on the render thread during init, so it stays null until message 0 has run
     * successfully.
     */
    private SurfaceTexture mSurfaceTexture;
    private ConditionVariable mGetPreviewBitmapCondition = new ConditionVariable();
    /**
     * Holds one GL texture name generated on the render thread; index 0 backs mSurfaceTexture and
     * is passed to the plugin.
     */
    private int[] mPreviewTextureId = new int[1];
    private int mCurrentHandIndex = 0;

    private boolean hasMaterial = false;
    private final String NoMaterail = "";
    private PluginContext mPluginContext;
    private Context mContext;
    private Size mDisplaySize;
    private OsgiPluginUtil osgiPluginUtil;

    public AR3DAnimojiGLRenderThread(Context context, PluginContext pluginContext,
            SurfaceView surfaceView,
            Size previewSize,
            Size displaySize, ConditionVariable waitGLInitCondition,
            FrameUpdateListener frameUpdateListener) {
        super(surfaceView, previewSize, waitGLInitCondition, frameUpdateListener);
        Log.begin(TAG, "initGLRenderThread");
        osgiPluginUtil = new OsgiPluginUtil();
        // The util is replaced by whatever checkInit returns for the activity, and every later use
        // checks it for null before calling it.
        osgiPluginUtil = osgiPluginUtil.checkInit((Activity) context);
        mSurfaceHolder = surfaceView.getHolder();

        mPreviewSize = previewSize;
        mDisplaySize = displaySize;
        mPluginContext = pluginContext;
        mContext = context;
        mWaitGLInitCondition = waitGLInitCondition;
        mFrameUpdateListener = frameUpdateListener;
        mIsFirstFrameUpdated = false;
        //start gl rendering thread
        start();
        mHandler = new Handler(getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // init GL
                    case 0:
                        Log.begin(TAG, "doInit " + mPreviewSize);
                        try {
                            // If EGL setup throws, the wait condition is still opened so a caller
                            // waiting on it does not block forever, but mIsActive stays false and
                            // no draw loop is scheduled.
                            initGL14();
                        } catch (IllegalArgumentException e) {
                            Log.e(TAG, "initGL14: is error " + e);
                            mWaitGLInitCondition.open();
                            break;
                        }
                        initPreviewProcess(mDisplaySize);
                        mIsActive = true;
                        // The first draw is queued 33 ms after init, and each draw then schedules
                        // the next.
                        mHandler.sendEmptyMessageDelayed(1, 33L);
                        mWaitGLInitCondition.open();
                        Log.end(TAG, "doInit " + mPreviewSize);
                        break;
                    // draw frame
                    case 1:
                        // Draw messages that are still queued after release find mIsActive false
                        // and end here without rescheduling.
                        if (!mIsActive) {
                            if (LogOnDraw) {
                                Log.i(TAG, "not Active");
                            }
                            break;
                        }
                        if (LogOnDraw) {
                            Log.begin(TAG, "onDrawFrame");
                        }
                        long cur = System.currentTimeMillis();
                        if (!MSG_DEBUG_CLOSE_DRAW_FLOW && osgiPluginUtil != null) {
                            osgiPluginUtil.onDrawFrame(mPreviewSize.getWidth(),
                                    mPreviewSize.getHeight(), mOrientation);
                        }
                        int onDrawFrameTime = (int) (System.currentTimeMillis() - cur);
                        if (LogOnDraw) {

                            Log.i(TAG, "onDrawFrame, onDrawFrameTime = "
                                    + onDrawFrameTime);
                        }
                        drawFrame();
                        // curLoss covers both the plugin draw and the buffer swap, so pacing
                        // accounts for the whole frame.
                        int curLoss = (int) (System.currentTimeMillis() - cur);
                        if (LogOnDraw) {
                            Log.i(TAG, "onDrawFrame, curLoss = "
                                    + curLoss);
                        }

                        // Pacing example at 30 fps: a 20 ms frame waits 33 - 20 = 13 ms before the
                        // next draw, while a 40 ms frame over budget is rescheduled with no delay.
                        int perFrameTime = 1000 / MSG_DRAW_FRAME_FPS;
                        int delayTime = 0;
                        if (curLoss < perFrameTime) {
                            delayTime = perFrameTime - curLoss;
                        }
                        if (LogOnDraw) {
                            Log.i(TAG, "onDrawFrame, delayTime = "
                                    + delayTime);
                        }

                        // Rescheduling is checked again because release may have cleared mIsActive
                        // while this frame was drawing.
                        if (mIsActive && !MSG_DEBUG_CLOSE_DRAW_FLOW) {
                            mHandler.sendEmptyMessageDelayed(1, delayTime);
                        }
                        if (LogOnDraw) {

                            Log.end(TAG, "onDrawFrame");
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        //work thread will do initGL
        mHandler.sendEmptyMessage(0);
    }

    /**
     * Must run on the render thread after EGL is current, since it generates a GL texture; the
     * SurfaceTexture buffer is sized to the preview size.
     */
    private void initSurface() {
        GLES20.glGenTextures(mPreviewTextureId.length, mPreviewTextureId, 0);
        mSurfaceTexture = new SurfaceTexture(mPreviewTextureId[0]);
        mSurfaceTexture.setDefaultBufferSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());
    }

    public void setOsgiPluginUtil(OsgiPluginUtil osgiPluginUtil) {
        this.osgiPluginUtil = osgiPluginUtil;
    }

    @Override
    public void init() {

    }

    /**
     * With no plugin util the surface is never created, so getFilteredSurface then returns null in
     * its default mode.
     */
    private void initPreviewProcess(Size displaySize) {
        Log.begin(TAG, "initFilterProcess");
        if (osgiPluginUtil == null) {
            Log.d(TAG, "osgiPluginUtil is null");
        } else {
            initSurface();
            osgiPluginUtil.initProcessFilter(mContext, mSurfaceTexture, mPreviewTextureId,
                    displaySize);
            osgiPluginUtil.setFrameFps(MSG_DRAW_FRAME_FPS);
            Log.end(TAG, "initFilterProcess");
        }
    }

    /**
     * Tasks are dropped silently when no handler exists.
     */
    private void postTask(Runnable r) {
        if (mHandler != null) {
            mHandler.post(r);
        }
    }

    @Override
    public Surface getFilteredSurface() {
        if (SHOW_PREVIEW_SMALL_WINDOW) {
            osgiPluginUtil.setCameraTextureName(mPreviewTextureId[0]);
            return osgiPluginUtil.getPreviewSurface();
        } else {
            return mSurfaceTexture == null ? null : new Surface(mSurfaceTexture);
        }
    }

    private void drawFrame() {
        if (LogOnDraw) {
            Log.begin(TAG, "drawFrame");
        }
        if (!MSG_DEBUG_CLOSE_DRAW_FLOW) {
            swapBuffer();
        }

        if (!mIsFirstFrameUpdated) {
            Log.d(TAG, "FirstFrameUpdated");
            // The flag stays false until the listener returns true, so the listener is called
            // again on every frame until then.
            mIsFirstFrameUpdated = mFrameUpdateListener.onFirstFrameUpdated();
            Log.d(TAG, "FirstFrameUpdated:" + mIsFirstFrameUpdated);
        }
        if (LogOnDraw) {
            Log.end(TAG, "drawFrame");
        }
    }

    @Override
    public void swapBuffer() {
        if (LogOnDraw) {
            Log.begin(TAG, "swap");
        }
        // A failed swap is only logged, and the loop keeps running.
        if (!EGL14.eglSwapBuffers(mEGLDisplay, mEGLSurface)) {
            Log.d(TAG, "drawFrame, can't swap buffer");
        }
        if (LogOnDraw) {
            Log.end(TAG, "swap");
        }
    }

    /**
     * hasMaterial is updated right away on the caller's thread, while the effect change itself
     * runs on the render thread and is skipped if rendering is no longer active.
     */
    public void setEffectType(final String type) {
        if (osgiPluginUtil != null) {
            hasMaterial = !NoMaterail.equals(type);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mIsActive && osgiPluginUtil != null) {
                        osgiPluginUtil.setEffectType(type);
                    }
                }
            });
        }
    }

    @Override
    public void release() {
        Log.begin(TAG, "release");
        mIsActive = false;
        ConditionVariable waitPreviewReleaseDone = new ConditionVariable(false);
        // Queued draws are removed here and again inside the task, because a draw already running
        // can post one more frame before the task runs.
        mHandler.removeMessages(1);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.begin(TAG, "doRelease");
                mIsActive = false;
                mHandler.removeMessages(1);
                if (osgiPluginUtil != null) {
                    osgiPluginUtil.clearFilter();
                }
                Log.d(TAG, "BaseHandARFilter release finished!");
                Log.d(TAG, "call releaseGL()");
                releaseGL();
                Log.end(TAG, "doRelease");
                waitPreviewReleaseDone.open();
            }
        });
        waitPreviewReleaseDone.block();
        Log.end(TAG, "release");
    }

    @Override
    public boolean startRecording(final String path, final String title, int orientatioin,
            final ArRecorderService.RecorderListener recorderListener) {
        if (osgiPluginUtil != null) {
            postTask(new Runnable() {
                @Override
                public void run() {
                    Log.begin(TAG, "do startRecording");
                    if (mIsActive) {
                        osgiPluginUtil.startRecording(path, title, recorderListener, mEGLDisplay,
                                mEGLSurface, mEGLContext);
                        Log.end(TAG, "do startRecording");
                    }
                }
            });
        }
        return true;
    }

    @Override
    public void stopRecording(final ArRecorderService.RecorderListener recorderListener) {
        if (osgiPluginUtil != null && mHandler != null) {
            // The stop is posted 100 ms late, and it is skipped if rendering has become inactive
            // by then.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.begin(TAG, "do stopRecording ");
                    if (mIsActive) {
                        osgiPluginUtil.stopRecording(recorderListener);
                        Log.end(TAG, "do stopRecording");
                    }
                }
            }, 100);
        }
    }

    public void setFaceCountListener(IOnFaceCountListener onFaceCountListener) {
        if (osgiPluginUtil != null) {
            osgiPluginUtil.setOnFaceCountChangedListener(onFaceCountListener);
        }
    }

    @Override
    public boolean startGifRecording(final String path, final String title, int orientatioin,
            final ArRecorderService.RecorderListener recorderListener) {
        if (osgiPluginUtil != null) {
            postTask(new Runnable() {
                @Override
                public void run() {
                    Log.begin(TAG, "do startGifRecording ");
                    if (mIsActive) {
                        osgiPluginUtil.startGifRecording(path, title, recorderListener);
                        Log.end(TAG, "do startGifRecording");
                    }
                }
            });
        }
        return true;
    }

    @Override
    public void stopGifRecording(final ArRecorderService.RecorderListener recorderListener, GifView gifView,
            final ThumbnailService mThumbnailService, final StorageService mStorageService,
            final UserActionService.ActionCallback mUserActionCallback,
            PluginContext pluginContext) {
        if (osgiPluginUtil != null) {
            postTask(new Runnable() {
                @Override
                public void run() {
                    Log.begin(TAG, "do stopRecording ");
                    if (mIsActive) {
                        osgiPluginUtil.stopGifRecording(recorderListener, mThumbnailService,
                                mStorageService);
                        Log.end(TAG, "do stopRecording");
                    }
                }
            });
        } else {
            return;
        }
        // This query runs on the caller's thread, so it may run before the posted stop task has
        // executed.
        boolean isGenerateGif = osgiPluginUtil.getAbilityGenrateGif();

        if (isGenerateGif) {
            if (gifView != null) {
                Log.d(TAG, "make GIF");
                final EditText editText = gifView.getEditText();
                final Button button = gifView.getButton();
                gifView.setSaveButtonListener(new Runnable() {
                    @Override
                    public void run() {
                        if (mIsActive) {
                            String modeName = AppUtil.getPreviewModeName();

                            String text;
                            if (editText.getText() != null) {
                                text = editText.getText().toString();
                            } else {
                                text = "";
                            }

                            if (mUserActionCallback != null) {
                                mUserActionCallback.onAction(UserActionService.UserAction.ACTION_GIF_GENERATE,
                                        getReportString(modeName, text));
                            }
                            osgiPluginUtil.genrateGIF(button, editText);
                            if (onGifViewProcessListener != null) {
                                onGifViewProcessListener.saveGif();
                            }
                        }
                    }
                });
            }
        } else {
            Log.d(TAG, "make GIF error");
        }
    }

    /**
     * Builds the usage report, e.g. mode "M" with text "hi" gives "FROM:+M,TEXT:YES" and with no
     * text gives "FROM:+M,TEXT:NONE".
     */
    private String getReportString(String modeName, String text) {
        String report = "TEXT:";
        if (text == null || text.equals("")) {
            report += "NONE";
        } else {
            report += "YES";
        }
        return "FROM:+" + modeName + "," + report;
    }

    /**
     * Called directly on the caller's thread, not posted to the render thread.
     */
    public void releaseGIFRenderSrfTex() {
        if (osgiPluginUtil != null) {
            osgiPluginUtil.releaseGIFRenderSrfTex();
        }
    }

    /**
     * Reports false when no plugin util is present, otherwise the plugin's answer.
     */
    public boolean onFaceDefect() {
        if (osgiPluginUtil != null) {
            return osgiPluginUtil.onFaceDefect();
        }
        return false;
    }
}
