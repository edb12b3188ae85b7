/*
 * Runs the Animoji preview pipeline on a dedicated GL thread and hands frame, recording, GIF and
 * effect work to an OsgiAnimojiPluginUtil. The constructor creates the util, registers the frame
 * and message callbacks, starts the thread and posts EGL and filter setup to it. Most later calls
 * post a task through the handler, so they run on this thread where the EGL display, surface and
 * context were created. mIsActive gates that work: it turns true only after GL and filter setup
 * succeed, and false as the first step of release. A native UnsatisfiedLinkError broadcasts a
 * plugin-removal intent and finishes the hosting Activity.
 */
package com.huawei.camera2.function.aranimojiservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceView;
import android.widget.Button;
import android.widget.EditText;

import com.huawei.camera2.api.platform.StorageService;
import com.huawei.camera2.api.platform.service.ArRecorderService;
import com.huawei.camera2.api.platform.service.MaterialDataService;
import com.huawei.camera2.api.platform.service.ThumbnailService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.plugin.IOnFaceCountListener;
import com.huawei.camera2.processer.BaseGLRenderThread;
import com.huawei.camera2.ui.element.recordingview.GifView;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PluginContext;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.camera2.utils.constant.ConstantValue;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class AnimojiGLRenderThread extends BaseGLRenderThread {
    private static final String TAG = AnimojiGLRenderThread.class.getSimpleName();
    /**
     * Written only inside tasks on the render thread. Posted tasks check it, so work queued before
     * setup finishes, after a failed setup, or behind release does nothing.
     */
    private boolean mIsActive = false;
    private boolean mIsSaving = false;

    private long PRINT_FPS_DURING_MILLS = 1 * 1000;
    private String waterMarkText = "";
    private List<Bitmap> bitmaps = new ArrayList<>();

    private String mArPath = "";
    private boolean mIsMute = false;
    private int mCameraID = ConstantValue.CAMERA_BACK_ID;

    private OsgiAnimojiPluginUtil mOsgiAnimojiPluginUtil;
    private Context mContext;
    private LocalBroadcastManager mLocalBroadcastManager;
    private int mOrientation;
    /**
     * Only the "firstFrameUpdated" key is acted on. Because && short-circuits, the frame listener
     * is asked only for that key, and its return value decides whether the util is told that the
     * first frame arrived.
     */
    private MaterialDataService.MaterailDataCallback mFrameUpdateCallback = new MaterialDataService.MaterailDataCallback() {
        @Override
        public void onMaterialDataChanged(String path) {

        }

        @Override
        public void onNewMessageArrived(String key) {
            if ("firstFrameUpdated".equals(key) && mFrameUpdateListener.onFirstFrameUpdated()) {
                if (mOsgiAnimojiPluginUtil != null) {
                    mOsgiAnimojiPluginUtil.setFirstFrameUpdated();
                }
            }

        }
    };
    /**
     * The callback can arrive on another thread, so drawing is posted to the render thread.
     * runFrameAvailable uses the EGL display and surface that initGL14 set up there.
     */
    private SurfaceTexture.OnFrameAvailableListener mDuMixFrameListener = new SurfaceTexture.OnFrameAvailableListener() {

        @Override
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
            Log.begin(TAG, "onFrameAvailable");
            postTask(new Runnable() {

                @Override
                public void run() {
                    if (!mIsActive) {
                        return;
                    }
                    mOsgiAnimojiPluginUtil.runFrameAvailable(mEGLDisplay, mEGLSurface);
                }
            });

            Log.end(TAG, "onFrameAvailable");
        }
    };

    /**
     * context must be an Activity: it is cast here and again in removePluginAndFinish. Setup is
     * asynchronous; callers wait on condition, which is opened whether GL setup succeeds or fails.
     */
    public AnimojiGLRenderThread(Context context, SurfaceView surfaceView, ConditionVariable condition,
                                 BaseGLRenderThread.FrameUpdateListener listener, Size previewsize, String ARPath, boolean isMute,
                                 int cameraID, String mCurrentMaterial, int orientation) {
        super(surfaceView, previewsize, condition, listener);
        Log.begin(TAG, "initAnimojiGLRenderThread");

        mOsgiAnimojiPluginUtil = new OsgiAnimojiPluginUtil();
        // Throws ClassCastException if context is not an Activity.
        mOsgiAnimojiPluginUtil.checkInit((Activity) context);

        mSurfaceHolder = surfaceView.getHolder();
        mWaitGLInitCondition = condition;
        mFrameUpdateListener = listener;
        mPreviewSize = previewsize;
        mContext = context;
        // Called after the util exists, so the starting orientation is also passed to the util.
        onOrientationChanged(orientation);
        mArPath = ARPath;
        mIsMute = isMute;
        mCameraID = cameraID;
        mIsFirstFrameUpdated = false;

        mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);

        setName("GLAnimojiRenderThread");
        start();
        // Registers both callbacks on the util, so frame availability and util messages come back
        // to this class.
        createFilterProcess();

        // Bound to this thread's looper, so every runnable posted through mHandler or postTask
        // runs on the render thread, in posting order.
        mHandler = new Handler(getLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.begin(TAG, "doInit CosplayGLRenderThread mPreviewSize: " + mPreviewSize);
                    initGL14();
                } catch (IllegalArgumentException e) {
                    Log.e(TAG, "initGL14: is error " + e.getMessage());
                    mWaitGLInitCondition.open();
                    return;
                }

                initFilterProcess();
                // Set before the condition opens, so work posted once the waiter resumes passes
                // the mIsActive check.
                mIsActive = true;
                mWaitGLInitCondition.open();
                Log.end(TAG, "doInit CosplayGLRenderThread mPreviewSize: " + mPreviewSize);
            }
        });
    }

    /**
     * Replaces the util created in the constructor. Callbacks registered on the old util by
     * createFilterProcess are not moved to the new one.
     */
    public void setmOsgiAnimojiPluginUtil(OsgiAnimojiPluginUtil mOsgiAnimojiPluginUtil) {
        this.mOsgiAnimojiPluginUtil = mOsgiAnimojiPluginUtil;
        Log.d(TAG, "setmOsgiAnimojiPluginUtil ");
    }

    @Override
    public void init() {

    }

    private void createFilterProcess() {
        Log.begin(TAG, "createFilterProcess");
        mOsgiAnimojiPluginUtil.createFilterProcess(mContext, mPreviewSize, mFrameUpdateCallback, mDuMixFrameListener);
        Log.end(TAG, "createFilterProcess");
    }

    public void setFaceCountListener(IOnFaceCountListener listener) {
        if (AnimojiGLRenderThread.this.mOsgiAnimojiPluginUtil != null) {
            AnimojiGLRenderThread.this.mOsgiAnimojiPluginUtil.setOnFaceCountChangedListener(listener);
        }
    }


    private void initFilterProcess() {
        Log.begin(TAG, "initFilterProcess");
        if (mOsgiAnimojiPluginUtil != null) {
            mOsgiAnimojiPluginUtil.initFilterProcess();
        }
        Log.end(TAG, "initFilterProcess");
    }


    @Override
    public Surface getFilteredSurface() {
        Surface filteredSurface = null;
        if (mOsgiAnimojiPluginUtil != null) {
            filteredSurface = mOsgiAnimojiPluginUtil.getFilteredSurface();
        } else {
            Log.d(TAG, "getFilteredSurface error");
        }
        return filteredSurface;
    }

    /**
     * Returns as soon as the task is queued. The task clears mIsActive first, so tasks queued
     * after it skip their work. Even after a native link error in clearFilter, releaseGL still
     * runs.
     */
    @Override
    public void release() {
        Log.begin(TAG, "release");
        final ConditionVariable waitPreviewReleaseDone = new ConditionVariable(false);

        mHandler.post(new Runnable() {

            @Override
            public void run() {
                mIsActive = false;
                Log.begin(TAG, "doRelease");
                if (mOsgiAnimojiPluginUtil != null) {
                    try {
                        mOsgiAnimojiPluginUtil.clearFilter();
                    } catch (UnsatisfiedLinkError ule) {
                        Log.e(TAG, "clearFilter error: " + ule);
                        removePluginAndFinish();
                    }
                }

                Log.begin(TAG, "doRelease mEgl");
                releaseGL();
                Log.end(TAG, "doRelease mEgl");
                waitPreviewReleaseDone.open();
            }
        });
        Log.end(TAG, "release");
    }

    /**
     * The runnable is silently dropped when there is no handler yet.
     */
    public void postTask(Runnable runnable) {
        if (mHandler != null) {
            mHandler.post(runnable);
        }
    }


    /**
     * Returns true in every case, even when the util is null or the task later returns because the
     * thread is inactive. The actual start happens on the render thread with its EGL display,
     * surface and context.
     */
    @Override
    public boolean startRecording(final String path, final String title, final int orientatioin,
                                  final ArRecorderService.RecorderListener recorderListener) {
        Log.begin(TAG, "do startRecording");
        if (mOsgiAnimojiPluginUtil != null) {
            postTask(new Runnable() {

                @Override
                public void run() {
                    Log.begin(TAG, "do startRecording");
                    if (!mIsActive) {
                        return;
                    }

                    mOsgiAnimojiPluginUtil.startRecording(path, title, recorderListener, mEGLDisplay, mEGLSurface,
                            mEGLContext);
                    Log.end(TAG, "do startRecording");
                }
            });
        }
        Log.end(TAG, "do startRecording");
        return true;

    }

    @Override
    public void stopRecording(final ArRecorderService.RecorderListener recorderListener) {

        // Like startRecording, stopping is queued behind any earlier posted work, so it cannot
        // overtake a pending start.
        if (mOsgiAnimojiPluginUtil != null) {
            postTask(new Runnable() {
                @Override
                public void run() {
                    Log.begin(TAG, "do startRecording");
                    if (!mIsActive) {
                        return;
                    }
                    mOsgiAnimojiPluginUtil.stopRecording(recorderListener);
                    Log.end(TAG, "do startRecording");
                }
            });
        }
    }

    @Override
    public boolean startGifRecording(final String path, final String title, final int orientatioin,
                                     final ArRecorderService.RecorderListener recorderListener) {
        if (mOsgiAnimojiPluginUtil != null) {
            postTask(new Runnable() {
                @Override
                public void run() {
                    Log.begin(TAG, "do startGifRecording ");
                    if (!mIsActive) {
                        return;
                    }
                    mOsgiAnimojiPluginUtil.startGifRecording(path, title, recorderListener);
                    Log.end(TAG, "do startGifRecording");
                }
            });
        }
        return true;
    }

    /**
     * Works in two parts. First it posts the GIF stop to the render thread. Then, on the calling
     * thread, when the util reports it can generate GIFs and gifView is present, it installs a
     * save-button action. When gifView is null nothing is installed and nothing is logged.
     */
    @Override
    public void stopGifRecording(final ArRecorderService.RecorderListener recorderListener,
                                 final GifView gifView,
                                 final ThumbnailService mThumbnailService,
                                 final StorageService mStorageService,
                                 final UserActionService.ActionCallback mUserActionCallback,
                                 PluginContext pluginContext) {
        if (mOsgiAnimojiPluginUtil != null) {
            postTask(new Runnable() {
                @Override
                public void run() {
                    Log.begin(TAG, "do stopRecording ");
                    if (!mIsActive) {
                        return;
                    }
                    mOsgiAnimojiPluginUtil.stopGifRecording(recorderListener, mThumbnailService, mStorageService);
                    Log.end(TAG, "do stopRecording");
                }
            });
        }
        if (mOsgiAnimojiPluginUtil != null && mOsgiAnimojiPluginUtil.getAbilityGenrateGif()) {
            if (gifView != null) {
                Log.d(TAG, "make GIF");
                final EditText editText = gifView.getEditText();
                final Button button = gifView.getButton();
                // The action runs when the user saves. It reports the action, builds the GIF from
                // the button and text field, then notifies onGifViewProcessListener if one is set.
                gifView.setSaveButtonListener(new Runnable() {
                    @Override
                    public void run() {
                        String moduleName = AppUtil.getPreviewModeName();
                        String userWords = "";
                        if (null != editText.getText()) {
                            userWords = editText.getText().toString();
                        }
                        if (null != mUserActionCallback) {
                            // Example: mode name "Animoji" with typed text "hi" is reported as
                            // "FROM:+Animoji,TEXT:YES".
                            mUserActionCallback.onAction(UserActionService.UserAction.ACTION_GIF_GENERATE, getReportString(moduleName, userWords));
                        }
                        mOsgiAnimojiPluginUtil.genrateGIF(button, editText);

                        if (onGifViewProcessListener != null) {
                            onGifViewProcessListener.saveGif();
                        }
                    }
                });
            }
        } else {
            Log.d(TAG, "make GIF error, mOsgiAnimojiPluginUtil is null and getAbilityGenrateGif is false");
        }
    }

    @Override
    public void setFullFollowHeadOnReal(final boolean isFullFollowHead) {
        Log.d(TAG, "do setFullFollowHeadOnReal");
        if (mOsgiAnimojiPluginUtil != null) {
            postTask(new Runnable() {
                @Override
                public void run() {
                    Log.begin(TAG, "do setFullFollowHeadOnReal");
                    mOsgiAnimojiPluginUtil.setFullFollowHeadOnReal(isFullFollowHead);
                }
            });
        } else {
            Log.d(TAG, "setFullFollowHeadOnReal error");
        }
    }

    /**
     * Runs on the calling thread, not posted. It is ignored until GL setup has finished and after
     * release has started.
     */
    public void setEffectType(String mCurrentMaterial) {
        if (null != mOsgiAnimojiPluginUtil && mIsActive) {
            mOsgiAnimojiPluginUtil.setEffectType(mCurrentMaterial);
        }
    }

    public void releaseGIFRenderSrfTex() {
        if (mOsgiAnimojiPluginUtil != null) {
            mOsgiAnimojiPluginUtil.releaseGIFRenderSrfTex();
        }
    }

    /**
     * Reads the frame last rendered onto the preview surface into a bitmap. The read runs on this
     * render thread, where the EGL surface is current; the caller waits at most 2000 ms.
     *
     * @return the rendered preview as an ARGB bitmap in screen order, or null when
     *         the thread is not active or the read did not finish in time
     */
    public Bitmap getPreviewBitmap() {
        // A one-element array carries the bitmap out of the posted runnable, whose captured
        // variables must be final.
        final Bitmap[] result = new Bitmap[1];
        final ConditionVariable readDone = new ConditionVariable(false);
        if (mHandler == null) {
            return null;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The early returns still pass through finally, so readDone opens on every
                    // path and the caller never waits the full 2000 ms for an inactive thread.
                    if (!mIsActive || mEGLSurface == null) {
                        return;
                    }
                    int[] size = new int[2];
                    EGL14.eglQuerySurface(mEGLDisplay, mEGLSurface, EGL14.EGL_WIDTH, size, 0);
                    EGL14.eglQuerySurface(mEGLDisplay, mEGLSurface, EGL14.EGL_HEIGHT, size, 1);
                    if (size[0] <= 0 || size[1] <= 0) {
                        return;
                    }
                    // Four bytes per RGBA pixel. For example, a 1080x1920 surface needs
                    // 1080*1920*4 = 8,294,400 bytes.
                    ByteBuffer pixels = ByteBuffer.allocate(size[0] * size[1] * 4);
                    GLES20.glReadPixels(0, 0, size[0], size[1], GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
                    Bitmap bitmap = Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888);
                    bitmap.copyPixelsFromBuffer(pixels);
                    // GL rows run bottom-up; flip them into screen order.
                    Matrix flip = new Matrix();
                    flip.preScale(1.0f, -1.0f);
                    result[0] = Bitmap.createBitmap(bitmap, 0, 0, size[0], size[1], flip, false);
                } finally {
                    readDone.open();
                }
            }
        });
        // On timeout the runnable may still finish later, but its bitmap is then discarded and
        // null is returned.
        if (!readDone.block(2000)) {
            Log.w(TAG, "getPreviewBitmap timeout");
        }
        return result[0];
    }

    /**
     * Runs on the caller's thread. It returns 0 when there is no util or when the native call
     * fails with a link error.
     */
    public int onCameraPreviewFrame(byte[] data, int currentCamera) {
        int ret = 0;
        if (mOsgiAnimojiPluginUtil != null) {
            try {
                ret = mOsgiAnimojiPluginUtil.onCameraPreviewFrame(data, currentCamera);
            } catch (UnsatisfiedLinkError ule) {
                Log.e(TAG, "onCameraPreviewFrame error: " + ule);
                removePluginAndFinish();
            }
        }
        return ret;
    }

    /**
     * The broadcast names the plugin file to remove, then the hosting Activity is closed. This can
     * run on the render thread from release or on the caller's thread from onCameraPreviewFrame.
     */
    private void removePluginAndFinish() {
        Intent intent = new Intent("com.huawei.action_MODE_PLUGIN_REMOVE");
        Bundle bundle = new Bundle();
        bundle.putString("pluginFileName", "AnimojiMode.plugin");
        intent.putExtras(bundle);
        mLocalBroadcastManager.sendBroadcast(intent);
        ((Activity) mContext).finish();
    }

    /**
     * Declared final because the constructor calls it, which keeps a subclass override from
     * running before that subclass is set up.
     */
    public final void onOrientationChanged(int orientation) {
        mOrientation = orientation;
        if (mOsgiAnimojiPluginUtil != null) {
            mOsgiAnimojiPluginUtil.orientationChanged(orientation);
        }
    }

    /**
     * Only records whether the user typed text, per StringUtil.isEmptyString: "YES" or "NONE". The
     * typed words themselves are not included.
     */
    private String getReportString(String MODULE, String userWords) {
        String word = "TEXT:";
        if (!StringUtil.isEmptyString(userWords)) {
            word += "YES";
        } else {
            word += "NONE";
        }

        return "FROM:+" + MODULE + "," + word;
    }
}
