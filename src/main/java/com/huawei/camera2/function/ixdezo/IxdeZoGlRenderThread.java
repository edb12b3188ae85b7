/*
 * Runs a dedicated GL thread that takes camera frames from one or two SurfaceTextures, renders
 * them through IxdeZoHandler to the preview window, and feeds a video recorder. Callers call init
 * first, then getFilteredSurface, and for two flows also getFilteredWideSurface. Each method posts
 * its GL work to this thread's Handler, and setup and release block the caller for up to 4000 ms
 * on a ConditionVariable. FlowStatus records setup progress, and frame work plus the start, pause,
 * resume, stop and picture tasks are dropped unless it is active. Recorder results come back
 * through movieRecorderCallback to the listener last handed in.
 */
package com.huawei.camera2.function.ixdezo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.os.ConditionVariable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceView;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.platform.service.ArRecorderService;
import com.huawei.camera2.api.platform.service.IxdeZoStatusService;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.captureflow.CaptureListener;
import com.huawei.camera2.function.resolution.uiservice.IxdeZoResolutionSupport;
import com.huawei.camera2.function.ixdezo.encoder.RecordCallbackInterface;
import com.huawei.camera2.function.ixdezo.pip.PicInPicPositionModel;
import com.huawei.camera2.processer.BaseGLRenderThread;
import com.huawei.camera2.utils.Log;

import java.util.List;

public class IxdeZoGlRenderThread extends BaseGLRenderThread {
    private static final String TAG = IxdeZoGlRenderThread.class.getSimpleName();

    /**
     * Kept from init so swapTopAndBottom can flip the split-screen status of the same mode.
     */
    private String modeName;

    /**
     * Close-up frames use the bayer texture and surface, and wide frames use the mono ones; the id
     * also goes to IxdeZoHandler with each frame.
     */
    private static final int CLOSE_UP_FLOW_ID = 1;
    private static final int WIDE_FLOW_ID = 2;

    /**
     * Written by the caller thread (markBayerReady, markWideReady, reset) and by the GL thread
     * (initFlow), and read on the GL thread before each gated task.
     */
    private FlowStatus flowStatus = new FlowStatus();

    static class FlowStatus {
        private boolean singleFlow = false;
        private boolean initialized = false;

        private boolean bayerReady = false;
        private boolean wideReady = false;

        FlowStatus() {
            singleFlow = false;
            initialized = false;
            bayerReady = false;
            wideReady = false;
        }

        // active once GL is initialized, the bayer surface exists and either the wide surface exists or only one flow is used
        static boolean isActive(FlowStatus status) {
            return status.initialized && status.bayerReady && (status.wideReady || status.singleFlow);
        }

        void reset() {
            singleFlow = false;
            initialized = false;
            bayerReady = false;
            wideReady = false;
        }

        void markBayerReady() {
            bayerReady = true;
        }

        /**
         * Runs on the GL thread only after initGL14 and handler init return normally; if they
         * throw IllegalArgumentException, initialized stays false and no frame or recording task
         * ever runs.
         */
        void initFlow(boolean isSingleFlow) {
            this.singleFlow = isSingleFlow;
            initialized = true;
        }

        void markWideReady() {
            wideReady = true;
        }
    }

    private IxdeZoHandler ixdeZoHandler;
    private IxdeZoStatusService statusService;
    private ArRecorderService.RecorderListener recorderListener;

    /**
     * One-element arrays let glGenTextures fill the id in place; 0 means no texture, which
     * deleteTextureId checks.
     */
    private int[] bayerTextureIds = new int[1];
    private SurfaceTexture bayerSurfaceTexture;

    private int[] monoTextureIds = new int[1];
    private SurfaceTexture monoSurfaceTexture;

    /**
     * Copied into FlowStatus by initGl; when true, the flow becomes active without the wide
     * surface.
     */
    private boolean isSingleFlow;

    // create callback for recording
    private RecordCallbackInterface movieRecorderCallback = new RecordCallbackInterface() {
        @Override
        public void onRecorderComplete(boolean recordState, List<Bitmap> thumbnails) {
            // A path is reported only for a successful recording with a known file; every other
            // outcome reports a null path, as onRecorderError does.
            if (recorderListener != null) {
                if (videoFilePath != null && recordState) {
                    recorderListener.onRecordFinish(videoFilePath, null);
                } else {
                    recorderListener.onRecordFinish(null, null);
                }
            }

        }

        @Override
        public void onRecorderError(int error) {
            if (recorderListener != null) {
                recorderListener.onRecordFinish(null, null);
            }
        }

        @Override
        public void onRecorderStart(boolean isStart) {
            if (recorderListener != null) {
                recorderListener.onRecordStarted();
            }
        }

        @Override
        public void onRecorderProcess(int timeMs) {
        }
    };

