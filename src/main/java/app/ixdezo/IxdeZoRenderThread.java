/*
 * Drives dual-stream camera rendering on a dedicated GL thread. Callers on other threads post work
 * through glHandler to create the bayer and mono input surfaces, set up the preview EGL surface,
 * and start, stop, pause or snapshot recording, often blocking on a ConditionVariable for up to
 * 4000 ms. Each camera frame arrives through a FrameAvailableListener and becomes a
 * FrameAvailableTask. That task ends in onFrameReady, which swaps the buffer and reports the first
 * frame. RenderState gates frame and recording work, becoming active only after configuration, the
 * bayer surface, and either the mono surface or the recording flag.
 */
package app.ixdezo;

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
import androidx.appcompat.widget.RunnableById;

import com.huawei.camera.controller.ControllerRunnable;
import com.huawei.camera.controller.ModeActionRunnable;
import com.huawei.camera.controller.ModuleDispatchTask;
import com.huawei.camera.controller.hm.MultiArgActionRunnable;
import com.huawei.camera.controller.hm.UiActionRunnable;
import com.huawei.camera.controller.SwitchedActionTask;
import com.huawei.camera2.api.platform.service.ArRecorderService;
import com.huawei.camera2.api.platform.service.IxdeZoStatusService;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.captureflow.CaptureListener;
import com.huawei.camera2.function.resolution.uiservice.IxdeZoResolutionSupport;
import com.huawei.camera2.function.ixdezo.encoder.RecordCallbackInterface;
import com.huawei.camera2.processer.BaseGlRenderThread;
import com.huawei.camera2.utils.Log;

import java.util.List;

import ui.pip.SmallImageLayout;

// 双录GL渲染线程
public final class IxdeZoRenderThread extends BaseGlRenderThread {
    // gl纹理线程状态
    static final class RenderState {
        /**
         * The four flags are combined only in isActive. reset clears them all and each setter only
         * turns one on, so after reset the object stays inactive until configure, markSurfaceReady
         * and either markTextureReady or a true recording flag have run.
         */
        private boolean recording = false;
        private boolean configured = false;
        private boolean surfaceReady = false;
        private boolean textureReady = false;

        RenderState() {
            reset();
        }

        /**
         * Example: with configured and surfaceReady true and textureReady false, this is true only
         * if configure received true; a later markTextureReady makes it true either way.
         */
        static boolean isActive(RenderState renderState) {
            return renderState.configured && renderState.surfaceReady && (renderState.textureReady || renderState.recording);
        }

        final void reset() {
            recording = false;
            configured = false;
            surfaceReady = false;
            textureReady = false;
        }

        final void markSurfaceReady() {
            surfaceReady = true;
        }

        final void configure(boolean bRecording) {
            recording = bRecording;
            configured = true;
        }

        final void markTextureReady() {
            textureReady = true;
        }
    }

    // 录像
    IxdeZoRecorder recorder;
    // gl纹理线程状态
    RenderState renderState = new RenderState();
    /**
     * Checked for null before every use; when null, setup falls back to SplitScreenStatus.NORMAL
     * and onDoubleTap does nothing.
     */
    private IxdeZoStatusService statusService;
    private SurfaceTexture bayerTexture;
    /**
     * One-element arrays filled by glGenTextures; a value of 0 means no texture, which doRelease
     * relies on to skip deletion and restores after deleting.
     */
    private int[] bayerTextureIds = new int[1];
    private SurfaceTexture monoTexture;
    private int[] monoTextureIds = new int[1];
    /**
     * Set by setupPreview and used as the key for split-screen status in onDoubleTap and
     * setSplitScreenStatus.
     */
    private String modeName;
    private String recordPath;
    private boolean flipped;
    private ArRecorderService.RecorderListener recorderListener;
    /**
     * Written by postDelayedStop on the caller's thread and read and cleared by doRelease and
     * stopRecording, hence volatile.
     */
    private volatile Runnable pendingStop;
    // 录像回调
    private RecordCallbackInterface recordCallback = new RecordCallbackInterface() {
        @Override
        public void onRecorderStart(boolean success) {
            if (recorderListener != null) {
                recorderListener.onRecordStarted();
            }
        }

        @Override
        public void onRecorderProcess(int millisUntilFinished) {
            // do nothing
        }

        @Override
        public void onRecorderComplete(boolean success, List<Bitmap> bitmaps) {
            if (recorderListener != null) {
                // A path is reported only when the recorder reports success and startRecording
                // stored a path; if either is missing, the null result is sent instead.
                if (recordPath != null && success) {
                    recorderListener.onRecordFinish(recordPath, bitmaps);
                } else {
                    recorderListener.onRecordFinish(null, null);
                }
            }
        }

        @Override
        public void onRecorderError(int errorCode) {
            if (recorderListener != null) {
                recorderListener.onRecordFinish(null, null);
            }
        }
    };

