/*
 * Runs camera preview frames through an OSGi cosplay plugin utility on a dedicated GL thread, and
 * drives video and GIF recording plus GIF saving through the same utility. The constructor starts
 * the thread, binds a Handler to its looper and posts GL setup followed by preview and capture
 * setup; callers wait on the supplied condition variable. Each frame arriving on the
 * SurfaceTexture from getFilteredSurface posts an update-and-draw task to that handler. Recording
 * start and stop make a quick call on the caller's thread, then post the EGL-dependent step.
 * mIsActive gates all posted work, and release posts two teardown tasks and blocks until they
 * finish.
 */
package com.huawei.camera2.function.arcosplayservice;

import com.huawei.camera.R;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.ConditionVariable;
import android.os.Handler;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceView;
import android.widget.Button;
import android.widget.EditText;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.platform.StorageService;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.service.ArRecorderService;
import com.huawei.camera2.api.platform.service.MaterialDataService;
import com.huawei.camera2.api.platform.service.ThumbnailService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.core.CaptureData;
import com.huawei.camera2.plugin.IOnFaceCountListener;
import com.huawei.camera2.processer.BaseGLRenderThread;
import com.huawei.camera2.ui.element.gif.GifGenerator;
import com.huawei.camera2.ui.element.recordingview.GifView;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PluginContext;

import java.util.ArrayList;
import java.util.List;

public class CosplayGLRenderThread extends BaseGLRenderThread {
    private static final String TAG = CosplayGLRenderThread.class.getSimpleName();

    /**
     * Set to true only after GL setup and both plugin setups succeed, and set to false by both
     * release tasks. Draw, recording and GIF-save work checks it, so work queued before setup
     * finishes or after release does nothing.
     */
    private boolean mIsActive = false;
    /**
     * Guards genrateGIF against a second save starting while one is in progress; it is set and
     * cleared within a single call.
     */
    private boolean mIsSaving = false;
    private Context mContext;
    private OsgiCosplayPluginUtil osgiCosplayPluginUtil;
    private TipsPlatformService mTipService;
    private GifGenerator gifGenerator;
    /**
     * Length in milliseconds of the fps logging window; with 1000, each logged count is roughly
     * frames per second.
     */
    private long PRINT_FPS_DURING_MILLS = 1000;
    /**
     * Read from the GIF view's text field on each save, then passed to GifGenerator and summarized
     * in the usage report.
     */
    private String waterMarkText = "";
    /**
     * Replaced by makeGif with the frames the plugin utility collected during GIF recording.
     */
    private List<Bitmap> bitmaps = new ArrayList();
    private long timestamp;
    /**
     * Passed to drawFrame for every preview frame, so a change from setBeautyLevel applies from
     * the next drawn frame.
     */
    private int mBeautyLevel = 0;

    /**
     * Needs to be set before a GIF save for the success toast to show; otherwise MessageTip only
     * logs.
     */
    public void setmTipService(TipsPlatformService service) {
        this.mTipService = service;
        Log.d(TAG, "setmTipService ");
    }