    /**
     * Set on the GL thread by startRecording and read when the recorder completes.
     */
    private String videoFilePath;

    /**
     * Volatile because stopRecording writes it on the caller thread while the delayed task and
     * release read and clear it on the GL thread.
     */
    private volatile Runnable pendingStopTask;

    IxdeZoGlRenderThread(@NonNull Context context,
                             @NonNull IxdeZoStatusService statusService,
                             @NonNull FrameUpdateListener frameUpdateListener) {
        // The base fields are filled in afterwards: listener here, surface holder and preview size
        // in init.
        super(null, null, null, null);

        this.statusService = statusService;
        this.mFrameUpdateListener = frameUpdateListener;
        this.ixdeZoHandler = new IxdeZoHandler(context);
        start();
        // glHandler must be created after thread is started
        this.mHandler = new Handler(getLooper());
        Log.debug(TAG, "IxdeZoGlRenderThread glHandler=" + mHandler);
    }

    /**
     * Needs the GL context current, so release calls it on the GL thread before releaseGL tears
     * the context down.
     */
    private void deleteTextureId() {
        if (bayerTextureIds[0] != 0) {
            Log.info(TAG, "bayer delete,textId=" + bayerTextureIds[0]);
            GLES20.glDeleteTextures(bayerTextureIds.length, bayerTextureIds, 0);
            bayerTextureIds[0] = 0;
        }

        if (monoTextureIds[0] != 0) {
            Log.info(TAG, "mono delete,textId=" + monoTextureIds[0]);
            GLES20.glDeleteTextures(monoTextureIds.length, monoTextureIds, 0);
            monoTextureIds[0] = 0;
        }
    }

    /**
     * The listener is called on every frame until it returns true, and only then does the
     * first-frame flag stay set.
     */
    private void drawToWindow() {
        swapBuffer();

        if (!mIsFirstFrameUpdated) {
            Log.info(TAG, "FirstFrameUpdated");
            mIsFirstFrameUpdated = mFrameUpdateListener.onFirstFrameUpdated();
        }
    }