    IxdeZoRenderThread(@NonNull Context context, @NonNull IxdeZoStatusService ixdeZoStatusService,
            @NonNull CallbackAdapter frameUpdateListener) {
        statusService = ixdeZoStatusService;
        this.frameUpdateListener = frameUpdateListener;
        recorder = new IxdeZoRecorder(context);
        // start() must run before getLooper() so that the handler binds to this thread's running
        // looper.
        start();

        glHandler = new Handler(getLooper());
        Log.debug("g", "IxdeZoGlRenderThread glHandler=" + glHandler);
    }

    /**
     * A missing handler drops the runnable with only a log entry, so a caller that then blocks on
     * a ConditionVariable waits the full 4000 ms.
     */
    final void postToGlThread(Runnable runnable) {
        Handler handler = glHandler;
        if (handler == null) {
            Log.error("g", "glHandler is null");
            return;
        }
        handler.post(runnable);
    }

    @Override
    public final void swapBuffer() {
        // A failed swap is only logged; processing of later frames continues.
        if (!EGL14.eglSwapBuffers(display, eglSurface)) {
            Log.error("g", "drawFrame, can't swap buffer");
        }
    }

    /**
     * Posts a GL-thread task and blocks up to 4000 ms until the condition opens; createSurface
     * then reads bayerTexture and returns null if it is still unset.
     */
    public final Surface getBayerSurface() {
        final int[] textureIds = bayerTextureIds;
        final ConditionVariable condition = new ConditionVariable(false);
        postToGlThread(new MultiArgActionRunnable(this, 1, textureIds, condition));
        condition.block(4000L);

        final SurfaceTexture surfaceTexture = bayerTexture;
        final Size size = IxdeZoResolutionSupport.getBayerSurfaceSize();
        Surface surface = createSurface(1, bayerTextureIds[0], surfaceTexture, size);
        renderState.markSurfaceReady();
        return surface;
    }

    /**
     * Same sequence as getBayerSurface, using stream id 2 and the mono size; this surface sets
     * textureReady, the alternative to the recording flag in isActive.
     */
    public final Surface getMonoSurface() {
        final int[] textureIds = monoTextureIds;
        final ConditionVariable condition = new ConditionVariable(false);
        postToGlThread(new MultiArgActionRunnable(this, 2, textureIds, condition));
        condition.block(4000L);

        final SurfaceTexture surfaceTexture = monoTexture;
        final Size size = IxdeZoResolutionSupport.getMonoSurfaceSize();
        Surface surface = createSurface(2, monoTextureIds[0], surfaceTexture, size);
        renderState.markTextureReady();
        return surface;
    }