    /**
     * Returns once initialization has been posted, not once it has finished; callers must block on
     * waitGLInitCondition. The condition opens on both success and initGL14 failure, so the waiter
     * cannot tell the two apart from it alone.
     */
    public CosplayGLRenderThread(Context context, SurfaceView surfaceView, Size previewSize,
            ConditionVariable waitGLInitCondition, BaseGLRenderThread.FrameUpdateListener listener, int beautylevel) {
        super(surfaceView, previewSize, waitGLInitCondition, listener);
        Log.begin(TAG, "initCosplayGLRenderThread");
        mContext = context;
        osgiCosplayPluginUtil = new OsgiCosplayPluginUtil();
        mSurfaceHolder = surfaceView.getHolder();
        mPreviewSize = previewSize;
        mWaitGLInitCondition = waitGLInitCondition;
        mFrameUpdateListener = listener;
        mIsFirstFrameUpdated = false;
        mBeautyLevel = beautylevel;
        // start() comes before getLooper() so the Handler below is bound to this thread's looper
        // and every posted task runs on the GL thread.
        start();
        mHandler = new Handler(getLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.begin(TAG, "doInit CosplayGLRenderThread mPreviewSize: " + mPreviewSize);
                try {
                    // Creates the EGL state on this thread. It must run before initCaptureProcess,
                    // which passes mEGLContext on to the plugin. On failure the condition is still
                    // opened so the waiter is not stuck, and the early return leaves mIsActive
                    // false.
                    initGL14();
                } catch (IllegalArgumentException e) {
                    Log.e(TAG, "initGL14: is error " + e);
                    mWaitGLInitCondition.open();
                    return;
                }
                // Init preview cosplay ability
                initPreviewProcess();
                // Init capture cosplay ability
                initCaptureProcess();
                // Set only after both setups, so frame tasks never reach a half-initialized
                // plugin.
                mIsActive = true;
                mWaitGLInitCondition.open();

                Log.end(TAG, "doInit CosplayGLRenderThread mPreviewSize: " + mPreviewSize);
            }
        });
    }

    /**
     * Empty because all setup happens in the task the constructor posts.
     */
    @Override
    public void init() {

    }

    /**
     * Returns an empty string when there is no plugin utility.
     */
    public String getTips() {
        return osgiCosplayPluginUtil != null ? osgiCosplayPluginUtil.getTips() : "";
    }

    private void initPreviewProcess() {
        Log.begin(TAG, "initPreviewProcess");
        // Create Cosplay ability utilities and objects
        if (osgiCosplayPluginUtil != null) {
            // Passing mFrameUpdateCallback lets plugin messages reach the first-frame listener.
            osgiCosplayPluginUtil.initPreviewProcess(mContext, mPreviewSize, mFrameUpdateCallback);
        }
        Log.end(TAG, "initFilterProcess");
    }

    private void initCaptureProcess() {
        Log.begin(TAG, "initCaptureProcess");
        // Create Cosplay ability utilities and objects
        if (osgiCosplayPluginUtil != null) {
            osgiCosplayPluginUtil.initCaptureProcess(mEGLContext, mPreviewSize);
        }
        Log.end(TAG, "initCaptureProcess");
    }

    public void setFaceCountListener(IOnFaceCountListener faceCountListener) {
        if (osgiCosplayPluginUtil != null) {
            osgiCosplayPluginUtil.setOnFaceCountChangedListener(faceCountListener);
        }
    }

    /**
     * Ignored until GL setup has finished. mHandler is handed to the plugin so it can post work
     * onto this GL thread.
     */
    public void setVideoFilter(final String path, final Bitmap bmp, final boolean mute) {
        Log.begin(TAG, "preCapture");
        if (osgiCosplayPluginUtil != null && mIsActive) {
            osgiCosplayPluginUtil.setVideoFilter(path, bmp, mute,mHandler);
            Log.end(TAG, "preCapture");
        }
    }

    /**
     * set beauty level
     * 
     * @param level
     *            beauty level
     */
    public void setBeautyLevel(int level) {
        mBeautyLevel = level;
    }

    /**
     * Returns a Surface over the plugin's input SurfaceTexture for the camera to render into, or
     * null when there is no utility or no texture. The buffer size is matched to the preview size
     * before the Surface is created.
     */
    @Override
    public Surface getFilteredSurface() {
        Surface surface = null;
        if (osgiCosplayPluginUtil == null) {
            Log.w(TAG, "osgiCosplayPluginUtil is null.");
            return surface;
        }
        SurfaceTexture surfaceTexture = osgiCosplayPluginUtil.getInputSurfaceTexture();
        if (surfaceTexture != null) {
            surfaceTexture.setDefaultBufferSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());
            surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                // These are per-listener counters. Because lastTime starts at 0, the first frame
                // logs at once; for example, curTime minus 0 is at least 1000, so "cosplay_fps: 1"
                // is printed and the count resets.
                int frameIndex = 0;
                long lastTime = 0;

                @Override
                public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                    frameIndex++;
                    long curTime = System.currentTimeMillis();
                    if ((curTime - lastTime) >= PRINT_FPS_DURING_MILLS) {
                        Log.d(TAG, "cosplay_fps: " + frameIndex);
                        frameIndex = 0;
                        lastTime = System.currentTimeMillis();
                    }
                    // The draw is posted rather than run here so that update and drawFrame run on
                    // the thread that owns the EGL context, in that order.
                    postTask(new Runnable() {
                        @Override
                        public void run() {
                            // Drops frames that arrive before setup completes or after release has
                            // started.
                            if (!mIsActive) {
                                Log.w(TAG, "ignore drawFrame, is no active");
                                return;
                            }
                            osgiCosplayPluginUtil.update();
                            osgiCosplayPluginUtil.drawFrame(mEGLDisplay, mEGLContext, mEGLSurface, mHandler, mBeautyLevel);
                        }
                    });
                }
            });
            surface = new Surface(surfaceTexture);
        }
        return surface;
    }

    /**
     * Posts preview teardown and then capture teardown; the handler runs them in that order, after
     * any tasks already queued. The caller blocks with no time limit until preview teardown is
     * done, so calling this from the GL thread itself would never return.
     */
    @Override
    public void release() {
        Log.begin(TAG, "release");
        final ConditionVariable waitPreviewReleaseDone = new ConditionVariable(false);
        final ConditionVariable waitCaptureReleaseDone = new ConditionVariable(false);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Cleared first so frame and recording tasks queued behind this one skip their
                // work.
                mIsActive = false;
                Log.begin(TAG, "doRelease");
                // Release preview cosplay ability utilities and objects
                if (osgiCosplayPluginUtil != null) {
                    osgiCosplayPluginUtil.clearFilter();
                }
                Log.begin(TAG, "doRelease mEgl");
                // Runs after clearFilter, and before the capture task that follows.
                releaseGL();
                Log.end(TAG, "doRelease mEgl");
                waitPreviewReleaseDone.open();
            }
        });

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mIsActive = false;
                // Release capture cosplay ability utilities and objects.
                if (osgiCosplayPluginUtil != null) {
                    osgiCosplayPluginUtil.clearCaptureFilter();
                }
                waitCaptureReleaseDone.open();
            }
        });

        // Wait until the GL thread release done and then go on process.
        waitPreviewReleaseDone.block();
        // The capture wait is bounded at 5000 ms, and its result is ignored, so release finishes
        // even if capture cleanup is late.
        waitCaptureReleaseDone.block(5000L);
        Log.end(TAG, "release");
    }

    /**
     * Silently drops the task when no handler exists.
     */
    public void postTask(Runnable runnable) {
        if (mHandler != null) {
            mHandler.post(runnable);
        }
    }

    public void preCapture() {
        Log.begin(TAG, "preCapture");
        if (osgiCosplayPluginUtil != null) {
            osgiCosplayPluginUtil.preCapture();
        }
        Log.end(TAG, "preCapture");
    }

    public void preCaptureCancel() {
        Log.begin(TAG, "preCaptureCancel");
        if (osgiCosplayPluginUtil != null) {
            osgiCosplayPluginUtil.preCaptureCancel();
        }
        Log.end(TAG, "preCaptureCancel");
    }

    /**
     * Forwards the output array, condition variable and capture inputs to the plugin utility as
     * given; nothing happens when there is no utility.
     */
    public void processBitmap(final Bitmap[] outBitmap, ConditionVariable cv, CameraService cameraService,
            CaptureData cptrData, Bitmap preBitmap) {
        Log.begin(TAG, "processBitmap");
        if (osgiCosplayPluginUtil != null) {
            osgiCosplayPluginUtil.processBitmap(outBitmap, cv, cameraService, cptrData, preBitmap);
        }
        Log.end(TAG, "processBitmap");
    }

    /**
     * initStartRecording runs on the caller's thread, while the EGL-dependent start is posted. The
     * method returns true even when there is no utility or the thread is inactive.
     */
    @Override
    public boolean startRecording(final String path, final String title, final int orientation,
            final ArRecorderService.RecorderListener recorderListener) {
        if (osgiCosplayPluginUtil != null) {
            osgiCosplayPluginUtil.initStartRecording(path, title, orientation);
            postTask(new Runnable() {
                @Override
                public void run() {
                    Log.begin(TAG, "do startRecording");
                    if (mIsActive) {
                        osgiCosplayPluginUtil.startRecording(mEGLContext, orientation, recorderListener);
                        Log.end(TAG, "do startRecording");
                    }
                }
            });
        }
        return true;
    }

    /**
     * onRecordStopped fires only if the thread is still active when the posted task runs;
     * otherwise the listener is not told.
     */
    @Override
    public void stopRecording(final ArRecorderService.RecorderListener recorderListener) {
        if (osgiCosplayPluginUtil != null) {
            osgiCosplayPluginUtil.initStopRecording();
            postTask(new Runnable() {
                @Override
                public void run() {
                    Log.begin(TAG, "do stopRecording ");
                    if (mIsActive) {
                        osgiCosplayPluginUtil.stopRecording(mEGLContext, recorderListener);
                        recorderListener.onRecordStopped();
                        Log.end(TAG, "do stopRecording");
                    }
                }
            });
        }

    }

    public void clearVideoMemoryManager() {
        if (osgiCosplayPluginUtil != null) {
            osgiCosplayPluginUtil.clearVideoMemoryManager();
        }
    }

    /**
     * Follows the same split as startRecording, and likewise returns true whatever happens.
     */
    @Override
    public boolean startGifRecording(final String path, final String title, final int orientation,
            final ArRecorderService.RecorderListener recorderListener) {
        if (osgiCosplayPluginUtil != null) {
            osgiCosplayPluginUtil.initStartGifRecording(path, title, orientation);
            postTask(new Runnable() {
                @Override
                public void run() {
                    Log.begin(TAG, "do startRecording");
                    if (mIsActive) {
                        osgiCosplayPluginUtil.startGifRecording(mEGLContext, orientation, recorderListener);
                        Log.end(TAG, "do startRecording");
                    }
                }
            });
        }
        return true;
    }

    /**
     * Posts the GIF stop, then on the caller's thread, if the plugin reports GIF ability and a
     * view exists, installs the save handler. The ability check can run before the posted stop
     * task has executed.
     */
    @Override
    public void stopGifRecording(final ArRecorderService.RecorderListener recorderListener, GifView gifView,
            final ThumbnailService mThumbnailService, final StorageService mStorageService,
            final UserActionService.ActionCallback mUserActionCallback, final PluginContext pluginContext) {
        if (osgiCosplayPluginUtil != null) {
            osgiCosplayPluginUtil.initStopRecording();
            postTask(new Runnable() {
                @Override
                public void run() {
                    Log.begin(TAG, "do stopRecording ");
                    if (mIsActive) {
                        osgiCosplayPluginUtil.stopGifRecording(mEGLContext, recorderListener);
                        Log.end(TAG, "do stopRecording");
                    }
                }
            });
        }
        if (osgiCosplayPluginUtil != null && osgiCosplayPluginUtil.getAbilityGenrateGif()) {
            if (gifView == null) {
                return;
            }
            Log.d(TAG, "make GIF");
            final EditText et = gifView.getEditText();
            final Button button = gifView.getButton();
            // Runs when the view's save button is used. onGifViewProcessListener is notified after
            // every active save, whether or not generation succeeded.
            gifView.setSaveButtonListener(new Runnable() {

                @Override
                public void run() {
                    if (mIsActive) {
                        genrateGIF(button, et, mThumbnailService, mStorageService, mUserActionCallback, pluginContext);
                        if(onGifViewProcessListener != null) {
                            onGifViewProcessListener.saveGif();
                        }
                    }
                }
            });
        } else {
            Log.d(TAG, "make GIF error");
        }
    }

    /**
     * Reads the watermark text before the re-entry check. On success it reports the action, shows
     * the toast and disables the button so the same recording is not saved twice.
     */
    private void genrateGIF(final Button button, final EditText et,
                            final ThumbnailService mThumbnailService, final StorageService mStorageService,
                            final UserActionService.ActionCallback mUserActionCallback, final PluginContext pluginContext) {
        waterMarkText = et.getText().toString();
        Log.d(TAG, "click to gengif");
        Log.d(TAG, "mIsSaving:" + mIsSaving);
        if (mIsSaving) {
            return;
        }
        mIsSaving = true;
        boolean genGifSuccess = makeGif(mThumbnailService, mStorageService, pluginContext);
        if (!genGifSuccess) {
            Log.d(TAG, "Generate GIF Error!");
        } else {
            String previewModeName = AppUtil.getPreviewModeName();
            Log.d(TAG, "previewModeName: " +previewModeName);
            mUserActionCallback.onAction(UserActionService.UserAction.ACTION_GIF_GENERATE,
                    getReportString(previewModeName, waterMarkText));
            MessageTip(pluginContext);
            button.setEnabled(false);
        }
        // Cleared on both success and failure so a later save can run.
        mIsSaving = false;
    }

    /**
     * Builds the usage report. For example, mode "X" with text "hi" gives "FROM:+X,TEXT:YES"; null
     * or empty text gives "FROM:+X,TEXT:NONE". Only whether text was entered is reported, never
     * the text itself.
     */
    private String getReportString(String previewModeName, String waterMarkText) {
        String report = "FROM:";
        report = report + "+" + previewModeName;
        report = report + ",";
        report = report + "TEXT:";
        if (waterMarkText == null || waterMarkText.equals("")) {
            report = report + "NONE";
        } else {
            report = report + "YES";
        }

        return report;
    }

    /**
     * Does nothing but log when either the plugin context or the tip service is missing.
     */
    private void MessageTip(PluginContext pluginContext) {
        Log.d(TAG, "MessageTip");
        if (pluginContext == null || mTipService == null) {
            Log.d(TAG, "MessageTip, pluginContext == null || mTipService == null ");
            return;
        }
        String ToastStr = pluginContext.getString(R.string.gif_saased_str);
        mTipService.showToast(ToastStr, "gif_mode_toast", 2000);
    }

    /**
     * Overwrites the bitmaps and timestamp fields with the plugin's latest values, builds a fresh
     * GifGenerator with the current watermark text, and returns whether genGif succeeded.
     */
    public boolean makeGif(final ThumbnailService mThumbnailService, final StorageService mStorageService,
                           PluginContext pluginContext) {

        bitmaps = osgiCosplayPluginUtil.getBitmaps();
        timestamp = osgiCosplayPluginUtil.getTimestamp();

        Log.d(TAG, "bitmaps:" + bitmaps + "and timestamp:" + timestamp);

        gifGenerator = new GifGenerator(bitmaps, waterMarkText, timestamp, pluginContext);

        return gifGenerator.genGif(mThumbnailService, mStorageService);
    }

    @Override
    public void openVolume() {
        Log.i(TAG, "openVolume");
        if (osgiCosplayPluginUtil != null) {
            osgiCosplayPluginUtil.openVolume();
        }
    }

    @Override
    public void closeVolume() {
        Log.i(TAG, "closeVolume");
        if (osgiCosplayPluginUtil != null) {
            osgiCosplayPluginUtil.closeVolume();
        }
    }

    /**
     * Acts only on the "firstFrameUpdated" message, and marks the plugin only when the frame
     * listener returns true. As a field initializer it already exists when initPreviewProcess
     * passes it on.
     */
    private MaterialDataService.MaterailDataCallback mFrameUpdateCallback = new MaterialDataService.MaterailDataCallback() {
        @Override
        public void onMaterialDataChanged(String name) {
        }

        @Override
        public void onNewMessageArrived(String messageId) {
            if ("firstFrameUpdated".equals(messageId)) {
                if (mFrameUpdateListener.onFirstFrameUpdated()) {
                    if (osgiCosplayPluginUtil != null) {
                        osgiCosplayPluginUtil.setFirstFrameUpdated();
                    }
                }
            }
        }
    };
}