    /**
     * Returns null when the texture was not created, for instance if the GL task did not finish
     * within its wait. Each frame is posted to the GL thread with its flow id and texture id;
     * drawing, video handling and the swap happen only when getPreviewFromOneFlow returns true for
     * that frame.
     */
    private Surface generateSurfaceByTexture(SurfaceTexture surfaceTexture, final Size size,
                                             final int flowId, final int textId) {
        if (surfaceTexture == null) {
            return null;
        }
        surfaceTexture.setDefaultBufferSize(size.getWidth(), size.getHeight());
        surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                // ixdeZoHandler.getPreviewFromOneFlow() is run on the gl thread
                postTask(() -> {
                    if (!FlowStatus.isActive(flowStatus)) {
                        Log.warn(TAG, "onFrameAvailable ignore, is not active");
                        return;
                    }

                    Log log = Log.begin(TAG, "onFrameAvailable flowId=" + flowId + ",textId=" + textId);
                    if (ixdeZoHandler.getPreviewFromOneFlow(surfaceTexture, size, flowId, textId)) {
                        ixdeZoHandler.drawToPreviewRenderBuffer();
                        ixdeZoHandler.dealWithVideo();
                        drawToWindow();
                    }

                    log.end();
                });
            }
        });
        return new Surface(surfaceTexture);
    }

    /**
     * If the GL task does not finish within 4000 ms, or the handler is null, this returns anyway
     * and the matching SurfaceTexture field may still be null.
     */
    private void generateSurfaceTexture(int[] textureIds, int flowType) {
        // it will be unblocked when glHandler generate texture over
        ConditionVariable conditionVariable = new ConditionVariable(false);
        postTask(() -> {
            if (flowType == CLOSE_UP_FLOW_ID) {
                GLES20.glGenTextures(textureIds.length, textureIds, 0);
                bayerSurfaceTexture = new SurfaceTexture(textureIds[0]);
                Log.info(TAG, "generate,textId=" + textureIds[0] + ",bayerTex=" + bayerSurfaceTexture);
            } else if (flowType == WIDE_FLOW_ID) {
                GLES20.glGenTextures(textureIds.length, textureIds, 0);
                monoSurfaceTexture = new SurfaceTexture(textureIds[0]);
                Log.info(TAG, "generate,textId=" + textureIds[0] + ",monoTex=" + monoSurfaceTexture);
            } else {
                // An unknown flow type creates nothing but still opens the condition, so the
                // caller does not wait out the timeout.
                Log.pass();
            }
            conditionVariable.open();
        });

        conditionVariable.block(4000);
    }

    /**
     * The finally block opens the condition even when setup throws, so the caller is released
     * right away and not after the 4000 ms timeout.
     */
    private void initGl(Mode mode) {
        // it will be unblocked when glHandler initGl over
        ConditionVariable conditionVariable = new ConditionVariable(false);
        postTask(() -> {
            try {
                initGL14();

                initIxdeZoHandler(mode);
                flowStatus.initFlow(isSingleFlow);
            } catch (IllegalArgumentException illegalArgumentException) {
                Log.error(TAG, "initGL14: is error " + illegalArgumentException);
            } finally {
                conditionVariable.open();
            }
        });
        conditionVariable.block(4000);
    }

    /**
     * Falls back to NORMAL split-screen status when no status service is present.
     */
    private void initIxdeZoHandler(Mode mode) {
        IxdeZoStatusService.SplitScreenStatus curStatus = IxdeZoStatusService.
                SplitScreenStatus.NORMAL;
        if (statusService != null) {
            curStatus = statusService.getSplitScreenStatus(mode.getModeName());
        }
        ixdeZoHandler.init(mode, curStatus, isSingleFlow);
    }
    
    /**
     * A null handler drops the task; callers that then block on a ConditionVariable wait the full
     * 4000 ms.
     */
    private void postTask(Runnable task) {
        if (mHandler == null) {
            Log.error(TAG, "glHandler is null");
            return;
        }
        mHandler.post(task);
    }

    /**
     * Builds the close-up surface at the bayer size; frames that arrive before init has finished
     * are dropped by the isActive check.
     */
    @Override
    public Surface getFilteredSurface() {
        generateSurfaceTexture(bayerTextureIds, CLOSE_UP_FLOW_ID);
        Surface bayerSurface = generateSurfaceByTexture(bayerSurfaceTexture,
                IxdeZoResolutionSupport.getBayerSurfaceSize(), CLOSE_UP_FLOW_ID, bayerTextureIds[0]);
        flowStatus.markBayerReady();
        return bayerSurface;
    }

    public Surface getFilteredWideSurface() {
        generateSurfaceTexture(monoTextureIds, WIDE_FLOW_ID);
        Surface monoSurface = generateSurfaceByTexture(monoSurfaceTexture,
                IxdeZoResolutionSupport.getMonoSurfaceSize(), WIDE_FLOW_ID, monoTextureIds[0]);
        flowStatus.markWideReady();
        return monoSurface;
    }

    /**
     * All fields, isSingleFlow above all, must be set before initGl, because the posted task reads
     * them while it initializes the handler and FlowStatus.
     */
    public void init(@NonNull Mode mode, @NonNull SurfaceView surface, @NonNull Size size,
                     boolean isSingleFlow) {
        this.modeName = mode.getModeName();
        this.mSurfaceHolder = surface.getHolder();
        this.mPreviewSize = size;
        this.mIsFirstFrameUpdated = false;
        this.isSingleFlow = isSingleFlow;
        initGl(mode);
    }

    void pauseRecording() {
        postTask(() -> {
            if (!FlowStatus.isActive(flowStatus)) {
                Log.warn(TAG, "pauseRecording ignore, is not active");
                return;
            }

            Log log = Log.begin(TAG, Log.Domain.WKF, "pauseRecording");
            ixdeZoHandler.pauseRecording();
            log.end();
        });

    }

    /**
     * The reset comes first, so frame and recording tasks already queued ahead of the teardown see
     * an inactive flow and return. The caller blocks for up to 4000 ms until the GL objects are
     * freed.
     */
    @Override
    public void release() {
        Log log = Log.begin(TAG, "release");
        flowStatus.reset();
        ConditionVariable conditionVariable = new ConditionVariable(false);
        postTask(() -> {
            Log log1 = Log.begin(TAG, "doRelease");

            // A stop still waiting for its delay is run now, while the GL objects still exist.
            Runnable stopTask = pendingStopTask;
            if (stopTask != null) {
                pendingStopTask = null;
                stopTask.run();
            }

            ixdeZoHandler.releaseProgram();
            deleteTextureId();
            if (bayerSurfaceTexture != null) {
                bayerSurfaceTexture.release();
                bayerSurfaceTexture = null;
            }
            if (monoSurfaceTexture != null) {
                monoSurfaceTexture.release();
                monoSurfaceTexture = null;
            }
            releaseGL();

            log1.end();
            conditionVariable.open();
        });
        conditionVariable.block(4000);
        log.end();
    }

    void resumeRecording() {
        postTask(() -> {
            if (!FlowStatus.isActive(flowStatus)) {
                Log.warn(TAG, "resumeRecording ignore, is not active");
                return;
            }

            Log log = Log.begin(TAG, Log.Domain.WKF, "resumeRecording");
            ixdeZoHandler.resumeRecording();
            log.end();
        });

    }

    /**
     * Runs directly on the caller thread and does not post to the GL thread.
     */
    void setPipPosModel(PicInPicPositionModel model) {
        ixdeZoHandler.setPipPosManager(model);
    }

    void startRecording(IxdeZoHandler.RecordParams recordParams, ArRecorderService.RecorderListener listener) {
        postTask(() -> {
            if (!FlowStatus.isActive(flowStatus)) {
                Log.warn(TAG, "startRecording ignore, is not active");
                return;
            }

            Log log = Log.begin(TAG, Log.Domain.WKF, "startRecording");
            if (TextUtils.isEmpty(recordParams.getFilePath())) {
                Log.error(TAG, "recording path is null");
                return;
            }

            // Makes the window surface current again before the recorder starts; a failure is only
            // logged and recording goes on.
            if (!EGL14.eglMakeCurrent(mEGLDisplay, mEGLSurface, mEGLSurface, mEGLContext)) {
                Log.error(TAG, "eglMakeCurrent failed");
            }

            this.recorderListener = listener;
            this.videoFilePath = recordParams.getFilePath();
            // Width and height are swapped: a 1920x1080 preview records at width 1080 and height
            // 1920.
            recordParams.setHeight(mPreviewSize.getWidth()).setWidth(mPreviewSize.getHeight());
            ixdeZoHandler.startRecording(recordParams, movieRecorderCallback);
            log.end();
        });

    }

    /**
     * The stop runs 500 ms later on the GL thread. If release comes first, it runs the pending
     * stop and resets FlowStatus, so the delayed task finds the flow inactive and returns. For
     * example, a stop at 0 ms and a release at 200 ms stop the recorder once, during the release.
     */
    @Override
    public void stopRecording(ArRecorderService.RecorderListener listener) {
        Runnable stopTask = () -> {
            Log log = Log.begin(TAG, Log.Domain.WKF, "stopRecording ");
            this.recorderListener = listener;

            ixdeZoHandler.stopRecording();

            if (recorderListener != null) {
                recorderListener.onRecordStopped();
            }
            log.end();
        };
        pendingStopTask = stopTask;
        mHandler.postDelayed(() -> {
            // The field is cleared only if no later stop has replaced it, so a newer stop still
            // stays pending for release to find.
            if (pendingStopTask == stopTask) {
                pendingStopTask = null;
            }
            if (!FlowStatus.isActive(flowStatus)) {
                Log.warn(TAG, "stopRecording ignore, is not active");
                return;
            }
            stopTask.run();
        }, 500);
    }

    @Override
    public void swapBuffer() {
        // A failed swap is only logged, so drawToWindow still goes on to the first-frame check.
        if (!EGL14.eglSwapBuffers(mEGLDisplay, mEGLSurface)) {
            Log.error(TAG, "drawFrame, can't swap buffer");
        }
    }

    /**
     * The status is flipped on the caller thread, then the GL thread rebuilds the vertex buffers;
     * this path does not check FlowStatus.
     */
    void swapTopAndBottom() {
        if (statusService == null) {
            Log.error(TAG, "ixdeZoStatusService is null");
            return;
        }
        IxdeZoStatusService.SplitScreenStatus curDsplayMode = statusService.flipSplitScreenStatus(modeName);
        Log.info(TAG, "double tap, modeName=" + modeName + ", status=" + curDsplayMode);
        postTask(() -> ixdeZoHandler.initTopAndBtmVertexBuf(modeName, curDsplayMode));
    }

    /**
     * The capture runs on the GL thread and only while the flow is active; the result goes to the
     * listener through IxdeZoHandler.
     */
    void takePictureInRecording(CaptureListener.TextureSaveListener listener) {
        postTask(() -> {
            if (!FlowStatus.isActive(flowStatus)) {
                Log.warn(TAG, "takePictureInRecording ignore, is not active");
                return;
            }

            Log log = Log.begin(TAG, Log.Domain.WKF, "takePictureInRecording");
            ixdeZoHandler.takePictureInRecording(listener);
            log.end();
        });
    }

    /**
     * Posted without a FlowStatus check, so it also runs before setup or after release.
     */
    void updateEncoderInput() {
        Log.info(TAG, "updateEncoderInput");
        postTask(() -> ixdeZoHandler.updateEncoderInput());
    }
}