    // 配置预览
    public final void setupPreview(@NonNull final Mode mode, @NonNull SurfaceView previewView, @NonNull final Size size,
            boolean enableHorizontalFlip, boolean needMono) {
        modeName = mode.getModeName();
        surfaceHolder = previewView.getHolder();
        // Clearing glInitialized makes onFrameReady report the first frame again for this preview
        // surface.
        glInitialized = false;
        flipped = enableHorizontalFlip;
        final ConditionVariable condition = new ConditionVariable(false);
        this.size = size;
        postToGlThread(new Runnable() {
            @Override
            public void run() {
                try {
                    initEgl();
                    IxdeZoStatusService.SplitScreenStatus split = IxdeZoStatusService.SplitScreenStatus.NORMAL;
                    if (statusService != null) {
                        split = statusService.getSplitScreenStatus(mode.getModeName());
                    }
                    recorder.init(mode, split, flipped, needMono);
                    // Reached only when init did not throw, so a failed setup leaves the state
                    // unconfigured and isActive false.
                    renderState.configure(flipped);
                } catch (IllegalArgumentException ex) {
                    Log.error("g", "initGL14: is error " + ex);
                } finally {
                    // Opening in finally releases the waiting caller even when setup fails,
                    // instead of leaving it to wait out the timeout.
                    condition.open();
                }
            }
        });
        condition.block(4000L);
    }

    // 开始录像
    final void postStartRecording(final IxdeZoRecorder.RecordConfig params,
            final ArRecorderService.RecorderListener listener) {
        postToGlThread(new Runnable() {
            @Override
            public void run() {
                // startRecording re-checks isActive on the GL thread at the time it runs, not at
                // posting time.
                startRecording(IxdeZoRenderThread.this, params, listener);
            }
        });
    }

    /**
     * Stores the stop as pendingStop and separately posts a task delayed 500 ms; if release comes
     * while pendingStop is still set, doRelease runs the stop itself.
     */
    public final void postDelayedStop(ArRecorderService.RecorderListener listener) {
        pendingStop = new Runnable() {
            @Override
            public void run() {
                doStopRecording(IxdeZoRenderThread.this, listener);
            }
        };
        glHandler.postDelayed(new UiActionRunnable(4, this, listener), 500L);
    }

    final void postClear() {
        postToGlThread(new RunnableById(this, 10));
    }

    // 设置画中画
    final void applyConfig(SmallImageLayout smallImageLayout) {
        recorder.setPipPositionModel(smallImageLayout);
    }

    // 切换分割比例
    final void onDoubleTap() {
        if (statusService == null) {
            Log.error("g", "ixdeZoStatusService is null");
            return;
        }
        // The split status is flipped in the service on the caller's thread, and the resulting
        // value is passed to a GL-thread task.
        IxdeZoStatusService.SplitScreenStatus status = statusService.flipSplitScreenStatus(modeName);
        Log.info("g", "double tap, modeName=" + modeName + ", status=" + status);
        postToGlThread(new ActionRunnable(0, this, status));
    }

    // 拍摄照片
    final void postTakePicture(final CaptureListener.TextureSaveListener listener) {
        postToGlThread(new ModeActionRunnable(3, this, listener));
    }

    // 刷新编码器输入
    final void postUpdateEncoderInput() {
        Log.info("g", "updateEncoderInput");
        postToGlThread(new ModuleDispatchTask(this, 14));
    }

    public final void release() {
        Log log = Log.begin("g", "release");
        // Resetting first, on the caller's thread, makes frame tasks and recording calls already
        // queued ahead of the release task see an inactive state and return early.
        renderState.reset();
        ConditionVariable condition = new ConditionVariable(false);
        postToGlThread(new ControllerRunnable(1, this, condition));
        // Waits up to 4000 ms for doRelease, which opens the condition as its final step.
        condition.block(4000L);
        log.end();
    }

    final void postUpdate() {
        postToGlThread(new SwitchedActionTask(this, 10));
    }

    // 初始化录像
    public static void initRecorder(IxdeZoRenderThread instance, Mode mode, boolean needMono,
            ConditionVariable condition) {
        // Performs the same steps as the task posted by setupPreview, using the stored flipped
        // value; the condition is opened in finally whether or not init threw.
        try {
            instance.initEgl();
            IxdeZoStatusService.SplitScreenStatus split = IxdeZoStatusService.SplitScreenStatus.NORMAL;
            if (instance.statusService != null) {
                split = instance.statusService.getSplitScreenStatus(mode.getModeName());
            }
            instance.recorder.init(mode, split, instance.flipped, needMono);
            instance.renderState.configure(instance.flipped);
        } catch (IllegalArgumentException ex) {
            Log.error("g", "initGL14: is error " + ex);
        } finally {
            condition.open();
        }
    }

    /**
     * Sizes the producer buffer, attaches a listener carrying the stream id, texture id and size,
     * and wraps the SurfaceTexture in a Surface; a null SurfaceTexture yields null and no listener
     * is attached.
     */
    private final Surface createSurface(int flowId, int textId, SurfaceTexture surfaceTexture, final Size size) {
        if (surfaceTexture == null) {
            return null;
        }
        surfaceTexture.setDefaultBufferSize(size.getWidth(),size.getHeight());
        surfaceTexture.setOnFrameAvailableListener(new FrameAvailableListener(this, flowId, textId, size));
        return new Surface(surfaceTexture);
    }

    // 生成纹理
    public static void generateTexture(IxdeZoRenderThread instance, int flowId, int[] textId, ConditionVariable condition) {
        // Stream 1 fills the bayer slot and stream 2 the mono slot; any other id creates nothing,
        // but the condition is still opened so the waiting caller is not held until the timeout.
        if (flowId == 1) {
            GLES20.glGenTextures(textId.length, textId, 0);
            instance.bayerTexture = new SurfaceTexture(textId[0]);
            Log.info("g", "generate,textId=" + textId[0] + ",bayerTex=" + instance.bayerTexture);
        } else if (flowId == 2) {
            GLES20.glGenTextures(textId.length, textId, 0);
            instance.monoTexture = new SurfaceTexture(textId[0]);
            Log.info("g", "generate,textId=" + textId[0] + ",monoTex=" + instance.monoTexture);
        } else {
            Log.pass();
        }
        condition.open();
    }

    public static void setSplitScreenStatus(IxdeZoRenderThread instance, IxdeZoStatusService.SplitScreenStatus status) {
        instance.recorder.setSplitScreenBuffers(instance.modeName, status);
    }

    // 释放GL资源
    public static void doRelease(IxdeZoRenderThread instance, ConditionVariable condition) {
        Log log = Log.begin("g", "doRelease");
        // A stop still waiting for its delay is run now, while the recorder still exists.
        Runnable stop = instance.pendingStop;
        if (stop != null) {
            instance.pendingStop = null;
            // The stop goes through doStopRecording, which skips the isActive check that release()
            // has already made fail.
            stop.run();
        }
        // Recorder teardown comes before texture deletion, and releaseGl comes last.
        instance.recorder.release();

        if (instance.bayerTextureIds[0] != 0) {
            androidx.constraintlayout.solver.MessageJoin.debugInt(new StringBuilder("bayer delete,textId="), instance.bayerTextureIds[0], "g");
            GLES20.glDeleteTextures(instance.bayerTextureIds.length, instance.bayerTextureIds, 0);
            // Zeroing the id lets a second doRelease skip deleting an already freed texture name.
            instance.bayerTextureIds[0] = 0;
        }
        if (instance.monoTextureIds[0] != 0) {
            androidx.constraintlayout.solver.MessageJoin.debugInt(new StringBuilder("mono delete,textId="), instance.monoTextureIds[0], "g");
            GLES20.glDeleteTextures(instance.monoTextureIds.length, instance.monoTextureIds, 0);
            instance.monoTextureIds[0] = 0;
        }
        if (instance.bayerTexture != null) {
            instance.bayerTexture.release();
            instance.bayerTexture = null;
        }
        if (instance.monoTexture != null) {
            instance.monoTexture.release();
            instance.monoTexture = null;
        }
        instance.releaseGl();
        log.end();
        // Opened only after all teardown, so release() returns once resources are freed, unless
        // its 4000 ms wait ran out first.
        condition.open();
    }

    public static final void updateEncoderInput(IxdeZoRenderThread instance) {
        instance.recorder.bindEglContext();
    }

    // 开始录像
    public static void startRecording(IxdeZoRenderThread instance, IxdeZoRecorder.RecordConfig params, ArRecorderService.RecorderListener listener) {
        // A start that runs before setup or after release is a no-op with only a warning.
        if (!RenderState.isActive(instance.renderState)) {
            Log.warn("g", "startRecording ignore, is not active");
            return;
        }
        Log log = Log.begin("g", Log.Domain.WKF, "startRecording");
        // An empty or null path only logs an error; the listener and path keep their old values
        // and the recorder is not started.
        if (TextUtils.isEmpty(params.filePath)) {
            Log.error("g", "recording path is null");
        } else {
            // A failed eglMakeCurrent is logged, but recording still starts.
            if (!EGL14.eglMakeCurrent(instance.display, instance.eglSurface, instance.eglSurface, instance.eglContext)) {
                Log.error("g", "eglMakeCurrent failed");
            }

            instance.recorderListener = listener;
            instance.recordPath = params.filePath;
            // Any width and height already in params are overwritten with the size given to
            // setupPreview; for example, a 1920x1080 preview sends 1920 and 1080 to the recorder.
            params.width = instance.size.getWidth();
            params.height = instance.size.getHeight();
            instance.recorder.startRecording(params, instance.recordCallback);
            log.end();
        }
    }

    // 停止录像
    public static void stopRecording(IxdeZoRenderThread instance, ArRecorderService.RecorderListener listener) {
        // Clearing pendingStop first means a later doRelease will not repeat this stop, even when
        // the inactive check below returns early.
        instance.pendingStop = null;
        if (!RenderState.isActive(instance.renderState)) {
            Log.warn("g", "stopRecording ignore, is not active");
            return;
        }
        doStopRecording(instance, listener);
    }

    private static void doStopRecording(IxdeZoRenderThread instance, ArRecorderService.RecorderListener listener) {
        Log log = Log.begin("g", Log.Domain.WKF, "stopRecording ");
        // The listener is stored before stopping so that any later recordCallback event reaches
        // it; onRecordStopped is reported right after the stop call returns.
        instance.recorderListener = listener;
        instance.recorder.stopRecording();

        if (instance.recorderListener != null) {
            instance.recorderListener.onRecordStopped();
        }
        log.end();
    }

    // 暂停录像
    public static void pauseRecording(IxdeZoRenderThread instance) {
        // Like resumeRecording and takePicture, this is ignored with a warning while the state is
        // inactive.
        if (!RenderState.isActive(instance.renderState)) {
            Log.warn("g", "pauseRecording ignore, is not active");
            return;
        }
        Log log = Log.begin("g", Log.Domain.WKF, "pauseRecording");
        instance.recorder.pause();
        log.end();
    }
    // 恢复录像
    public static void resumeRecording(IxdeZoRenderThread instance) {
        if (!RenderState.isActive(instance.renderState)) {
            Log.warn("g", "resumeRecording ignore, is not active");
            return;
        }
        Log log = Log.begin("g", Log.Domain.WKF, "resumeRecording");
        instance.recorder.resume();
        log.end();
    }

    // 拍摄照片
    public static void takePicture(IxdeZoRenderThread instance, CaptureListener.TextureSaveListener listener) {
        if (!RenderState.isActive(instance.renderState)) {
            Log.warn("g", "takePictureInRecording ignore, is not active");
            return;
        }
        Log log = Log.begin("g", Log.Domain.WKF, "takePictureInRecording");
        instance.recorder.takePicture(listener);
        log.end();
    }

    static void onFrameReady(IxdeZoRenderThread instance) {
        // The swap happens on every accepted frame, before the first-frame check.
        instance.swapBuffer();

        if (!instance.glInitialized) {
            Log.info("g", "FirstFrameUpdated");
            // glInitialized takes the listener's return value, so a false answer makes the next
            // frame report again; setupPreview clears it for each new preview.
            instance.glInitialized = instance.frameUpdateListener.onFirstFrameUpdated();
        }
    }
}
